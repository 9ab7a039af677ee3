/*
 * Lists the installed print services into an editable printer box, then shows a PdfTemplate's
 * settings as a four-tab form: general, print, watched folder and ZPL. cargar copies a template
 * into the widgets and calls actualizar to enable the fields that depend on a checkbox or choice;
 * guardar parses and checks the widgets back into a template and throws IllegalArgumentException
 * with a localized message at the first bad field. OK runs guardar once on a throwaway template
 * and writes the real one only when that passes. getTemplateModel then returns the edited or new
 * template.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import juno.util.Convert;
import juno.util.Strings;

import zaldetra.components.commons.BaseDialog;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

/**
 * Form of a template. Without setTemplateModel it makes a new template on OK; with it, OK writes
 * the fields back to that same object.
 */
public class TemplateDialog extends BaseDialog {

    /**
     * Null until setTemplateModel or a successful OK; when set, OK writes into this object.
     */
    private PdfTemplate templateModel;

    public TemplateDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // A null flavor and attribute set list every print service; the names follow the empty
        // first item.
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            cmbImpresora.addItem(ps.getName());
        }
        // Fields start from the defaults of a fresh PdfTemplate.
        cargar(new PdfTemplate());
    }

    public void setTemplateModel(PdfTemplate templateModel) {
        Log.d("TemplateDialog.setTemplateModel: %s", templateModel);
        this.templateModel = templateModel;
        // The edit title replaces the new-template one set in initComponents.
        setTitle(Lang.get("TemplateDialog.editar"));
        cargar(templateModel);
    }

    public PdfTemplate getTemplateModel() {
        return templateModel;
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("TemplateDialog.title"));

        lblNombre = new JLabel(bundle.getString("TemplateDialog.lblNombre.text"));
        txtNombre = new JTextField(24);
        lblRutaSalida = new JLabel(bundle.getString("TemplateDialog.lblRutaSalida.text"));
        txtRutaSalida = new JTextField(24);
        btnRutaSalida = new javax.swing.JButton("...");
        btnRutaSalida.addActionListener(evt -> elegirCarpeta(txtRutaSalida));
        chkAbrirAlImprimir = new javax.swing.JCheckBox(bundle.getString("TemplateDialog.chkAbrirAlImprimir.text"));
        chkEliminaAlSalir = new javax.swing.JCheckBox(bundle.getString("TemplateDialog.chkEliminaAlSalir.text"));

        lblImpresora = new JLabel(bundle.getString("TemplateDialog.lblImpresora.text"));
        // The empty first item allows no printer; editable so a printer not in the list can be
        // typed, and guardar reads the editor text rather than the selected item.
        cmbImpresora = new javax.swing.JComboBox<>(new String[]{""});
        cmbImpresora.setEditable(true);
        lblPaguinaInicio = new JLabel(bundle.getString("TemplateDialog.lblPaguinaInicio.text"));
        txtPaguinaInicio = new JTextField(6);
        lblPaguinaFin = new JLabel(bundle.getString("TemplateDialog.lblPaguinaFin.text"));
        txtPaguinaFin = new JTextField(6);
        lblCopias = new JLabel(bundle.getString("TemplateDialog.lblCopias.text"));
        txtCopias = new JTextField(6);
        lblOrientacion = new JLabel(bundle.getString("TemplateDialog.lblOrientacion.text"));
        // The item index is the PdfTemplate.ORIENTACION_* value.
        cmbOrientacion = new javax.swing.JComboBox<>(bundle.getString("TemplateDialog.cmbOrientacion.items").split("\\|"));
        chkNoImpBlanco = new javax.swing.JCheckBox(bundle.getString("TemplateDialog.chkNoImpBlanco.text"));
        // Each toggle re-runs actualizar so the dependent fields follow the box.
        chkNoImpBlanco.addActionListener(evt -> actualizar());
        lblNoImpBlancoRgb = new JLabel(bundle.getString("TemplateDialog.lblNoImpBlancoRgb.text"));
        btnNoImpBlancoRgb = new javax.swing.JButton(" ");
        // JColorChooser returns null on cancel, which keeps the old colour; the button's
        // background itself holds the colour guardar reads.
        btnNoImpBlancoRgb.addActionListener(evt -> {
            Color c = JColorChooser.showDialog(this, lblNoImpBlancoRgb.getText(), btnNoImpBlancoRgb.getBackground());
            if (c != null) {
                btnNoImpBlancoRgb.setBackground(c);
            }
        });
        lblNoImpBlancoPorc = new JLabel(bundle.getString("TemplateDialog.lblNoImpBlancoPorc.text"));
        txtNoImpBlancoPorc = new JTextField(6);
        chkUseCtrlMeasure = new javax.swing.JCheckBox(bundle.getString("TemplateDialog.chkUseCtrlMeasure.text"));
        chkUseCtrlMeasure.addActionListener(evt -> actualizar());
        lblImageableX = new JLabel(bundle.getString("TemplateDialog.lblImageableX.text"));
        txtImageableX = new JTextField(6);
        lblImageableY = new JLabel(bundle.getString("TemplateDialog.lblImageableY.text"));
        txtImageableY = new JTextField(6);

        lblPath = new JLabel(bundle.getString("TemplateDialog.lblPath.text"));
        txtPath = new JTextField(24);
        btnPath = new javax.swing.JButton("...");
        btnPath.addActionListener(evt -> elegirCarpeta(txtPath));
        lblLookFileExt = new JLabel(bundle.getString("TemplateDialog.lblLookFileExt.text"));
        txtLookFileExt = new JTextField(12);
        chkLookFileName = new javax.swing.JCheckBox(bundle.getString("TemplateDialog.chkLookFileName.text"));
        chkLookFileName.addActionListener(evt -> actualizar());
        txtLookFileName = new JTextField(12);
        chkUnzip = new javax.swing.JCheckBox(bundle.getString("TemplateDialog.chkUnzip.text"));
        lblPostAction = new JLabel(bundle.getString("TemplateDialog.lblPostAction.text"));
        // Index 0 renames to postChangeExt, 1 deletes (postProccesingFieAction).
        cmbPostAction = new javax.swing.JComboBox<>(bundle.getString("TemplateDialog.cmbPostAction.items").split("\\|"));
        cmbPostAction.addActionListener(evt -> actualizar());
        lblPostChangeExt = new JLabel(bundle.getString("TemplateDialog.lblPostChangeExt.text"));
        txtPostChangeExt = new JTextField(6);

        lblZplDensity = new JLabel(bundle.getString("TemplateDialog.lblZplDensity.text"));
        txtZplDensity = new JTextField(6);
        lblZplWidth = new JLabel(bundle.getString("TemplateDialog.lblZplWidth.text"));
        txtZplWidth = new JTextField(6);
        lblZplHeight = new JLabel(bundle.getString("TemplateDialog.lblZplHeight.text"));
        txtZplHeight = new JTextField(6);

        btnAceptar = new javax.swing.JButton(bundle.getString("TemplateDialog.btnAceptar.text"));
        btnAceptar.addActionListener(evt -> btnAceptarActionPerformed());
        btnCancelar = new javax.swing.JButton(bundle.getString("TemplateDialog.btnCancelar.text"));
        btnCancelar.addActionListener(evt -> dispose());

        // Rows are numbered from 0 within each panel; a null label lets the field span both
        // columns.
        JPanel general = new JPanel(new GridBagLayout());
        fila(general, 0, lblNombre, txtNombre);
        fila(general, 1, lblRutaSalida, conBoton(txtRutaSalida, btnRutaSalida));
        fila(general, 2, null, chkAbrirAlImprimir);
        fila(general, 3, null, chkEliminaAlSalir);

        JPanel print = new JPanel(new GridBagLayout());
        fila(print, 0, lblImpresora, cmbImpresora);
        fila(print, 1, lblPaguinaInicio, txtPaguinaInicio);
        fila(print, 2, lblPaguinaFin, txtPaguinaFin);
        fila(print, 3, lblCopias, txtCopias);
        fila(print, 4, lblOrientacion, cmbOrientacion);
        fila(print, 5, null, chkNoImpBlanco);
        fila(print, 6, lblNoImpBlancoRgb, btnNoImpBlancoRgb);
        fila(print, 7, lblNoImpBlancoPorc, txtNoImpBlancoPorc);
        fila(print, 8, null, chkUseCtrlMeasure);
        fila(print, 9, lblImageableX, txtImageableX);
        fila(print, 10, lblImageableY, txtImageableY);

        JPanel watch = new JPanel(new GridBagLayout());
        fila(watch, 0, lblPath, conBoton(txtPath, btnPath));
        fila(watch, 1, lblLookFileExt, txtLookFileExt);
        fila(watch, 2, chkLookFileName, txtLookFileName);
        fila(watch, 3, null, chkUnzip);
        fila(watch, 4, lblPostAction, cmbPostAction);
        fila(watch, 5, lblPostChangeExt, txtPostChangeExt);

        JPanel zpl = new JPanel(new GridBagLayout());
        fila(zpl, 0, lblZplDensity, txtZplDensity);
        fila(zpl, 1, lblZplWidth, txtZplWidth);
        fila(zpl, 2, lblZplHeight, txtZplHeight);

        // Each form is wrapped by arriba so it stays at the top of its tab.
        tabPane = new javax.swing.JTabbedPane();
        tabPane.addTab(bundle.getString("TemplateDialog.tabGeneral"), arriba(general));
        tabPane.addTab(bundle.getString("TemplateDialog.tabPrint"), arriba(print));
        tabPane.addTab(bundle.getString("TemplateDialog.tabWatch"), arriba(watch));
        tabPane.addTab(bundle.getString("TemplateDialog.tabZpl"), arriba(zpl));

        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botones.add(btnAceptar);
        botones.add(btnCancelar);
        getContentPane().add(tabPane, BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnAceptar);
        // Sizes the dialog to its contents, the tabbed pane taking the size of its largest tab.
        pack();
    }

    /** One row of a two-column GridBag form; without a label the field takes both columns. */
    static void fila(JPanel panel, int y, Component label, Component campo) {
        // A new constraints object per call; the label is added before gridx and weightx are set,
        // so it takes the first free column of row y and weight 0, because GridBagLayout copies
        // the constraints on add.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.insets = new Insets(3, 6, 3, 6);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) {
            panel.add(label, c);
            c.gridx = 1;
        } else {
            // Without a label the field starts at column 0 and spans both columns.
            c.gridwidth = 2;
        }
        // Only the field column takes extra width.
        c.weightx = 1;
        // Text fields, panels and combo boxes stretch; checkboxes and buttons keep their preferred
        // size.
        c.fill = campo instanceof JTextField || campo instanceof JPanel || campo instanceof javax.swing.JComboBox
                ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        panel.add(campo, c);
    }

    static JPanel conBoton(JTextField txt, javax.swing.JButton btn) {
        // The text field takes the width; the button keeps its own on the right, 4 pixels apart.
        JPanel p = new JPanel(new BorderLayout(4, 0));
        p.add(txt, BorderLayout.CENTER);
        p.add(btn, BorderLayout.EAST);
        return p;
    }

    private static JPanel arriba(JPanel form) {
        JPanel p = new JPanel(new BorderLayout());
        // In NORTH the form keeps its preferred height and spare space stays below it.
        p.add(form, BorderLayout.NORTH);
        return p;
    }

    private void elegirCarpeta(JTextField txt) {
        // The chooser starts from the field's current text; the field changes only when a folder
        // is approved.
        JFileChooser chooser = FileManager.newChooser(txt.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            txt.setText(chooser.getSelectedFile().getPath());
        }
    }

    /** Fields that only matter when their checkbox or choice is on. */
    private void actualizar() {
        // The colour and percentage apply only with the no-blank box on; imageable X and Y are
        // editable only while control measure is off; the new extension only for action 0, rename.
        btnNoImpBlancoRgb.setEnabled(chkNoImpBlanco.isSelected());
        txtNoImpBlancoPorc.setEnabled(chkNoImpBlanco.isSelected());
        txtImageableX.setEnabled(!chkUseCtrlMeasure.isSelected());
        txtImageableY.setEnabled(!chkUseCtrlMeasure.isSelected());
        txtLookFileName.setEnabled(chkLookFileName.isSelected());
        txtPostChangeExt.setEnabled(cmbPostAction.getSelectedIndex() == 0);
    }

    private void cargar(PdfTemplate t) {
        txtNombre.setText(Convert.toString(t.nombre));
        txtRutaSalida.setText(Convert.toString(t.rutaSalida));
        chkAbrirAlImprimir.setSelected(t.abrirAlImprimir);
        chkEliminaAlSalir.setSelected(t.eliminaAlSalir);
        cmbImpresora.setSelectedItem(Convert.toString(t.impresora));
        txtPaguinaInicio.setText(String.valueOf(t.paguinaInicio));
        txtPaguinaFin.setText(String.valueOf(t.paguinaFin));
        txtCopias.setText(String.valueOf(t.copias));
        // orientacion and postProccesingFieAction must be valid item indexes;
        // JComboBox.setSelectedIndex throws IllegalArgumentException for others.
        cmbOrientacion.setSelectedIndex(t.orientacion);
        chkNoImpBlanco.setSelected(t.noImpBlanco);
        // The true keeps the alpha byte of the stored ARGB value.
        btnNoImpBlancoRgb.setBackground(new Color(t.noImpBlancoRgb, true));
        txtNoImpBlancoPorc.setText(String.valueOf(t.noImpBlancoPorc));
        chkUseCtrlMeasure.setSelected(t.isUseCtrlMeasure);
        txtImageableX.setText(String.valueOf(t.imageableX));
        txtImageableY.setText(String.valueOf(t.imageableY));
        txtPath.setText(Convert.toString(t.path));
        txtLookFileExt.setText(Convert.toString(t.lookFileExt));
        chkLookFileName.setSelected(t.isLookFileName);
        txtLookFileName.setText(Convert.toString(t.lookFileName));
        chkUnzip.setSelected(t.isUnzip);
        cmbPostAction.setSelectedIndex(t.postProccesingFieAction);
        txtPostChangeExt.setText(Convert.toString(t.postChangeExt));
        txtZplDensity.setText(String.valueOf(t.zpl.density));
        txtZplWidth.setText(String.valueOf(t.zpl.width));
        txtZplHeight.setText(String.valueOf(t.zpl.height));
        // Needed because setSelected on a checkbox fires no action event, so the listeners that
        // call actualizar do not run while loading.
        actualizar();
    }

    /** Writes the form to t; an invalid field throws IllegalArgumentException with the message to show. */
    private void guardar(PdfTemplate t) {
        // Fields are checked and written in form order and the first bad one throws, so on failure
        // t already holds the fields before it and keeps its old values after.
        t.nombre = requerido(txtNombre, lblNombre);
        t.rutaSalida = requerido(txtRutaSalida, lblRutaSalida);
        t.abrirAlImprimir = chkAbrirAlImprimir.isSelected();
        t.eliminaAlSalir = chkEliminaAlSalir.isSelected();
        // Reads the editor so a typed but uncommitted name counts; blank means no printer, stored
        // as null.
        String impresora = cmbImpresora.getEditor().getItem().toString().trim();
        t.impresora = impresora.isEmpty() ? null : impresora;
        t.paguinaInicio = entero(txtPaguinaInicio, lblPaguinaInicio, 1, 99999);
        t.paguinaFin = entero(txtPaguinaFin, lblPaguinaFin, 0, 99999);
        // An end of 0 means up to the last page and skips this check: start 5 with end 3 fails,
        // start 5 with end 0 passes.
        if (t.paguinaFin > 0 && t.paguinaFin < t.paguinaInicio) {
            throw new IllegalArgumentException(Lang.get("TemplateDialog.rango"));
        }
        // Copies 1..999 and percentage 1..100 are integers; the imageable offsets are decimals
        // 0..100.
        t.copias = entero(txtCopias, lblCopias, 1, 999);
        t.orientacion = cmbOrientacion.getSelectedIndex();
        t.noImpBlanco = chkNoImpBlanco.isSelected();
        // getRGB includes alpha, matching how cargar rebuilds the colour with alpha on.
        t.noImpBlancoRgb = btnNoImpBlancoRgb.getBackground().getRGB();
        t.noImpBlancoPorc = entero(txtNoImpBlancoPorc, lblNoImpBlancoPorc, 1, 100);
        t.isUseCtrlMeasure = chkUseCtrlMeasure.isSelected();
        t.imageableX = decimal(txtImageableX, lblImageableX, 0, 100);
        t.imageableY = decimal(txtImageableY, lblImageableY, 0, 100);
        // A blank folder is stored as null; the other texts are trimmed and kept even when empty.
        t.path = Strings.isBlank(txtPath.getText()) ? null : txtPath.getText().trim();
        t.lookFileExt = txtLookFileExt.getText().trim();
        t.isLookFileName = chkLookFileName.isSelected();
        t.lookFileName = txtLookFileName.getText().trim();
        t.isUnzip = chkUnzip.isSelected();
        t.postProccesingFieAction = cmbPostAction.getSelectedIndex();
        t.postChangeExt = txtPostChangeExt.getText().trim();
        // ZPL density is an integer 1..48; width and height are decimals 0.1..50.
        t.zpl.density = entero(txtZplDensity, lblZplDensity, 1, 48);
        t.zpl.width = decimal(txtZplWidth, lblZplWidth, 0.1f, 50);
        t.zpl.height = decimal(txtZplHeight, lblZplHeight, 0.1f, 50);
    }

    private static String requerido(JTextField txt, JLabel lbl) {
        // When Strings.isBlank holds, throws with the label's name; otherwise returns the trimmed
        // text.
        if (Strings.isBlank(txt.getText())) {
            throw new IllegalArgumentException(Lang.get("TemplateDialog.requerido", nombre(lbl)));
        }
        return txt.getText().trim();
    }

    private static int entero(JTextField txt, JLabel lbl, int min, int max) {
        // Parsed with Integer.parseInt, so "2.5" is rejected; the value passes through float,
        // which holds every integer in these ranges exactly.
        return (int) decimal(txt, lbl, min, max, true);
    }

    private static float decimal(JTextField txt, JLabel lbl, float min, float max) {
        return decimal(txt, lbl, min, max, false);
    }

    private static float decimal(JTextField txt, JLabel lbl, float min, float max, boolean entero) {
        try {
            String s = txt.getText().trim();
            // Float.parseFloat ignores the locale: "2.5" parses and "2,5" does not; NaN fails both
            // bounds and is rejected.
            float v = entero ? Integer.parseInt(s) : Float.parseFloat(s);
            // Both bounds are inclusive.
            if (v >= min && v <= max) {
                return v;
            }
        } catch (NumberFormatException e) {
            // the message below
        }
        // A parse error and an out-of-range value both reach this message; integer ranges read "1
        // - 999", decimal ones use float text such as "0.1 - 50.0".
        String rango = entero ? (int) min + " - " + (int) max : min + " - " + max;
        throw new IllegalArgumentException(Lang.get("TemplateDialog.numero", nombre(lbl), rango));
    }

    private static String nombre(JLabel lbl) {
        // Drops one trailing colon, so a label "Copies:" names the field "Copies".
        return lbl.getText().replaceAll(":$", "");
    }

    private void btnAceptarActionPerformed() {
        try {
            // A scratch template first, so an invalid field leaves the edited model untouched.
            guardar(new PdfTemplate());
            // Editing writes into the caller's object, so every holder of it sees the changes;
            // otherwise a new template is made and returned by getTemplateModel.
            PdfTemplate t = templateModel != null ? templateModel : new PdfTemplate();
            guardar(t);
            templateModel = t;
            Log.d("TemplateDialog.aceptar: %s", t);
            accept();
        } catch (IllegalArgumentException e) {
            // Shows the message under the dialog title and keeps the dialog open for correction.
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    // Variables declaration
    javax.swing.JButton btnAceptar;
    javax.swing.JButton btnCancelar;
    javax.swing.JButton btnNoImpBlancoRgb;
    javax.swing.JButton btnPath;
    javax.swing.JButton btnRutaSalida;
    javax.swing.JCheckBox chkAbrirAlImprimir;
    javax.swing.JCheckBox chkEliminaAlSalir;
    javax.swing.JCheckBox chkLookFileName;
    javax.swing.JCheckBox chkNoImpBlanco;
    javax.swing.JCheckBox chkUnzip;
    javax.swing.JCheckBox chkUseCtrlMeasure;
    javax.swing.JComboBox<String> cmbImpresora;
    javax.swing.JComboBox<String> cmbOrientacion;
    javax.swing.JComboBox<String> cmbPostAction;
    private JLabel lblCopias;
    private JLabel lblImageableX;
    private JLabel lblImageableY;
    private JLabel lblImpresora;
    private JLabel lblLookFileExt;
    private JLabel lblNoImpBlancoPorc;
    private JLabel lblNoImpBlancoRgb;
    private JLabel lblNombre;
    private JLabel lblOrientacion;
    private JLabel lblPaguinaFin;
    private JLabel lblPaguinaInicio;
    private JLabel lblPath;
    private JLabel lblPostAction;
    private JLabel lblPostChangeExt;
    private JLabel lblRutaSalida;
    private JLabel lblZplDensity;
    private JLabel lblZplHeight;
    private JLabel lblZplWidth;
    private javax.swing.JTabbedPane tabPane;
    JTextField txtCopias;
    JTextField txtImageableX;
    JTextField txtImageableY;
    JTextField txtLookFileExt;
    JTextField txtLookFileName;
    JTextField txtNoImpBlancoPorc;
    JTextField txtNombre;
    JTextField txtPaguinaFin;
    JTextField txtPaguinaInicio;
    JTextField txtPath;
    JTextField txtPostChangeExt;
    JTextField txtRutaSalida;
    JTextField txtZplDensity;
    JTextField txtZplHeight;
    JTextField txtZplWidth;
    // End of variables declaration
}
