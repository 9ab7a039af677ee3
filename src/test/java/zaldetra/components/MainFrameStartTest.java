/*
 * Starts the whole app through Main.main on a fresh data folder and walks through the first start.
 * The trial offer appears first and is closed; the add-template hint follows, and the preferences
 * must then record that both have been shown. The test adds two templates, saves and reloads them,
 * selects print and the second template, and closes the frame. It then reads prefe.json and the
 * templates file straight from disk, as the next start would. Windows appear asynchronously, so
 * waitFor polls for them, and findList and hasLabel search the frame's component tree.
 */
package zaldetra.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zaldetra.Main;
import zaldetra.TestSupport;
import zaldetra.db.JsonMapper;
import zaldetra.db.Pref;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.storage.AppPref;
import zaldetra.utils.FileManager;

/** Start on a fresh data folder, then the state that the next start reads. */
class MainFrameStartTest {

    @BeforeAll
    static void fresh() {
        TestSupport.freshData();
    }

    @Test
    void startsShowsWindowAndKeepsTemplatesAndSelection() throws Exception {
        Main.main(new String[0]);
        // The free version offers the trial once, at the first start: close that dialog.
        TryProVersionDialog trial = waitFor(TryProVersionDialog.class);
        // invokeAndWait makes sure the dialog is gone before the test goes on.
        SwingUtilities.invokeAndWait(trial::dispose);
        // Then, with no template yet, the hint at the + button, remembered so it shows only once.
        waitFor(JWindow.class);
        // Already saved by the time the hint window shows, as is the flag that stops the trial
        // offer at later starts.
        assertTrue(Pref.user().getBool("hint.btnAddPlantilla", false));
        assertFalse(Pref.user().getBool("openTryProVersionDialog", true));
        MainFrame frame = MainFrame.getInstance();
        assertTrue(frame.isShowing());
        assertEquals("PDF Label CUT", frame.getTitle());
        assertEquals(4, frame.getJMenuBar().getMenuCount());
        assertTrue(hasLabel(frame, Lang.get("free_subscription")));
        // Generated at the first start. It is kept to check that closing saves the same id.
        String deviceId = AppPref.get().deviceId;
        assertFalse(deviceId == null || deviceId.isEmpty());

        SwingUtilities.invokeAndWait(() -> {
            frame.listModelTemplates.addElement(new PdfTemplate("A"));
            frame.listModelTemplates.addElement(new PdfTemplate("B"));
            // Saves, then loads, so the list now holds the stored copies of A and B.
            frame.guardarPlantillas();
            frame.cargarPlantillas();
            frame.windowOpened();
        });
        // Closing saves the selection and the action for the next start.
        SwingUtilities.invokeAndWait(() -> {
            // The print option is expected to be stored as accion 0.
            frame.rbtnImprimir.setSelected(true);
            ((javax.swing.JList<?>) findList(frame)).setSelectedIndex(1);
            // Calls the frame's first window listener directly, inside this invokeAndWait, so the
            // files are written before the next line reads them.
            frame.getWindowListeners()[0].windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        // Read from the file rather than from AppPref.get(), to check what was actually written.
        AppPref saved = JsonMapper.getInstance().readObject(FileManager.file(FileManager.appDataDir, "data", "prefe.json"), AppPref.class);
        assertEquals(1, saved.templateIndex);
        assertEquals(0, saved.accion);
        assertEquals(deviceId, saved.deviceId);
        // Read as a raw List, because only the number of stored templates is checked.
        List<?> stored = JsonMapper.getInstance().readValue(new File(PdfTemplate.FILE_DB), List.class);
        assertEquals(2, stored.size());
    }

    /**
     * Depth-first search that returns the first JList with exactly two entries, or null when there
     * is none.
     */
    private static Component findList(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JList && ((javax.swing.JList<?>) child).getModel().getSize() == 2) {
                return child;
            }
            if (child instanceof Container) {
                Component found = findList((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasLabel(Container c, String text) {
        for (Component child : c.getComponents()) {
            // && binds tighter than ||, so a child matches when it is a JLabel with this text or a
            // container holding one at any depth.
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())
                    || child instanceof Container && hasLabel((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks up to 100 times, 100 ms apart (about 10 s), then fails with an AssertionError naming
     * the type.
     */
    static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
