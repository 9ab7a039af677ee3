/*
 * Edits the name, position and size, in PDF points, of a PDNodeView. setModel copies the node's
 * values into the fields, formatted with at most two decimals. Accept parses the four numbers
 * through number, which takes a comma or a dot as the decimal mark, then requires a positive size
 * and a non-blank name. Only then are all five values written back and the dialog accepted; on any
 * error the message appears in the red label and the dialog stays open.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;

import juno.util.Strings;

import zaldetra.lang.Lang;
import zaldetra.utils.Log;

/**
 * Edita el nombre, la posicion y el tamaño (puntos PDF) de un corte o una imagen.
 */
public class NodeDialog extends zaldetra.components.commons.BaseDialog {

    /**
     * US symbols keep the decimal mark a dot with no grouping, so 10.5 shows as "10.5" and 72.0 as
     * "72".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Set by setModel; btnAceptarActionPerformed writes into it, so setModel must be called before
     * the dialog can be accepted.
     */
    private PDNodeView model;

    public NodeDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void setModel(PDNodeView node) {
        this.model = node;
        txtNombre.setText(node.name);
        txtX.setText(FORMAT.format(node.x));
        txtY.setText(FORMAT.format(node.y));
        txtAncho.setText(FORMAT.format(node.width));
        txtAlto.setText(FORMAT.format(node.height));
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        panelForm = new javax.swing.JPanel(new GridLayout(0, 2, 8, 6));
        lblNombre = new javax.swing.JLabel(bundle.getString("NodeDialog.lblNombre.text"));
        txtNombre = new javax.swing.JTextField(14);
        lblX = new javax.swing.JLabel(bundle.getString("NodeDialog.lblX.text"));
        txtX = new javax.swing.JTextField();
        lblY = new javax.swing.JLabel(bundle.getString("NodeDialog.lblY.text"));
        txtY = new javax.swing.JTextField();
        lblAncho = new javax.swing.JLabel(bundle.getString("NodeDialog.lblAncho.text"));
        txtAncho = new javax.swing.JTextField();
        lblAlto = new javax.swing.JLabel(bundle.getString("NodeDialog.lblAlto.text"));
        txtAlto = new javax.swing.JTextField();
        // A single space gives the label a line of height, so the layout does not jump when an
        // error first appears.
        lblError = new javax.swing.JLabel(" ");
        panelBotones = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnAceptar = new javax.swing.JButton(bundle.getString("NodeDialog.btnAceptar.text"));
        btnCancelar = new javax.swing.JButton(bundle.getString("NodeDialog.btnCancelar.text"));

        setTitle(bundle.getString("NodeDialog.title"));
        panelForm.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        panelForm.add(lblNombre);
        panelForm.add(txtNombre);
        panelForm.add(lblX);
        panelForm.add(txtX);
        panelForm.add(lblY);
        panelForm.add(txtY);
        panelForm.add(lblAncho);
        panelForm.add(txtAncho);
        panelForm.add(lblAlto);
        panelForm.add(txtAlto);
        getContentPane().add(panelForm, BorderLayout.NORTH);

        lblError.setForeground(Color.RED);
        lblError.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        getContentPane().add(lblError, BorderLayout.CENTER);

        btnAceptar.addActionListener(evt -> btnAceptarActionPerformed());
        btnCancelar.addActionListener(evt -> dispose());
        panelBotones.add(btnAceptar);
        panelBotones.add(btnCancelar);
        getContentPane().add(panelBotones, BorderLayout.SOUTH);
        // Enter in any field triggers Accept.
        getRootPane().setDefaultButton(btnAceptar);
    }

    /**
     * El nodo solo cambia cuando todos los valores son validos; si no, se indica el campo erroneo.
     */
    private void btnAceptarActionPerformed() {
        String nombre = txtNombre.getText().trim();
        float x, y, ancho, alto;
        try {
            // Fields are parsed in form order, so the first bad one takes the focus and is the one
            // reported.
            x = number(txtX, lblX);
            y = number(txtY, lblY);
            ancho = number(txtAncho, lblAncho);
            alto = number(txtAlto, lblAlto);
            // Zero or negative width or height is refused, while negative x and y are allowed.
            if (ancho <= 0 || alto <= 0) {
                throw new IllegalArgumentException(Lang.get("NodeDialog.error.size"));
            }
            // The name is checked last, so number errors are reported before a blank name.
            if (Strings.isBlank(nombre)) {
                throw new IllegalArgumentException(Lang.get("NodeDialog.error.name"));
            }
        } catch (IllegalArgumentException e) {
            Log.d("NodeDialog.btnAceptarActionPerformed: %s", e.getMessage());
            lblError.setText(e.getMessage());
            // pack resizes the dialog to fit a message longer than the previous one.
            pack();
            return;
        }
        // Reached only when every check passed, so the node is never left half changed.
        model.name = nombre;
        model.x = x;
        model.y = y;
        model.width = ancho;
        model.height = alto;
        accept();
    }

    private static float number(javax.swing.JTextField txt, javax.swing.JLabel lbl) {
        try {
            // The comma swap makes "12,5" read as 12.5; parseFloat also accepts "NaN" and
            // "Infinity", which the isFinite check below rejects.
            float value = Float.parseFloat(txt.getText().trim().replace(',', '.'));
            if (Float.isFinite(value)) {
                return value;
            }
        } catch (NumberFormatException e) {
            // se informa abajo
        }
        // Focus moves to the bad field before the error is thrown.
        txt.requestFocus();
        throw new IllegalArgumentException(Lang.get("NodeDialog.error.number", lbl.getText()));
    }

    // Variables declaration - do not modify
    javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel lblAlto;
    private javax.swing.JLabel lblAncho;
    javax.swing.JLabel lblError;
    private javax.swing.JLabel lblNombre;
    private javax.swing.JLabel lblX;
    private javax.swing.JLabel lblY;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelForm;
    javax.swing.JTextField txtAlto;
    javax.swing.JTextField txtAncho;
    javax.swing.JTextField txtNombre;
    javax.swing.JTextField txtX;
    javax.swing.JTextField txtY;
    // End of variables declaration
}
