/*
 * Edits one PdfImg's opacity as a whole percentage: setModel loads it into a 0 to 100 spinner, and
 * OK writes the value back into that same object as a 0 to 1 fraction before accepting.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;

import zaldetra.model.PdfImg;
import zaldetra.utils.Log;

/**
 * Edita como se pinta la imagen en la pagina: su opacidad, mostrada en porcentaje.
 */
public class PdfImgDialog extends zaldetra.components.commons.BaseDialog {

    /**
     * Must be set with setModel before OK is pressed; the OK handler writes into it.
     */
    private PdfImg model;

    public PdfImgDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void setModel(PdfImg img) {
        this.model = img;
        // Clamped, then scaled and rounded: 0.333 shows 33 and 1.4 shows 100.
        spnOpacidad.setValue(Math.round(Math.max(0f, Math.min(1f, img.opacity)) * 100));
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        panelForm = new javax.swing.JPanel(new GridLayout(0, 2, 8, 6));
        lblOpacidad = new javax.swing.JLabel(bundle.getString("PdfImgDialog.lblOpacidad.text"));
        // Starts at 100 and stays within 0..100, in steps of 5.
        spnOpacidad = new javax.swing.JSpinner(new SpinnerNumberModel(100, 0, 100, 5));
        panelBotones = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnAceptar = new javax.swing.JButton(bundle.getString("PdfImgDialog.btnAceptar.text"));
        btnCancelar = new javax.swing.JButton(bundle.getString("PdfImgDialog.btnCancelar.text"));

        setTitle(bundle.getString("PdfImgDialog.title"));
        panelForm.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        panelForm.add(lblOpacidad);
        panelForm.add(spnOpacidad);
        getContentPane().add(panelForm, BorderLayout.CENTER);

        btnAceptar.addActionListener(evt -> btnAceptarActionPerformed());
        // Cancel closes without touching the picture.
        btnCancelar.addActionListener(evt -> dispose());
        panelBotones.add(btnAceptar);
        panelBotones.add(btnCancelar);
        getContentPane().add(panelBotones, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnAceptar);
    }

    private void btnAceptarActionPerformed() {
        try {
            // commitEdit takes text still being typed, so it counts without leaving the field
            // first.
            spnOpacidad.commitEdit();
        } catch (ParseException e) {
            // el spinner vuelve a su ultimo valor valido
        }
        // A spinner value of 35 becomes 0.35.
        model.opacity = ((Number) spnOpacidad.getValue()).intValue() / 100f;
        Log.d("PdfImgDialog.btnAceptarActionPerformed: opacity=%s", model.opacity);
        accept();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel lblOpacidad;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelForm;
    private javax.swing.JSpinner spnOpacidad;
    // End of variables declaration
}
