/*
 * Sends the cut pages straight to the template's printer through java.awt.print, without saving a
 * file first. cutPages runs PdfDoc's cut, looks up the print service by name, and builds the page
 * format with pageFormat2, turning the template margins into an imageable area. It then queues
 * every page in one Book section. When the template asks for the driver's measures, the print
 * dialog is shown and the Book is rebuilt with PDFPrintable on the driver's full default page.
 * Orientation codes are 1 for landscape, 2 for portrait, and anything else is chosen from the
 * paper's shape.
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

import zaldetra.components.commons.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;
import zaldetra.utils.Utils;

public class PdfPrintDoc extends PdfDoc {

    public PdfPrintDoc(PdfTemplate model) throws Exception {
        super(model);
    }

    /**
     * Takes paper size and orientation from the job's format for aset and applies imageableX/Y
     * unconverted as symmetric margins. With a width of 612 and imageableX 18, the imageable width
     * is 612 - 36 = 576. validatePage lets the job adjust the result to the printer's limits.
     */
    public PageFormat pageFormat(PrinterJob job, PrintRequestAttributeSet aset) {
        PageFormat pf = job.getPageFormat(aset);
        PdfUtil.debug("PrintPdfDoc.pageFormat", pf);

        Paper p = pf.getPaper();
        int pageOrientation = pf.getOrientation();
        double paperWidth = p.getWidth();
        double paperHeight = p.getHeight();

        float imageableX = model.imageableX;
        float imageableY = model.imageableY;

        Paper paper = new Paper();
        paper.setSize(paperWidth, paperHeight);
        paper.setImageableArea(imageableX, imageableY,
                paperWidth - (imageableX * 2),
                paperHeight - (imageableY * 2));

        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(pageOrientation);
        return job.validatePage(pageFormat);
    }

    public PageFormat pageFormat2(PrinterJob job, PrintRequestAttributeSet aset) {
        PageFormat pf = job.defaultPage();
        Paper p = pf.getPaper();
        double w = p.getWidth();
        double h = p.getHeight();
        // With driver measures both margins are 0, because pageFormatDriver later replaces this
        // format.
        float imgblX = model.isUseCtrlMeasure ? 0 : PdfUtil.mm2pt(model.imageableX);
        float imgblY = model.isUseCtrlMeasure ? 0 : PdfUtil.mm2pt(model.imageableY);
        Paper paper = new Paper();
        paper.setSize(w, h);
        // The margins are symmetric. If mm2pt gave 14 for X on paper 612 wide, the imageable area
        // would start at 14 and be 584 wide.
        paper.setImageableArea(imgblX, imgblY, w - (imgblX * 2), h - (imgblY * 2));
        pf.setPaper(paper);
        // Uses getOrient(Paper): code 1 gives landscape, 2 gives portrait, and otherwise a
        // wider-than-tall paper gives landscape.
        pf.setOrientation(getOrient(paper));
        PdfUtil.debug("PrintPdfDoc.pageFormat2", pf);
        return pf;
    }

    /**
     * Page format of the printer's default page with the whole page as imageable area.
     */
    public PageFormat pageFormatDriver(PrinterJob job) {
        // Unlike pageFormat2, this keeps the default page's orientation and sets no margins.
        PageFormat pf = job.defaultPage();
        PdfUtil.debug("PrintPdfDoc.pageFormatDriver", pf);
        Paper p = pf.getPaper();
        double w = p.getWidth();
        double h = p.getHeight();
        float imgblX = 0;
        float imgblY = 0;
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(imgblX, imgblY, w - (imgblX * 2), h - (imgblY * 2));
        pf.setPaper(paper);
        PdfUtil.debug("PrintPdfDoc.pageFormatDriver return", pf);
        return pf;
    }

    /**
     * Cuts the pages defined in the parameter and prints them on the configured printer.
     */
    @Override
    public boolean cutPages(List<PDPageView> pagesView) throws Exception {
        super.cutPages(pagesView);
        if (Log.isDebug()) Log.d("PrintPdfDoc.cutPages()");

        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService service = Utils.findPrintService(model.impresora);
        // Fails before anything is sent when no service matches the template's printer name.
        if (service == null) throw new Exception("no printer has been configured");
        job.setPrintService(service);

        PrintRequestAttributeSet aset = getPrefe(job);
        PageFormat pageFormat = pageFormat2(job, aset);

        Book book = new Book();
        // One section covers every page of pdfDoc, all sharing the same format.
        book.append(new MPDFPrintable(pdfDoc), pageFormat, pdfDoc.getNumberOfPages());
        job.setPageable(book);

        // the driver's own measures are used after the print dialog
        if (model.isUseCtrlMeasure) {
            // A cancelled dialog returns false, so cutPagesAndSave skips its save.
            if (!job.printDialog()) return false;
            book = new Book();
            book.append(new PDFPrintable(pdfDoc), pageFormatDriver(job), pdfDoc.getNumberOfPages());
            job.setPageable(book);
        }

        Log.d("PrintPdfDoc.job.print(" + service.getName() + ")");
        // Printing uses the job's current pageable and print service, without the attribute set.
        job.print();
        return true;
    }

    /**
     * The save runs only after cutPages returns true, that is after job.print.
     */
    public boolean cutPagesAndSave(List<PDPageView> pagesView) throws Exception {
        if (!cutPages(pagesView)) return false;
        save();
        return true;
    }

    /**
     * The set holds only an orientation attribute, chosen by getOrient(PrinterJob).
     */
    public PrintRequestAttributeSet getPrefe(PrinterJob job) {
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        aset.add(getOrient(job));
        return aset;
    }

    public int getOrient(Paper p) {
        switch (model.orientacion) {
            case 1:
                return PageFormat.LANDSCAPE;
            case 2:
                return PageFormat.PORTRAIT;
            default:
                // For a template code other than 1 or 2, paper 842 wide and 595 high gives
                // LANDSCAPE.
                return p.getWidth() > p.getHeight() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT;
        }
    }

    public OrientationRequested getOrient(PrinterJob job) {
        switch (model.orientacion) {
            case 1:
                return OrientationRequested.LANDSCAPE;
            case 2:
                return OrientationRequested.PORTRAIT;
            default: {
                // The default page's width and height are compared as the job reports them for its
                // default orientation.
                PageFormat format = job.defaultPage();
                return format.getWidth() > format.getHeight() ?
                        OrientationRequested.LANDSCAPE :
                        OrientationRequested.PORTRAIT;
            }
        }
    }

}//c
