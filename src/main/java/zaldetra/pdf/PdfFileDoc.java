/*
 * Produces the cut PDF as a file rather than sending it to a printer. cutPages runs PdfDoc's cut,
 * then stores a JavaScript open action built from a classpath script in which the template's
 * printer name is filled in. cutPagesAndSave adds the save step.
 */
package zaldetra.pdf;

import java.io.InputStream;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Convert;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;

import zaldetra.components.commons.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;

public class PdfFileDoc extends PdfDoc {

    public PdfFileDoc(PdfTemplate model) throws Exception {
        super(model);
    }

    /**
     * Cuts the pages defined in the parameter and sets the print script as the document's open action.
     */
    @Override
    public boolean cutPages(List<PDPageView> pagesView) throws Exception {
        super.cutPages(pagesView);
        if (Log.isDebug()) Log.d("FilePdfDoc.cutPages:");
        // The action is set on pdfDoc's catalog, so the save that follows in cutPagesAndSave
        // writes it into the file.
        pdfDoc.getDocumentCatalog().setOpenAction(js());
        return true;
    }

    public boolean cutPagesAndSave(List<PDPageView> pagesView) throws Exception {
        if (!cutPages(pagesView)) return false;
        save(true);
        return true;
    }

    public PDActionJavaScript js() throws Exception {
        // String.replace substitutes every occurrence of the placeholder; a null printer name is
        // passed through Convert.toString first.
        String js = script("zaldetra/js/adobe.js").replace("$printerName", Convert.toString(model.impresora));
        return new PDActionJavaScript(js);
    }

    public static String script(String path) throws Exception {
        String script;
        // The system class loader is used, so a missing resource yields an empty script instead of
        // an exception.
        InputStream js = ClassLoader.getSystemResourceAsStream(path);
        script = js == null ? "" : IOUtils.readString(js);
        Log.d("%s:\n%s\n", path, script);
        return script;
    }

}//class
