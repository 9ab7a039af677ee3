/*
 * Runs the action chosen in the app preferences: 1 exports the cut PDF, 0 prints it, and any other
 * value throws. A false result from either path becomes an exception with a localized message, so
 * callers only see a message string on success. Each manager is closed by try-with-resources,
 * which drops its temporary copy of the PDF.
 */
package zaldetra.pdf;

import zaldetra.components.PDPanelView;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.storage.AppPref;
import zaldetra.utils.Log;

public class PdfHandler {

	public String procesarCorte(PdfTemplate model, PDPanelView p) throws Exception {
		Log.d("PdfHandler.procesarCorte()");
		AppPref appPref = AppPref.get();
		if (appPref.accion == 1) {
			if (exportar(model, p)) {
				return Lang.get("corte_terminado");
			}
			throw new Exception(Lang.get("no_fue_impreso"));
		} else if (appPref.accion == 0) {
			if (imprimir(model, p)) {
				return Lang.get("imp_terminada");
			}
			throw new Exception(Lang.get("no_fue_impreso"));
		} else {
			throw new Exception("No action selected for this file");
		}
	}
	
	boolean exportar(PdfTemplate model, PDPanelView p) throws Exception {
		Log.d("PdfHandler.exportar()");
		// Checked before the manager is built, so an empty layout fails before the source PDF is
		// copied.
		if (model == null || model.cuts.isEmpty()) {
			throw new Exception(Lang.get("no_hay_capas"));
		}
		try (PdfExportManager doc = new PdfExportManager(model)) {
			return doc.cutPagesAndSave(p.pages());
		}
	}
	
	/**
	 * A false result here comes from the print dialog being cancelled and is reported as not
	 * printed.
	 */
	boolean imprimir(PdfTemplate model, PDPanelView p) throws Exception {
		Log.d("PdfHandler.imprimir()");
		if (model == null || model.cuts.isEmpty()) {
			throw new Exception(Lang.get("no_hay_capas"));
		}
		try (PdfPrintManager doc = new PdfPrintManager(model)) {
			return doc.cutPagesAndSave(p.pages());
		}
	}
	
}
