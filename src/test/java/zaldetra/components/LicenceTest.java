/*
 * Runs the trial, activation, deactivation and expiry flows against a local HttpServer that
 * refuses each request. The app is pointed at that server through the zaldetra.portal.url system
 * property. setUp also writes a prefe.json holding an activated licence whose end dates lie in the
 * past, and the deactivation and expiry tests work on that stored licence. A shared counter
 * records every request, so the activation test can tell a form rejection, which sends nothing,
 * from a refusal by the server.
 */
package zaldetra.components;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.PortalHandler;
import zaldetra.TestSupport;
import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.storage.Demo;
import zaldetra.utils.AppLicense;
import zaldetra.utils.FileManager;

/** Trial, activation, deactivation and expiry against the portal stand-in, which refuses everything. */
class LicenceTest {
    static HttpServer server;
    /**
     * Atomic because the server's handler threads increment it while the test thread reads it.
     */
    static final AtomicInteger requests = new AtomicInteger();
    /**
     * The same prefs file the app loads into AppPref.
     */
    static File prefe;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshData();
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PortalHandler portal = new PortalHandler();
        // Counts each request first, then passes the exchange to the handler, which does the
        // refusing.
        server.createContext("/portal", ex -> {
            requests.incrementAndGet();
            portal.handle(ex);
        });
        server.start();
        // Set after start(), when the real port is known.
        System.setProperty("zaldetra.portal.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/portal");
        // a licence activated on this computer that ended yesterday
        long day = 86400000L, now = System.currentTimeMillis();
        prefe = FileManager.file(FileManager.appDataDir, "data", "prefe.json");
        // The data folder may not exist yet after freshData.
        prefe.getParentFile().mkdirs();
        // date_a lies 30 days back, and date_b and date_c lie one day back, at 86,400,000 ms per
        // day.
        Files.writeString(prefe.toPath(), new JSONObject().put("license", "ABCDE-FGHIJ-KLMNO-PQRST")
                .put("emailCli", "a@b.example").put("key", "k").put("versionAct", "3.0.3")
                .put("date_a", now - 30 * day).put("date_b", now - day).put("date_c", now - day).toString());
    }

    @AfterAll
    static void tearDown() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    @Test
    void trialRefusedByPortal() {
        Exception e = assertThrows(Exception.class, () -> Demo.get().probar());
        // The message must name the trial path, which shows that the request reached this server.
        assertTrue(e.getMessage().contains("refuses /portal/demo"), e.getMessage());
        assertFalse(Demo.get().active_demo);
        // read() loads the stored record, so no end date was saved either.
        assertEquals(0, Demo.read().fecha_fin);
        assertFalse(AppLicense.get().canTry());
    }

    @Test
    void activationChecksFormThenAsksPortal() {
        AcercaDeDialog dialog = new AcercaDeDialog(null, true);
        int before = requests.get();
        // Three groups fail the format check before any request is sent, which the unchanged
        // counter confirms.
        Exception e = assertThrows(Exception.class, () -> dialog.activar("ABCDE-FGHIJ-KLMNO", "a@b.example"));
        assertEquals(Lang.get("AcercaDeDialog.error.formato"), e.getMessage());
        assertEquals(before, requests.get());
        // Five groups pass the format check, so exactly one request reaches the server and is
        // refused.
        e = assertThrows(Exception.class, () -> dialog.activar("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY", "a@b.example"));
        assertTrue(e.getMessage().contains("refuses /portal/licenses/activate"), e.getMessage());
        assertEquals(before + 1, requests.get());
        assertFalse(AppLicense.get().llave_activa());
        dialog.dispose();
    }

    @Test
    void deactivateClearsStoredKey() throws Exception {
        AcercaDeDialog dialog = new AcercaDeDialog(null, true);
        dialog.btnDesactivar.doClick();
        assertEquals("", AppPref.get().key);
        // The key must be cleared both in memory and in the file setUp wrote.
        assertEquals("", new JSONObject(Files.readString(prefe.toPath())).getString("key"));
        dialog.dispose();
    }

    @Test
    void expiryWindowOnlyForEndedLicence() {
        // The licence from setUp has already ended, so exactly one frame must show.
        new EffectiveDateFrame().showFrameIfNesesary(null);
        assertEquals(1, shown());
        // Disposes that frame so the second count sees only frames opened after this point.
        Arrays.stream(Window.getWindows()).filter(w -> w instanceof EffectiveDateFrame).forEach(Window::dispose);
        // With no licence stored, the frame must not open.
        AppPref.get().license = "";
        new EffectiveDateFrame().showFrameIfNesesary(null);
        assertEquals(0, shown());
    }

    static long shown() {
        // Counts only showing frames, so disposed ones are left out.
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof EffectiveDateFrame && w.isShowing()).count();
    }
}
