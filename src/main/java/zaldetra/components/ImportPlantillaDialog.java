/*
 * Adds the templates in a JSON file to the stored ones. importar is static and is also used by
 * ImportPlantillaWebDialog: it parses the text, checks each entry, reads the stored list, appends
 * and writes the whole list back. The dialog takes a path, typed or picked with an open chooser
 * filtered to JSON, checks that it names a regular file, reads it as UTF-8 and passes it to
 * importar. Any IOException is shown and the dialog stays open; success accepts it.
 */
package zaldetra.components;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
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
 * Adds the templates of a file in the layouts.json format to the stored ones.
 */
public class ImportPlantillaDialog extends BaseDialog {

    public ImportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Adds the templates in json (a JSON array of templates, each with a name) to the stored ones.
     * Anything else throws IOException with the message to show, and the stored list is unchanged.
     */
    public static List<PdfTemplate> importar(String json) throws IOException {
        List<PdfTemplate> nuevas = null;
        try {
            // The TypeReference subclass keeps the element type, so Jackson builds PdfTemplate
            // objects rather than maps.
            nuevas = JsonMapper.getInstance().readValue(json, new TypeReference<List<PdfTemplate>>() {});
        } catch (JsonProcessingException e) {
            // Parse errors are only logged; nuevas stays null and falls into the same invalid-file
            // message as an empty array.
            Log.d("ImportPlantillaDialog.importar: %s", e.getMessage());
        }
        // One bad entry rejects the whole file: [{"nombre":"A"}, null] imports nothing, and the
        // stored list is not touched.
        if (nuevas == null || nuevas.isEmpty() || nuevas.stream().anyMatch(t -> t == null || Strings.isBlank(t.nombre))) {
            throw new IOException(Lang.get("ImportPlantillaDialog.invalido"));
        }
        List<PdfTemplate> plantillas = PdfTemplate.read();
        // Names are not compared, so importing the same file twice stores each of its templates
        // twice.
        plantillas.addAll(nuevas);
        PdfTemplate.write(plantillas);
        Log.d("ImportPlantillaDialog.importar: %s", nuevas.size());
        return nuevas;
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("ImportPlantillaDialog.title"));
        lblArchivo = new javax.swing.JLabel(bundle.getString("ImportPlantillaDialog.lblArchivo.text"));
        txtArchivo = new javax.swing.JTextField(30);
        btnArchivo = new javax.swing.JButton("...");
        btnArchivo.addActionListener(evt -> {
            JFileChooser chooser = FileManager.newChooser(FileManager.USER_HOME);
            chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                txtArchivo.setText(chooser.getSelectedFile().getPath());
            }
        });
        btnAceptar = new javax.swing.JButton(bundle.getString("ImportPlantillaDialog.btnAceptar.text"));
        btnAceptar.addActionListener(evt -> btnAceptarActionPerformed());
        btnCancelar = new javax.swing.JButton(bundle.getString("ImportPlantillaDialog.btnCancelar.text"));
        btnCancelar.addActionListener(evt -> dispose());

        JPanel form = new JPanel(new GridBagLayout());
        TemplateDialog.fila(form, 0, lblArchivo, TemplateDialog.conBoton(txtArchivo, btnArchivo));
        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botones.add(btnAceptar);
        botones.add(btnCancelar);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnAceptar);
        pack();
    }

    private void btnAceptarActionPerformed() {
        try {
            File file = new File(txtArchivo.getText().trim());
            // isFile is false for a missing path or a folder, and a blank field gives an empty
            // path that fails here too.
            if (!file.isFile()) {
                throw new IOException(Lang.get("ImportPlantillaDialog.noArchivo", file.getPath()));
            }
            // The whole file is read into memory and decoded as UTF-8 before parsing.
            importar(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            accept();
        } catch (IOException e) {
            SwingUtil.showError(this, e);
        }
    }

    // Variables declaration
    javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnArchivo;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel lblArchivo;
    javax.swing.JTextField txtArchivo;
    // End of variables declaration
}
