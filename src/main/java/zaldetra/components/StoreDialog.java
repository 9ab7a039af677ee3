// A stand-in for the vendor's store: billing is not rebuilt, the dialog sends the user to the store page.
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;

import zaldetra.components.commons.BaseDialog;
import zaldetra.config.AppConfigs;
import zaldetra.utils.Sys;

/**
 * Buy consumables: accepted when the user went to the store.
 */
public class StoreDialog extends BaseDialog {

    public StoreDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        lblMensaje = new javax.swing.JLabel(bundle.getString("StoreDialog.lblMensaje.text"));
        btnTienda = new javax.swing.JButton(bundle.getString("StoreDialog.btnTienda.text"));
        btnCerrar = new javax.swing.JButton(bundle.getString("StoreDialog.btnCerrar.text"));
        javax.swing.JPanel panelBotones = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));

        // Closing the window disposes it, like the close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("StoreDialog.title"));
        setResizable(false);
        // Only this button calls accept(), after Sys.openUrl opens AppConfigs.URL_PAY; the close
        // button and the window only dispose, so an accepted dialog means this button was pressed.
        btnTienda.addActionListener(evt -> {
            Sys.openUrl(AppConfigs.URL_PAY);
            accept();
        });
        btnCerrar.addActionListener(evt -> dispose());
        panelBotones.add(btnTienda);
        panelBotones.add(btnCerrar);

        // The message fills the centre and the buttons sit at the bottom right, inside a
        // 12/14/8/14 pixel empty border.
        javax.swing.JPanel root = new javax.swing.JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(12, 14, 8, 14));
        root.add(lblMensaje, BorderLayout.CENTER);
        root.add(panelBotones, BorderLayout.SOUTH);
        setContentPane(root);
    }

    private javax.swing.JButton btnCerrar;
    private javax.swing.JButton btnTienda;
    private javax.swing.JLabel lblMensaje;
}
