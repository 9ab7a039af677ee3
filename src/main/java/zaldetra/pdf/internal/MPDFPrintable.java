/*
 * Renders PDF pages with PDFBox onto the Graphics a Java print job hands over, one page per call,
 * scaled uniformly so the whole crop box fits in the printable area. The renderer is made once for
 * the document and reused for each page index the job asks for.
 */
package zaldetra.pdf.internal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Prints each page of the document scaled to fit the imageable area, keeping its proportions.
 */
public class MPDFPrintable implements Printable {

	private final PDDocument document;
	private final PDFRenderer renderer;

	public MPDFPrintable(PDDocument document) {
		this.document = document;
		this.renderer = new PDFRenderer(document);
	}

	@Override
	public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {
		// Answering NO_SUCH_PAGE past the last page tells the print job the document has ended.
		if (pageIndex < 0 || pageIndex >= document.getNumberOfPages()) {
			return NO_SUCH_PAGE;
		}
		PDPage page = document.getPage(pageIndex);
		PDRectangle box = page.getCropBox();
		// A page turned by 90 or 270 degrees is laid out with its crop box width and height
		// swapped.
		boolean turned = page.getRotation() % 180 != 0;
		float w = turned ? box.getHeight() : box.getWidth();
		float h = turned ? box.getWidth() : box.getHeight();
		// Example: a 612x792 page in a 540x720 area gives min(0.882, 0.909) = 0.882, so it prints
		// 540 wide and about 699 high.
		double scale = Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h);
		// Working on a copy keeps the translate and clip out of the caller's Graphics; the copy is
		// disposed in finally.
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.translate(pf.getImageableX(), pf.getImageableY());
			g.clipRect(0, 0, (int) Math.ceil(w * scale), (int) Math.ceil(h * scale));
			// renderPageToGraphics clears with the background colour, which is black on a printer.
			g.setBackground(Color.WHITE);
			renderer.renderPageToGraphics(pageIndex, g, (float) scale);
		} catch (Exception e) {
			throw new PrinterException(e.toString());
		} finally {
			g.dispose();
		}
		return PAGE_EXISTS;
	}
}
