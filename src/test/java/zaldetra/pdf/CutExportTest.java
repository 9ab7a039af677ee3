/*
 * Exports the cuts of generated test PDFs through PdfHandler.procesarCorte and checks the written
 * PDF page by page. Each exported page is rendered and its pixels are compared with the same area
 * of the rendered source page. template() builds a fresh template over a new PDF in JUnit's temp
 * folder for every test. export() clears the count, selects export and opens the single file
 * written. Other tests cover copies, dropping blank pages, page ranges, rotation, picture opacity
 * with a save and read round trip, a missing printer and how MPDFPrintable scales a page onto
 * paper.
 */
package zaldetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.TestSupport;
import zaldetra.components.PDPanelView;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.pdf.internal.MPDFPrintable;
import zaldetra.storage.AppPref;
import zaldetra.storage.Demo;

class CutExportTest {
    /**
     * The first two label areas, each given as x, y, width and height in points from the top left.
     */
    static final float[] L0 = TestSupport.LABELS[0], L1 = TestSupport.LABELS[1];
    /**
     * An instance field, so each test gets its own temp folder and its own output.
     */
    @TempDir
    File dir;
    PdfTemplate t;
    PDPanelView panel = new PDPanelView();

    @BeforeAll
    static void data() {
        TestSupport.freshData();
    }

    /** A template with a cut on each label, over a test PDF, exporting to dir. */
    void template(int pages, boolean blankLast) throws Exception {
        t = new PdfTemplate("t");
        for (float[] r : TestSupport.LABELS) {
            t.cuts.add(new PdfCut("c", r[0], r[1], r[2], r[3]));
        }
        t.rutaSalida = dir.getPath();
        t.abrirAlImprimir = false;
        t.noImpBlanco = false;
        t.leerPdf(TestSupport.pdf(new File(dir, "in.pdf"), pages, blankLast));
        panel.createPages(t);
    }

    PDDocument export() throws Exception {
        // A count of 0 keeps the free limit out of the way. accion 1 writes files, while
        // printerMissing uses 0 to print.
        Demo.get().count = 0;
        AppPref.get().accion = 1;
        new PdfHandler().procesarCorte(t, panel);
        // The output lands in one subfolder under dir/cuts, and the test expects a single file
        // there.
        File[] out = new File(dir, "cuts").listFiles()[0].listFiles();
        assertEquals(1, out.length);
        return PDDocument.load(out[0]);
    }

    /** Page p of the export shows what area r (top-left points) of source page src shows. */
    void assertArea(PDDocument out, int p, int src, float[] r) throws Exception {
        // renderImage without a scale renders at 72 dpi, one pixel per point, so a 250 by 150
        // point cut renders as 250 by 150 pixels.
        BufferedImage cut = new PDFRenderer(out).renderImage(p);
        BufferedImage whole = new PDFRenderer(t.pdfDocCache).renderImage(src);
        assertEquals(Math.round(r[2]), cut.getWidth());
        assertEquals(Math.round(r[3]), cut.getHeight());
        int diff = 0, dark = 0;
        for (int x = 0; x < cut.getWidth(); x++) {
            for (int y = 0; y < cut.getHeight(); y++) {
                int a = cut.getRGB(x, y);
                // Each cut pixel is compared with the source pixel shifted by the area's top-left
                // corner, truncated to whole points.
                diff += a == whole.getRGB(x + (int) r[0], y + (int) r[1]) ? 0 : 1;
                // Counts a pixel as dark when its blue byte is below 100.
                dark += (a & 0xff) < 100 ? 1 : 0;
            }
        }
        // Fewer than 1 pixel in 500 may differ. For 250 by 150 pixels that means under 75.
        assertTrue(diff < cut.getWidth() * cut.getHeight() / 500, "pixels differing: " + diff);
        // More than 500 dark pixels show that the page is not blank.
        assertTrue(dark > 500, "no label drawn");
    }

    @Test
    void everyCutBecomesAPage() throws Exception {
        template(2, false);
        try (PDDocument d = export()) {
            // Two source pages with two cuts each give 4 pages, in the order page 1 L0, page 1 L1,
            // page 2 L0, page 2 L1.
            assertEquals(4, d.getNumberOfPages());
            assertArea(d, 0, 0, L0);
            assertArea(d, 1, 0, L1);
            assertArea(d, 2, 1, L0);
            assertArea(d, 3, 1, L1);
            // The last page must have its crop box equal to its media box.
            assertEquals(d.getPage(3).getMediaBox().toString(), d.getPage(3).getCropBox().toString());
        }
    }

    @Test
    void copies() throws Exception {
        template(2, false);
        t.copias = 2;
        try (PDDocument d = export()) {
            // Two copies of 4 pages give 8, and the last page is again page 2's L1.
            assertEquals(8, d.getNumberOfPages());
            assertArea(d, 7, 1, L1);
        }
    }

