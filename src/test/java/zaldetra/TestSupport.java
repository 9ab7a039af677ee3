package zaldetra;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/** Shared test data. */
public final class TestSupport {
    /** Top-left x, y, width, height (points) of the two labels on each page that pdf() makes. */
    public static final float[][] LABELS = {{50, 50, 250, 150}, {50, 300, 250, 150}};

    private TestSupport() {
    }

    /** Empties the data folder the build gives the tests; call it before any zaldetra class loads. */
    public static void freshData() {
        delete(new File(System.getProperty("zaldetra.userDataDir")));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** US-letter pages, each with two black-framed labels with a text and a bar; the last one blank if asked. */
    public static File pdf(File out, int pages, boolean blankLast) throws Exception {
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int p = 0; p < pages; p++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                if (blankLast && p == pages - 1) {
                    continue;
                }
                float h = page.getMediaBox().getHeight();
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    for (int l = 0; l < LABELS.length; l++) {
                        float[] r = LABELS[l];
                        cs.setLineWidth(4);
                        cs.addRect(r[0], h - r[1] - r[3], r[2], r[3]);
                        cs.stroke();
                        // a filled bar, like a barcode: a label is not taken for a blank page
                        cs.addRect(r[0] + 20, h - r[1] - r[3] + 20, r[2] - 40, 40);
                        cs.fill();
                        cs.beginText();
                        cs.setFont(PDType1Font.HELVETICA_BOLD, 24);
                        cs.newLineAtOffset(r[0] + 20, h - r[1] - 60);
                        cs.showText("Label " + (p + 1) + "-" + (l + 1));
                        cs.endText();
                    }
                }
            }
            doc.save(out);
        }
        return out;
    }
}
