/*
 * Dialog-driven printing of the cut pages. cutPages runs PdfDoc's cut and preselects the
 * template's printer when one is found. It seeds an attribute set with the full page range and the
 * saved orientation, then shows the print dialog with it. After confirmation it writes the chosen
 * orientation back to the template, builds the page format from the dialog's media printable area,
 * and prints. getPrefe and guardarPrefe share the codes 0 to 3, so a choice made in the dialog
 * comes back on the next print, and the document is closed in every outcome.
 */
package zaldetra.pdf;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

import org.apache.pdfbox.printing.PDFPrintable;

import zaldetra.components.commons.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Utils;

public class PdfPrintDoc2 extends PdfDoc {

    public PdfPrintDoc2(PdfTemplate model) throws Exception {
        super(model);
    }

    /**
     * @param job PrinterJob
     * @param aset attributes holding the media printable area
     * @return PageFormat
     */
    public PageFormat pageFormat(PrinterJob job, PrintRequestAttributeSet aset
    ) {
        // The Paper here supplies only the size; the imageable area comes from the
        // MediaPrintableArea attribute.
        PageFormat pf = job.getPageFormat(aset);
        Paper p = pf.getPaper();
        int pageOrientation = pf.getOrientation();
        double paperWidth = p.getWidth();
        double paperHeight = p.getHeight();
        PdfUtil.debug("PrintPdfDoc.pageFormat", p);
        Paper paper = new Paper();
        paper.setSize(paperWidth, paperHeight);

        MediaPrintableArea area = (MediaPrintableArea) aset.get(MediaPrintableArea.class);
        // Without a printable area from the dialog, the format for aset is kept as it is.
        if (area == null) return pf;
        // The millimetre values are only printed; the area is read again in inches for the
        // conversion.
        float[] printableArea = area.getPrintableArea(Size2DSyntax.MM);
        System.out.printf("media:x=%s,y=%s,w=%s,h=%s\n", printableArea[0], printableArea[1], printableArea[2], printableArea[3]);
        // inches to points
        printableArea = area.getPrintableArea(Size2DSyntax.INCH);
        for (int i = 0; i < printableArea.length; i++) {
            // Each value becomes points at 72 per inch, so 0.25 in becomes 18 and 8 in becomes
            // 576.
            printableArea[i] *= 72;
        }
        // MediaPrintableArea returns x, y, width and height, the same order setImageableArea
        // takes.
        paper.setImageableArea(printableArea[0], printableArea[1], printableArea[2], printableArea[3]);

        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(pageOrientation);
        return job.validatePage(pageFormat);
    }

    /**
     * Cuts the pages defined in the parameter and opens the print dialog.
     */
    @Override
    public boolean cutPages(List<PDPageView> pagesView) throws Exception {
        super.cutPages(pagesView);
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            System.out.println(job.getClass().getCanonicalName());

            // preselect the template's printer in the dialog
            PrintService service = Utils.findPrintService(model.impresora);
            // With no match, the dialog opens on the job's default service.
            if (service != null) job.setPrintService(service);

            PrintRequestAttributeSet aset = getPrefe(job);

            // printDialog(aset) updates aset with the user's choices; cancelling returns false,
            // and the finally block still closes the document.
            if (!job.printDialog(aset)) return false;

            // The template's orientation is updated only after the dialog is confirmed.
            guardarPrefe(aset);
            PageFormat pageFormat = pageFormat(job, aset);

            PdfUtil.debug("PrintPdfDoc.doInBackground", pageFormat);

            Book book = new Book();
            book.append(new PDFPrintable(pdfDoc), pageFormat, pdfDoc.getNumberOfPages());
            job.setPageable(book);
            // Passing aset applies the dialog's choices, such as the page range, to the job.
            job.print(aset);

            return true;
        } finally {
            // close runs on success, cancel or exception, so this document cannot be used after
            // cutPages.
            close();
        }
    }

    /**
     * Identity comparison works because OrientationRequested values are shared constants. A
     * missing attribute leaves orientacion unchanged.
     */
    public void guardarPrefe(PrintRequestAttributeSet aset) {
        Attribute orientation = aset.get(OrientationRequested.class);
        if (orientation != null) {
            if (orientation == OrientationRequested.PORTRAIT) {
                model.orientacion = 0;
            } else if (orientation == OrientationRequested.LANDSCAPE) {
                model.orientacion = 1;
            } else if (orientation == OrientationRequested.REVERSE_LANDSCAPE) {
                model.orientacion = 2;
            } else if (orientation == OrientationRequested.REVERSE_PORTRAIT) {
                model.orientacion = 3;
            }
        }
    }

    public PrintRequestAttributeSet getPrefe(PrinterJob job) {
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        // PageRanges rejects an upper bound below 1, so a document with zero pages throws
        // IllegalArgumentException here.
        aset.add(new PageRanges(1, pdfDoc.getNumberOfPages()));
        switch (model.orientacion) {
            case 0:
                aset.add(OrientationRequested.PORTRAIT);
                break;
            case 1:
                aset.add(OrientationRequested.LANDSCAPE);
                break;
            case 2:
                aset.add(OrientationRequested.REVERSE_LANDSCAPE);
                break;
            case 3:
                aset.add(OrientationRequested.REVERSE_PORTRAIT);
                break;
            // Any other code picks by the default page's shape; width 792 and height 612 gives
            // LANDSCAPE.
            default:
                PageFormat format = job.defaultPage();
                if (format.getWidth() > format.getHeight()) {
                    aset.add(OrientationRequested.LANDSCAPE);
                } else {
                    aset.add(OrientationRequested.PORTRAIT);
                }
        }
        return aset;
    }


}//c
