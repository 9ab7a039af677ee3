/*
 * Cuts the pages through PdfManager, then sends the result to the printer named in the template,
 * looked up by name. Orientation comes from the template or, when automatic, from the default page
 * shape. Margins come from the template, unless control measures are on, in which case the user's
 * print dialog and the driver's own page format take over. After a print is sent, the document is
 * also saved to the output folder.
 */
package zaldetra.pdf;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;

import org.apache.pdfbox.printing.PDFPrintable;

import zaldetra.components.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.pdf.internal.MPDFPrintable;
import zaldetra.utils.Log;
import zaldetra.utils.Utils;

public class PdfPrintManager extends PdfManager {


	public PdfPrintManager(PdfTemplate model) throws Exception {
		super(model);
	}
	

	
	 
    /**
     * Keeps the printer's paper size and orientation, insets the imageable area by the margins on
     * each side, and lets validatePage adjust it; e.g. 612 pt wide with imageableX 18 leaves 576.
     */
    public PageFormat pageFormat(PrinterJob job, PrintRequestAttributeSet aset) {
    	PageFormat pf = job.getPageFormat(aset);
    	PdfUtil.debug("PdfPrintManager.pageFormat", pf);
        Paper p = pf.getPaper();
        int pageOrientation = pf.getOrientation();
        double paperWidth = p.getWidth();
        double paperHeight = p.getHeight();
        float imageableX = model.imageableX;
        float imageableY = model.imageableY;
        Paper paper = new Paper();
        paper.setSize(paperWidth, paperHeight);
        paper.setImageableArea(
        		imageableX, imageableY, 
        		p.getWidth() - (imageableX * 2f), 
        		p.getHeight() - (imageableY * 2f)
        );
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(pageOrientation);
        return job.validatePage(pageFormat);
    }
    
    /**
     * Margins are zero when control measures are on, otherwise converted from millimetres; e.g. a
     * 20 pt margin on 612 pt paper leaves 572 pt of width. The aset argument is not read.
     */
    public PageFormat pageFormat2(PrinterJob job, PrintRequestAttributeSet aset) {
    	PageFormat pf = job.defaultPage();
        Paper p = pf.getPaper();
        double w = p.getWidth();
        double h = p.getHeight();
        float imgblX = model.isUseCtrlMeasure ? 0 : PdfUtil.mm2pt(model.imageableX);
        float imgblY = model.isUseCtrlMeasure ? 0 : PdfUtil.mm2pt(model.imageableY);
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(
        		imgblX, 
        		imgblY, 
        		w  - (imgblX * 2f), 
        		h - (imgblY * 2f)
        );
        pf.setPaper(paper);
        pf.setOrientation(getOrient(paper));
        PdfUtil.debug("PdfPrintManager.pageFormat2", pf);
        return pf;
    }
    
    //PDFPrintable
    public PageFormat pageFormatDriver(PrinterJob job) {
    	// Keeps the driver's default paper size with the whole sheet imageable, leaving placement
    	// to the driver.
    	PageFormat pf = job.defaultPage();
    	PdfUtil.debug("PdfPrintManager.pageFormatDriver", pf);
        Paper p = pf.getPaper();
        double w = p.getWidth();
        double h = p.getHeight();
        float imgblX = 0;
        float imgblY = 0;
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(
        		imgblX, 
        		imgblY, 
        		w  - (imgblX * 2f), 
        		h - (imgblY * 2f)
        );
        pf.setPaper(paper);
        PdfUtil.debug("PdfPrintManager.pageFormatDriver return", pf);
        return pf;
    }
	
    /**
     * Throws before printing if no print service matches the template's printer name; the book
     * always covers every page of the cut document.
     */
    @SuppressWarnings("resource")
	@Override
    public boolean cutPages(List<PDPageView> pagesView) throws Exception {
    	super.cutPages(pagesView);
		if(Log.isDebug()) {
			Log.d("PdfPrintManager.cutPages()");
		}
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService service = Utils.findPrintService(model.impresora);
        if(service == null) {
			throw new Exception("no printer has been configured");
        }
		job.setPrintService(service);
		PrintRequestAttributeSet aset = getPrefe(job);
		PageFormat pageFormat = pageFormat2(job, aset);
		Book book = new Book();
		book.append(new MPDFPrintable(document), pageFormat, document.getNumberOfPages());
		job.setPageable(book);
		// With control measures on, a cancelled dialog returns false without printing, and the
		// book is rebuilt with PDFPrintable and the driver format the dialog left in place.
		if(model.isUseCtrlMeasure) {
			if (!job.printDialog()) {
				return false;
			}
			book = new Book();
			book.append(new PDFPrintable(document), pageFormatDriver(job), document.getNumberOfPages());
			job.setPageable(book);
		} 
		Log.d("PdfPrintManager.job.print(" + service.getName() + ")");
		job.print();
		return true;
    }
	
	/**
	 * The file is saved only after a print was sent; a cancelled dialog skips both.
	 */
	public boolean cutPagesAndSave(List<PDPageView> pagesView) throws Exception {
		if(!cutPages(pagesView)) {
			return false;
		}
		save();
		return true;
	}
	
	public PrintRequestAttributeSet getPrefe(PrinterJob job) {
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(getOrient(job));
		return aset;
	}
	
	/**
	 * Automatic orientation picks landscape only when the paper is wider than tall; a square sheet
	 * is portrait.
	 */
	public int getOrient(Paper p) {
		switch (model.orientacion) {
			case PdfTemplate.ORIENTACION_HORIZONTAL:
				return PageFormat.LANDSCAPE;
			case PdfTemplate.ORIENTACION_VERTICAL:
				return PageFormat.PORTRAIT;
			default:
				return p.getWidth() > p.getHeight() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT;
		}
	}
	
	/**
	 * Same rule as for Paper, but read from the job's default page and returned as a print request
	 * attribute for getPrefe.
	 */
	public OrientationRequested getOrient(PrinterJob job) {
		switch (model.orientacion) {
			case PdfTemplate.ORIENTACION_HORIZONTAL:
				return OrientationRequested.LANDSCAPE;
			case PdfTemplate.ORIENTACION_VERTICAL:
				return OrientationRequested.PORTRAIT;
			default: {
				PageFormat format = job.defaultPage();
				return format.getWidth() > format.getHeight() ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
			}
		}
	}

	
}
