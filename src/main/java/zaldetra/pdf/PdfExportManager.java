/*
 * Adds a document-open JavaScript action to the cut PDF, carrying the template's printer name,
 * then saves it and may open it. The script is read from the classpath and its placeholder is
 * replaced before being attached.
 */
package zaldetra.pdf;

import java.io.InputStream;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Convert;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;

import zaldetra.components.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;

public class PdfExportManager extends PdfManager  {

	public PdfExportManager(PdfTemplate model) throws Exception {
		super(model);
		
	}
	
	@Override
	public boolean cutPages(List<PDPageView> pagesView) throws Exception {
		super.cutPages(pagesView);
		if(Log.isDebug()) {
			Log.d("PdfExportManager.cutPages:");
		}
		// Set after super.cutPages, which may throw for the usage limit, so the action is only
		// attached to a fully built document.
		document.getDocumentCatalog().setOpenAction(createJavaScriptAction()); 
		return true;
	}
	
	public boolean cutPagesAndSave(List<PDPageView> pagesView) throws Exception {
		if(!cutPages(pagesView)) {
			return false;
		}
		saveAndOpen(model.abrirAlImprimir);
		return true;
	}
	
	public PDActionJavaScript createJavaScriptAction() throws Exception {
		String js = loadScript("zaldetra/js/adobe.js").replace("$printerName", Convert.toString(model.impresora));
        return new PDActionJavaScript(js);
    }
	
	/**
	 * Loaded through the system class loader; a missing resource yields an empty script instead of
	 * an error.
	 */
	public static String loadScript(String path) throws Exception {
		InputStream js = ClassLoader.getSystemResourceAsStream(path);
		String script = js == null ? "" : IOUtils.readString(js);
		Log.d("%s:\n%s\n", path, script);
		return script;
	}

	
	
}
