/*
 * Sends JSON POST requests to the vendor's licence portal and hands back each reply as a
 * JSONObject inside an Async. getDemo and activate build their bodies with body(), which always
 * adds the app name, the version and a device id, then pass them to post. post joins url() and the
 * path, writes the body as UTF-8 and parses the reply. A status other than 200, or any
 * IOException, ends in an Exception carrying a translated message; otherwise callers read status
 * and message from the returned object.
 */
package zaldetra.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import juno.concurrent.Async;
import juno.io.IOUtils;
import juno.util.Convert;

import org.json.JSONObject;

import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.utils.Log;

/**
 * Client of the vendor's licence portal, whose address is the system property zaldetra.portal.url.
 * Every answer is {"status": "success"|"error", "message": ...}.
 */
public class PortalApi {
    public static final String URL_DEFAULT = "https://portal.vendor.example/api";
    /**
     * Used both to send expire_at and, by AcercaDeDialog, to parse the expire_at that comes back;
     * XXX writes the zone offset, for example +02:00.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    private static final PortalApi INSTANCE = new PortalApi();

    public static PortalApi get() {
        return INSTANCE;
    }

    public String url() {
        // Read on every call, so setting the system property while the app runs redirects the
        // requests that follow.
        return System.getProperty("zaldetra.portal.url", URL_DEFAULT);
    }

    /**
     * Asks the portal to start this computer's trial until expireAt; on success message.date.
     */
    public Async<JSONObject> getDemo(Date expireAt) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe.
        return post("/demo", body(AppPref.get().deviceId)
                .put("expire_at", new SimpleDateFormat(DATE_FORMAT).format(expireAt)));
    }

    /**
     * Asks the portal to activate the licence on this computer; on success message.expire_at.
     */
    public Async<JSONObject> activate(String license, String email, String deviceId) {
        return post("/licenses/activate", body(deviceId).put("license", license).put("email", email));
    }

    private JSONObject body(String deviceId) {
        return new JSONObject().put("app", AppConfigs.APP_NAME).put("version", AppConfigs.APP_VERSION)
                .put("device_id", Convert.toString(deviceId));
    }

    private Async<JSONObject> post(String path, JSONObject body) {
        // The address is fixed when post is called, before the request itself runs.
        final String url = url() + path;
        return new Async<>(() -> {
            Log.d("PortalApi.post: %s", url);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Waits at most 10 seconds to connect and 30 seconds for each read.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Only 200 counts as success, so 201 or 204 also throw; the error body is never
                // read.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new Exception(Lang.get("PortalApi.error.status", code));
                }
                try (InputStream in = conn.getInputStream()) {
                    return new JSONObject(IOUtils.readString(in));
                }
            } catch (IOException e) {
                throw new Exception(Lang.get("PortalApi.error.connect", url, e.getMessage()), e);
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
