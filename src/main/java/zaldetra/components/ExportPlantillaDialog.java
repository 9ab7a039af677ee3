/*
 * Lists the stored templates, read once when the dialog is made, with one ticked checkbox for
 * each, plus a target path that starts as layouts.json in the user's home. The ... button opens a
 * save chooser filtered to JSON. Accept collects the ticked templates by index, warns when none is
 * ticked or the path is blank, then writes the chosen list with JsonMapper and accepts the dialog.
 * A failed write shows the error and leaves the dialog open.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.util.Strings;

import zaldetra.components.commons.BaseDialog;
import zaldetra.db.JsonMapper;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;

/**
 * Writes the checked stored templates to a file in the layouts.json format.
 */
public class ExportPlantillaDialog extends BaseDialog {

    /**
     * Field initialisers run before the constructor body, so the list is ready when initComponents
     * builds the checkboxes; templates stored later appear only in a new dialog.
     */
    private final List<PdfTemplate> plantillas = PdfTemplate.read();

    public ExportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("ExportPlantillaDialog.title"));
        // One checkbox per stored template, in the same order as plantillas, all checked.
        panelPlantillas = new JPanel(new GridLayout(0, 1));
        for (PdfTemplate t : plantillas) {
            panelPlantillas.add(new JCheckBox(t.toString(), true));
        }
        JPanel arriba = new JPanel(new BorderLayout());
        arriba.add(panelPlantillas, BorderLayout.NORTH);
        javax.swing.JScrollPane scroll = new javax.swing.JScrollPane(arriba);
        scroll.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("ExportPlantillaDialog.panelPlantillas.text")));
        scroll.setPreferredSize(new java.awt.Dimension(360, 200));
        lblArchivo = new javax.swing.JLabel(bundle.getString("ExportPlantillaDialog.lblArchivo.text"));
        txtArchivo = new javax.swing.JTextField(FileManager.path(FileManager.USER_HOME, "layouts.json"), 30);
        btnArchivo = new javax.swing.JButton("...");
        // The chooser starts at the current path so a path already typed is kept.
        btnArchivo.addActionListener(evt -> {
            JFileChooser chooser = FileManager.newChooser(FileManager.USER_HOME);
            chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
            chooser.setSelectedFile(new File(txtArchivo.getText()));
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                // Adds .json only when the chosen name has no extension: "etiquetas" becomes
                // "etiquetas.json", while "out.txt" is kept as it is.
                txtArchivo.setText(FileManager.ext(f).isEmpty() ? f.getPath() + ".json" : f.getPath());
            }
        });
        btnAceptar = new javax.swing.JButton(bundle.getString("ExportPlantillaDialog.btnAceptar.text"));
        btnAceptar.addActionListener(evt -> btnAceptarActionPerformed());
        btnCancelar = new javax.swing.JButton(bundle.getString("ExportPlantillaDialog.btnCancelar.text"));
        btnCancelar.addActionListener(evt -> dispose());

        JPanel form = new JPanel(new GridBagLayout());
        // Row 0 holds the label and, beside it, the path field with its ... button.
        TemplateDialog.fila(form, 0, lblArchivo, TemplateDialog.conBoton(txtArchivo, btnArchivo));
        JPanel sur = new JPanel(new BorderLayout());
        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botones.add(btnAceptar);
        botones.add(btnCancelar);
        sur.add(form, BorderLayout.NORTH);
        sur.add(botones, BorderLayout.SOUTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(sur, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnAceptar);
        pack();
    }

    private void btnAceptarActionPerformed() {
        List<PdfTemplate> elegidas = new ArrayList<>();
        for (int i = 0; i < plantillas.size(); i++) {
            // Relies on checkbox i matching template i, so panelPlantillas must hold only these
            // checkboxes in list order.
            if (((JCheckBox) panelPlantillas.getComponent(i)).isSelected()) {
                elegidas.add(plantillas.get(i));
            }
        }
        // An empty selection is checked first, so with nothing ticked and a blank path only the
        // "ninguna" warning appears.
        String mensaje = elegidas.isEmpty() ? "ExportPlantillaDialog.ninguna"
                : Strings.isBlank(txtArchivo.getText()) ? "ExportPlantillaDialog.sinArchivo" : null;
        if (mensaje != null) {
            JOptionPane.showMessageDialog(this, Lang.get(mensaje), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            File file = new File(txtArchivo.getText().trim());
            Log.d("ExportPlantillaDialog.exportar: %s %s", elegidas.size(), file);
            JsonMapper.getInstance().writeObject(file, elegidas);
            // The dialog is accepted only after writeObject returns without throwing.
            accept();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    // Variables declaration
    javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnArchivo;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel lblArchivo;
    javax.swing.JPanel panelPlantillas;
    javax.swing.JTextField txtArchivo;
    // End of variables declaration
}
