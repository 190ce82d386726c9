package com.soldanor.client;

import com.soldanor.client.http.Exchange;

import java.io.IOException;

/** Sends the answer of an exchange whose status is written. */
final class Sender {

    private Sender() {
    }

    /**
     * Ends the head (with the content type, if any), writes the body, if any, and sends the answer;
     * verbose writes the answer's body to the request log as well.
     */
    static void send(Exchange exchange, String contentType, String body, boolean verbose) throws IOException {
        com.soldanor.client.http.ResponseWriter writer = exchange.openResponse();
        if (contentType != null) {
            writer.setHeader("Content-Type", contentType);
        }
        writer.close();
        if (body != null) {
            exchange.getBody().write(body);
        }
        if (verbose) {
            Session.logTag().debug("Answer: " + exchange.getBody());
        }
        exchange.complete();
    }
}
