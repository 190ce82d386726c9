package com.soldanor.net.channel;

import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.buffer2.WrappedError;
import com.soldanor.http.ParseContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Test request handling: answers with what it read, or streams two chunks for /stream. */
public class EchoService implements ChannelService {

    @Override
    public void handle(AssertionSwitch request, ChannelResponse response) throws IOException {
        ParseContext parsed;
        String name;
        try {
            parsed = request.parse();
            name = parsed.getParameter("name");
        } catch (WrappedError e) {
            response.setStatus(400, "Bad Request");
            response.send(e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (parsed.getTarget().equals("/stream")) {
            response.startStream();
            response.writeChunk("first".getBytes(StandardCharsets.UTF_8));
            Thread later = new Thread(() -> {
                try {
                    Thread.sleep(300);
                    response.writeChunk("second".getBytes(StandardCharsets.UTF_8));
                    response.endStream();
                } catch (Exception e) {
                    // the test sees the stream cut short
                }
            });
            later.start();
            return;
        }
        String text = parsed.toString() + "\nname=" + name + "\nbody=" + parsed.getBody();
        response.setHeader("Content-Type", "text/plain; charset=UTF-8");
        response.send(text.getBytes(StandardCharsets.UTF_8));
    }
}
