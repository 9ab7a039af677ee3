// A stand-in for the vendor's licence portal, which always refuses: no trial, no licence.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PortalHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        // a raw path holds no quote, backslash or control character, so it goes into the JSON as is
        String msg = "The licence portal stand-in refuses " + ex.getRequestURI().getRawPath()
                + ": no trial or licence is granted here.";
        byte[] body = ("{\"status\":\"error\",\"message\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