    @Test
    void blankPageDropped() throws Exception {
        template(3, true);
        t.noImpBlanco = true;
        // the test labels are 91% white: the default 90% would drop them too
        t.noImpBlancoPorc = 99;
        try (PDDocument d = export()) {
            // The blank third page is dropped, leaving 2 pages times 2 cuts.
            assertEquals(4, d.getNumberOfPages());
        }
    }

    @Test
    void pageRange() throws Exception {
        template(3, false);
        t.paguinaInicio = 2;
        // The range counts pages from 1, so only source index 1 is cut, giving 2 pages.
        t.paguinaFin = 2;
        try (PDDocument d = export()) {
            assertEquals(2, d.getNumberOfPages());
            assertArea(d, 0, 1, L0);
        }
    }

    @Test
    void rotatedPageIsCutWhereShown() throws Exception {
        template(1, false);
        File rot = new File(dir, "rot.pdf");
        // The rotation is saved and the file read back, so the template works on the rotated page.
        t.pdfDocCache.getPage(0).setRotation(90);
        t.pdfDocCache.save(rot);
        t.leerPdf(rot);
        // The area is given as the rotated page is rendered, and assertArea compares it in those
        // same coordinates.
        float[] area = {580, 40, 180, 270};
        t.cuts.clear();
        t.cuts.add(new PdfCut("c", area[0], area[1], area[2], area[3]));
        panel.createPages(t);
        try (PDDocument d = export()) {
            assertArea(d, 0, 0, area);
        }
    }

    @Test
    void pictureIsPaintedWithItsOpacity() throws Exception {
        template(2, false);
        BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
        File png = new File(dir, "red.png");
        ImageIO.write(red, "png", png);
        panel.addPicture(png);
        // addPicture puts the image on the template.
        PdfImg img = t.images.get(0);
        img.x = 200;
        img.y = 60;
        img.width = img.height = 40;
        // A 40 by 40 point picture at 200,60 painted at half opacity.
        img.opacity = 0.5f;
        try (PDDocument d = export()) {
            PDFRenderer r = new PDFRenderer(d);
            for (int p : new int[] {0, 2}) {
                // Pages 0 and 2 are L0 cuts. Half red over white gives about 255 for red and about
                // 128 (0.5 times 255) for green and blue.
                Color c = new Color(r.renderImage(p).getRGB(170, 30));
                assertTrue(c.getRed() > 240 && Math.abs(c.getGreen() - 128) < 20 && Math.abs(c.getBlue() - 128) < 20, c.toString());
            }
            // Page 1 is an L1 cut, and the picture does not reach this point there.
            assertEquals(Color.WHITE.getRGB(), r.renderImage(1).getRGB(170, 30));
        }
        // Write then read back: the image path is stored absolute, and opacity and cut positions
        // survive.
        PdfTemplate.write(List.of(t));
        PdfTemplate saved = PdfTemplate.read().get(0);
        assertEquals(png.getAbsolutePath(), saved.images.get(0).file);
        assertEquals(0.5f, saved.images.get(0).opacity);
        assertEquals(L1[1], saved.cuts.get(1).y);
    }

    @Test
    void printerMissing() throws Exception {
        template(1, false);
        t.impresora = "No Such Printer";
        Demo.get().count = 0;
        // accion 0 prints, and the template names a printer that does not exist.
        AppPref.get().accion = 0;
        Exception e = assertThrows(Exception.class, () -> new PdfHandler().procesarCorte(t, panel));
        assertEquals("no printer has been configured", e.getMessage());
    }

    @Test
    void printableFitsEachPageInTheImageableArea() throws Exception {
        template(1, false);
        try (PDDocument d = export()) {
            PageFormat pf = new PageFormat();
            Paper paper = new Paper();
            // Imageable area at x 10, y 20, 125 points wide and 300 high.
            paper.setImageableArea(10, 20, 125, 300);
            pf.setPaper(paper);
            BufferedImage img = new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // createGraphics starts with white as its colour, so the whole image is filled white.
            g.fillRect(0, 0, 200, 400);
            g.setBackground(Color.BLACK); // as a printer's graphics
            MPDFPrintable printable = new MPDFPrintable(d);
            // A one-page source gives 2 pages, so index 2 is past the end.
            assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, pf, 2));
            assertEquals(Printable.PAGE_EXISTS, printable.print(g, pf, 1));
            // the 250x150 label at half size: its frame at x 10..134, y 20..94
            for (int[] p : new int[][] {{10, 50}, {134, 50}, {70, 94}}) {
                assertTrue((img.getRGB(p[0], p[1]) & 0xff) < 200, p[0] + "," + p[1]);
            }
            // -1 is opaque white (0xFFFFFFFF).
            assertEquals(-1, img.getRGB(110, 30)); // white in the label
            // Just below the frame, at y 97 past 94, the image stays white.
            assertEquals(-1, img.getRGB(70, 97));
            // Just right of the frame, at x 137 past 134, the image stays white.
            assertEquals(-1, img.getRGB(137, 50));
        }
    }
}
