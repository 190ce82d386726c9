/*
 * Handles asynchronous errors by printing the stack trace, then writing ERROR_FORMAT to standard
 * output, then closing the client, so each reported error shuts the client down.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.internal.async.ErrorHandler;

public class ErrorPrinter implements ErrorHandler {

    final Client client;

    private static final String ERROR_FORMAT = decode("");

    ErrorPrinter(Client client) {
        this.client = client;
    }

    @Override
    public void onError(Throwable error) {
        error.printStackTrace();
        System.out.format(ERROR_FORMAT);
        // Closing comes last so the trace and message are printed before the client shuts down.
        client.close();
    }

    // XOR-decodes the text with a repeating seven-value key
    private static String decode(String encoded) {
        int[] key = {124, 116, 94, 18, 60, 76, 75};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 7]);
        }
        return new String(chars).intern();
    }

}
