/*
 * Runs one cut job on a template, as chosen by the stored preference accion. Code 1 exports with
 * PdfFileDoc and code 0 prints with PdfPrintDoc, each opened in try-with-resources so it is closed
 * afterwards. A false result becomes an exception with a localized "not printed" message, and
 * success returns a localized completion message.
 */
package zaldetra.pdf;

import zaldetra.components.commons.PDPanelView;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.storage.AppPref;
import zaldetra.utils.Log;

public class PrintRequest {

    public String procesarCorte(PdfTemplate model, PDPanelView p
    ) throws Exception {
        Log.d("PrintRequest.procesarCorte()");
        AppPref pref = AppPref.get();
        if (pref.accion == 1) {
            if (!exportar(model, p)) {
                throw new Exception(Lang.get("no_fue_impreso"));
            }
            return Lang.get("corte_terminado");
        }
        if (pref.accion == 0) {
            if (!imprimir(model, p)) {
                throw new Exception(Lang.get("no_fue_impreso"));
            }
            return Lang.get("imp_terminada");
        }
        // Any accion value other than 0 or 1 is rejected.
        throw new Exception("No action selected for this file");
    }

    /*
     * Cuts the pages and saves them to a pdf file.
     */
    boolean exportar(PdfTemplate model, PDPanelView p
    ) throws Exception {
        Log.d("PrintRequest.exportar()");
        // A null template or one with no cuts fails before any document is opened.
        if (model == null || model.cuts.isEmpty()) throw new Exception(Lang.get("no_hay_capas"));
        // try-with-resources closes the document even when cutting or saving throws.
        try (PdfFileDoc doc = new PdfFileDoc(model)) {
            return doc.cutPagesAndSave(p.pages());
        }
    }

    /*
     * Cuts the pages and sends them to the printer.
     */
    boolean imprimir(PdfTemplate model, PDPanelView p
    ) throws Exception {
        Log.d("PrintRequest.imprimir()");
        if (model == null || model.cuts.isEmpty()) throw new Exception(Lang.get("no_hay_capas"));
        try (PdfPrintDoc doc = new PdfPrintDoc(model)) {
            // A cancelled print dialog in PdfPrintDoc returns false, which procesarCorte turns
            // into the not-printed exception.
            return doc.cutPagesAndSave(p.pages());
        }
    }

}//c
