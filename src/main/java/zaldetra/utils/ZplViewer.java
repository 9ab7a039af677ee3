/*
 * Sends a ZPL file to an HTTP render service and saves the PDF it returns, with the label's
 * density and size passed as query parameters. The service address comes from a system property,
 * read on each call, with a built-in default.
 */
package zaldetra.utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import juno.io.IOUtils;

import zaldetra.lang.Lang;

/**
 * Client of the ZPL render web service, whose address is the system property zaldetra.zpl.url.
 */
public class ZplViewer {

    private static final String URL_DEFAULT = "https://zpl.vendor.example/render";

    private final int density;
    private final float width, height;

    public ZplViewer(int density, float width, float height) {
        this.density = density;
        this.width = width;
        this.height = height;
    }

    private String url() {
        // Example: density 8, width 4 and height 6 add ?density=8&width=4&height=6 to the address.
        return System.getProperty("zaldetra.zpl.url", URL_DEFAULT)
                + "?density=" + density + "&width=" + num(width) + "&height=" + num(height);
    }

    /**
     * Posts the ZPL text of zpl to the service and writes the PDF it answers to pdf.
     */
    public void storeFile(File zpl, File pdf) throws Exception {
        String url = url();
        Log.d("ZplViewer.storeFile: %s -> %s", zpl, url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Up to 10 s to connect and 60 s waiting for data, so a stalled service fails the file
            // rather than hanging the caller.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                // The file's bytes are sent as they are; the header only declares them UTF-8.
                Files.copy(zpl.toPath(), out);
            }
            // Reading the response code completes the request and waits for the answer.
            int code = conn.getResponseCode();
            Log.d("ZplViewer.storeFile: code=%s", code);
            if (code != HttpURLConnection.HTTP_OK) {
                InputStream err = conn.getErrorStream();
                // The service's error body, when there is one, goes into the message shown to the
                // user.
                String msg = err == null ? "" : IOUtils.readString(err);
                throw new Exception(Lang.get("ZplViewer.error.status", code, msg));
            }
            try (InputStream in = conn.getInputStream()) {
                // An existing pdf file is overwritten.
                Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (java.io.IOException e) {
            // Network and file errors are rewrapped with the address; the status-code exception
            // above is not an IOException and passes through unchanged.
            throw new Exception(Lang.get("ZplViewer.error.connect", url, e.getMessage()), e);
        } finally {
            if (conn != null) {
                // Disconnecting in finally frees the connection on every path, including failures.
                conn.disconnect();
            }
        }
    }

    // 4.0 -> "4", 2.5 -> "2.5"
    private static String num(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

}
