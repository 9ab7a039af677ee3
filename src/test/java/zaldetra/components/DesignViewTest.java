package zaldetra.components;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.TestSupport;
import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;

class DesignViewTest {
    @TempDir
    File dir;
    int saved;
    PdfCut menu;

    @BeforeAll
    static void data() {
        TestSupport.freshData();
    }

    static void mouse(PDPageView page, int id, int x, int y, int button) {
        int mask = button == BUTTON1 ? BUTTON1_DOWN_MASK : BUTTON3_DOWN_MASK;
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
        PDPageView page = panel.pages().get(1);

        drag(page, 10, 20, 110, 70);
        assertEquals(1, saved);
        PdfCut cut = t.cuts.get(0);
        assertArrayEquals(new float[] {10, 20, 100, 50}, new float[] {cut.x, cut.y, cut.width, cut.height});
        drag(page, 50, 40, 60, 50);
        assertArrayEquals(new float[] {20, 30, 100, 50}, new float[] {cut.x, cut.y, cut.width, cut.height});
        drag(page, 120, 80, 140, 90);
        assertArrayEquals(new float[] {20, 30, 120, 60}, new float[] {cut.x, cut.y, cut.width, cut.height});
        assertEquals(3, saved);
        // a click draws nothing
        drag(page, 300, 300, 301, 301);
        assertEquals(1, t.cuts.size());

        mouse(page, MOUSE_PRESSED, 50, 50, BUTTON3);
        assertSame(cut, menu);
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
        assertEquals(612f, t.cuts.get(0).width);
        assertEquals(792f, t.cuts.get(0).height);
        assertFalse(panel.crear_cut_default);
        panel.createPages(t);
        assertEquals(1, t.cuts.size());
    }
}
