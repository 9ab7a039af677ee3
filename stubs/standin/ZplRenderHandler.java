// Plain stand-in for the outside ZPL render service: it only draws each label's ^FD texts at their ^FO positions.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * POST ZPL text to ?density=DOTS_PER_MM&width=INCHES&height=INCHES; answers a PDF with a page per
 * ^XA...^XZ label. Bad requests get 400 and a message.
 */
public class ZplRenderHandler implements HttpHandler {

    static final Pattern LABEL = Pattern.compile("\\^XA(.*?)\\^XZ", Pattern.DOTALL);
    /**
     * Only ^FO positions and ^FD...^FS texts are matched, so every other command in the label,
     * such as ^FT origins, barcodes and ^GB boxes, is skipped here, whereas ZPL printers draw
     * them.
     */
    static final Pattern FIELD = Pattern.compile("\\^FO\\s*(\\d+)\\s*,\\s*(\\d+)|\\^FD(.*?)\\^FS", Pattern.DOTALL);
    static final float FONT_SIZE = 12;

    public ZplRenderHandler() {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new IllegalArgumentException("POST the ZPL text");
            }
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], p.length > 1 ? p[1] : "");
            }
            float density = positive(q, "density"), width = positive(q, "width"), height = positive(q, "height");
            String zpl = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = render(zpl, density, width * 72, height * 72);
        } catch (IllegalArgumentException e) {
            code = 400;
            body = ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/pdf" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static float positive(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        float f = Float.parseFloat(v);
        if (!(f > 0)) {
            throw new IllegalArgumentException(name + " must be above 0");
        }
        return f;
    }

    static byte[] render(String zpl, float density, float w, float h) throws IOException {
        float dotToPt = 72f / 25.4f / density; // a dot is 1/density mm
        try (PDDocument doc = new PDDocument()) {
            Matcher label = LABEL.matcher(zpl);
            while (label.find()) {
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    float x = 0, y = 0;
                    Matcher f = FIELD.matcher(label.group(1));
                    while (f.find()) {
                        if (f.group(1) != null) {
                            x = Integer.parseInt(f.group(1)) * dotToPt;
                            y = Integer.parseInt(f.group(2)) * dotToPt;
                            continue;
                        }
                        // ^FO is the field's top-left; PDF text goes from its baseline, y up
                        cs.beginText();
                        // Every field gets this fixed 12-point Helvetica, ignoring any ^A or ^CF
                        // font command, which in ZPL sets the font and its height in dots.
                        cs.setFont(PDType1Font.HELVETICA, FONT_SIZE);
                        cs.newLineAtOffset(x, h - y - FONT_SIZE);
                        // The text is shown exactly as written, so ^FH hex escapes are not decoded
                        // as ZPL would decode them.
                        cs.showText(f.group(3).replaceAll("[\\r\\n]", ""));
                        cs.endText();
                    }
                }
            }
            if (doc.getNumberOfPages() == 0) {
                throw new IllegalArgumentException("no ^XA ... ^XZ label in the request");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

}
