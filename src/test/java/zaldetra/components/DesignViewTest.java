/*
 * Drives the design view with synthetic mouse events and checks the cuts it stores in a template:
 * drawing, moving, resizing, duplicating, the context menu, the default full-page cut, and
 * deleting from a list row's right-click menu. A data listener counts model change events as
 * saves, and openMenu is overridden to record which cut the menu was opened for.
 */
package zaldetra.components;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.TestSupport;
import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;

class DesignViewTest {
    @TempDir
    File dir;
    /**
     * Starts at zero in each test, as JUnit makes a new instance per test method.
     */
    int saved;
    PdfCut menu;

    @BeforeAll
    static void data() {
        // The data folder is emptied before any test so FileManager, which fixes its paths when
        // loaded, sees a fresh folder.
        TestSupport.freshData();
    }

    static void mouse(PDPageView page, int id, int x, int y, int button) {
        int mask = button == BUTTON1 ? BUTTON1_DOWN_MASK : BUTTON3_DOWN_MASK;
        // A release carries no button mask because no button is down after it; press and drag
        // carry the held button's mask.
        page.dispatchEvent(new MouseEvent(page, id, 0, id == MOUSE_RELEASED ? 0 : mask, x, y, 1, false, button));
    }

    static void drag(PDPageView page, int x, int y, int toX, int toY) {
        mouse(page, MOUSE_PRESSED, x, y, BUTTON1);
        mouse(page, MOUSE_DRAGGED, toX, toY, BUTTON1);
        mouse(page, MOUSE_RELEASED, toX, toY, BUTTON1);
    }

    @Test
    void drawMoveResizeDuplicateAndMenu() throws Exception {
        PdfTemplate t = new PdfTemplate("t");
        t.leerPdf(TestSupport.pdf(new File(dir, "in.pdf"), 2, false));
        NodesModel nodes = new NodesModel();
        nodes.setTemplate(t);
        nodes.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { saved++; }
            public void intervalRemoved(ListDataEvent e) { saved++; }
            public void contentsChanged(ListDataEvent e) { saved++; }
        });
        PDPanelView panel = new PDPanelView() {
            @Override
            public void openMenu(Point location, PdfCut cut) {
                menu = cut;
            }
        };
        panel.setModel(nodes);
        panel.createPages(t);
        // The second page; the expected values below take mouse pixels as equal to PDF points
        // here.
        PDPageView page = panel.pages().get(1);

        // Dragging on empty space draws a cut from (10,20) to (110,70), so 100 wide and 50 high,
        // and counts one save.
        drag(page, 10, 20, 110, 70);
        assertEquals(1, saved);
        PdfCut cut = t.cuts.get(0);
        assertArrayEquals(new float[] {10, 20, 100, 50}, new float[] {cut.x, cut.y, cut.width, cut.height});
        // Pressing inside the cut moves it by the drag, 10 right and 10 down.
        drag(page, 50, 40, 60, 50);
        assertArrayEquals(new float[] {20, 30, 100, 50}, new float[] {cut.x, cut.y, cut.width, cut.height});
        // (120,80) is the cut's bottom-right corner (20+100, 30+50), so this drag resizes it by 20
        // and 10.
        drag(page, 120, 80, 140, 90);
        assertArrayEquals(new float[] {20, 30, 120, 60}, new float[] {cut.x, cut.y, cut.width, cut.height});
        assertEquals(3, saved);
        // a click draws nothing
        drag(page, 300, 300, 301, 301);
        assertEquals(1, t.cuts.size());

        mouse(page, MOUSE_PRESSED, 50, 50, BUTTON3);
        assertSame(cut, menu);
        // The copy goes directly below: y = 30 + 60 = 90, same x and size.
        panel.duplicateCutDown(cut);
        assertEquals(4, saved);
        assertArrayEquals(new float[] {20, 90, 120, 60}, new float[] {t.cuts.get(1).x, t.cuts.get(1).y, t.cuts.get(1).width, t.cuts.get(1).height});
    }

    @Test
    void defaultCutOverTheFirstPage() throws Exception {
        PdfTemplate t = new PdfTemplate("t");
        t.leerPdf(TestSupport.pdf(new File(dir, "in.pdf"), 1, false));
        PDPanelView panel = new PDPanelView();
        panel.crear_cut_default = true;
        panel.createPages(t);
        // 612 by 792 points is the size of the US-letter page that pdf() makes.
        assertEquals(612f, t.cuts.get(0).width);
        assertEquals(792f, t.cuts.get(0).height);
        assertFalse(panel.crear_cut_default);
        // The flag was cleared by the first build, so a second build adds no second cut.
        panel.createPages(t);
        assertEquals(1, t.cuts.size());
    }

    @Test
    void rightClickOnAListRowActsOnThatRow() throws Exception {
        MainFrame frame = MainFrame.getInstance();
        PdfTemplate t = new PdfTemplate("t");
        PdfCut b = new PdfCut("b", 0, 20, 10, 10);
        t.cuts.addAll(List.of(new PdfCut("a", 0, 0, 10, 10), b));
        PdfImg x = new PdfImg(), img = new PdfImg();
        x.name = "x";
        img.name = "y";
        t.images.addAll(List.of(x, img));
        JList<?>[] lists = new JList<?>[2];
        for (int i = 0; i < 2; i++) {
            Field f = MainFrame.class.getDeclaredField(i == 0 ? "listViewCuts" : "listViewImgs");
            f.setAccessible(true);
            // The lists are private fields of MainFrame, read by reflection.
            lists[i] = (JList<?>) f.get(frame);
        }
        SwingUtilities.invokeAndWait(() -> {
            frame.setVisible(true);
            frame.nodes.setTemplate(t);
            for (JList<?> list : lists) {
                ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, list)).setSelectedComponent(list.getParent().getParent());
                // Row 1 is selected but row 0 is right-clicked, so the deletion shows which one
                // the menu acts on.
                list.setSelectedIndex(1);
                Point p = list.indexToLocation(0);
                list.dispatchEvent(new MouseEvent(list, MOUSE_PRESSED, 0, BUTTON3_DOWN_MASK, p.x + 2, p.y + 2, 1, true, BUTTON3));
                // the menu's second item: Delete
                ((JMenuItem) MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements()[1]).doClick();
            }
        });
        // Only the clicked rows, a and x, are gone; the selected b and img remain.
        assertEquals(List.of(b), t.cuts);
        assertEquals(List.of(img), t.images);
    }
}
