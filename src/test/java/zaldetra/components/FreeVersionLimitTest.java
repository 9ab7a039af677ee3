/*
 * Checks what happens when PdfManager.cutPages runs with the free-version count already at its
 * limit. Setup loads a one-page PDF into a shared template, adds one cut per test label and builds
 * the panel's pages once for both tests. Each test sets the count, starts a watcher thread through
 * whenShown and then calls cutPages on the test thread. The dialog is answered from the EDT by the
 * watcher, and the watcher's volatile fields let the test check afterwards how the dialog looked
 * when it appeared.
 */
package zaldetra.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zaldetra.TestSupport;
import zaldetra.config.AppConfigs;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;
import zaldetra.pdf.PdfManager;
import zaldetra.storage.Demo;

/** The cut after the free version's limit goes through AdvertisingDialog. */
class FreeVersionLimitTest {
    /**
     * Tests set the count to exactly this value, so the next cut is the first one past the limit.
     */
    static final int LIMIT = AppConfigs.getPrintLimitForFreeVersion();
    /**
     * Static and built once in load(). Each test gets a fresh class instance, so only these two
     * objects are shared between tests.
     */
    static PdfTemplate template = new PdfTemplate("t");
    static PDPanelView panel = new PDPanelView();
    /**
     * Starts true so that a watcher which never saw the dialog makes the assertFalse checks fail.
     * Volatile because the watcher thread writes it and the test thread reads it.
     */
    volatile boolean enabledAtStart = true;
    /**
     * Wall-clock milliseconds at which the dialog was found and at which its go-on button was seen
     * enabled.
     */
    volatile long shownAt, enabledAt;

    @BeforeAll
    static void load() throws Exception {
        TestSupport.freshData();
        // Blank-page skipping is off, so no page of the test PDF is left out of the cut.
        template.noImpBlanco = false;
        // A one-page PDF with no trailing blank page.
        template.leerPdf(TestSupport.pdf(new File("target/test-data/in.pdf"), 1, false));
        for (float[] r : TestSupport.LABELS) {
            // Each LABELS row gives x, y, width and height in the order PdfCut takes them.
            template.cuts.add(new PdfCut("c", r[0], r[1], r[2], r[3]));
        }
        panel.createPages(template);
    }

    /** Runs action on the EDT once the dialog shows, noting when its go-on button enables. */
    void whenShown(boolean waitEnabled, Consumer<AdvertisingDialog> action) {
        // Polls from its own thread because the test thread is inside cutPages while the dialog is
        // up.
        new Thread(() -> {
            AdvertisingDialog d = null;
            // Scans every 50 ms (50,000,000 ns), with no time limit, until a showing
            // AdvertisingDialog is found.
            while (d == null || !d.isShowing()) {
                for (Window w : Window.getWindows()) {
                    // A window that does not match keeps the earlier value of d, so a later window
                    // in the same scan cannot lose a match.
                    d = w instanceof AdvertisingDialog && w.isShowing() ? (AdvertisingDialog) w : d;
                }
                LockSupport.parkNanos(50_000_000);
            }
            shownAt = System.currentTimeMillis();
            // Read as soon as the dialog is seen, so the tests can check that the button starts
            // disabled.
            enabledAtStart = d.btnContinuar.isEnabled();
            // With waitEnabled false the loop is skipped, and enabledAt is taken right after
            // shownAt.
            while (waitEnabled && !d.btnContinuar.isEnabled()) {
                LockSupport.parkNanos(50_000_000);
            }
            enabledAt = System.currentTimeMillis();
            // The lambda needs an effectively final copy because d is reassigned in the loop.
            AdvertisingDialog dialog = d;
            // The action runs on the EDT, where Swing components are meant to be touched.
            SwingUtilities.invokeLater(() -> action.accept(dialog));
        }).start();
    }

    @Test
    void closingTheDialogCutsNothing() throws Exception {
        Demo.get().count = LIMIT;
        // Closes the window instead of pressing go-on, and does not wait for the button.
        whenShown(false, d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
        try (PdfManager pm = new PdfManager(template)) {
            Exception e = assertThrows(Exception.class, () -> pm.cutPages(panel.pages()));
            assertEquals("Limited free version", e.getMessage());
            // The two labels would give two pages once cut, so a single page means the document
            // stayed as it was loaded.
            assertEquals(1, pm.getNumberOfPages());
        }
        assertFalse(enabledAtStart);
        // Refusing leaves the count where the test put it.
        assertEquals(LIMIT, Demo.get().count);
    }

    @Test
    void goingOnAfterTheWaitCutsAndRestartsTheCount() throws Exception {
        Demo.get().count = LIMIT;
        // Clicks only after the button has enabled itself.
        whenShown(true, d -> d.btnContinuar.doClick());
        try (PdfManager pm = new PdfManager(template)) {
            assertTrue(pm.cutPages(panel.pages()));
            assertEquals(2, pm.getNumberOfPages());
        }
        assertFalse(enabledAtStart);
        // Allows one second less than the configured wait. With a 5-second wait, at least 4000 ms
        // must pass between showing and enabling.
        assertTrue(enabledAt - shownAt >= (AppConfigs.SECS_WAITING_HIDE_ADS - 1) * 1000L);
        // Reads the stored record through dao rather than the in-memory one, so the restart to 1
        // must have been saved.
        assertEquals(1, Demo.dao.first().count);
    }
}
