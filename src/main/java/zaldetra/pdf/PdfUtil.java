package zaldetra.pdf;

import java.awt.print.PageFormat;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

import zaldetra.utils.Log;

public class PdfUtil {

	/**
	 * An encrypted document is saved without its security, so its cut pages can be written.
	 */
	public static void desencriptar(PDDocument doc) {
		if (doc.isEncrypted()) {
			doc.setAllSecurityToBeRemoved(true);
		}
	}

	/**
	 * Drops the source's document properties (info and XMP metadata).
	 */
	public static void clearProperties(PDDocument doc) {
		doc.setDocumentInformation(new PDDocumentInformation());
		doc.getDocumentCatalog().setMetadata(null);
	}

	/**
	 * Removes the pages from..to, 0-based and inclusive.
	 */
	public static void removePages(PDDocument doc, int from, int to) {
		for (int i = to; i >= from; i--) {
			doc.removePage(i);
		}
	}

	public static void debug(String tag, PageFormat pf) {
		Log.d("%s: orientation=%s, size=%sx%s, imageable=%s,%s %sx%s", tag, pf.getOrientation(),
				pf.getWidth(), pf.getHeight(), pf.getImageableX(), pf.getImageableY(),
				pf.getImageableWidth(), pf.getImageableHeight());
	}

	public static float mm2pt(float mm) {
		return mm * 72f / 25.4f;
	}
}
