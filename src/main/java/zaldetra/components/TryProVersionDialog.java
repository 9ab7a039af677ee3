/*
 * Builds a fixed-size dialog with a bold title, a message and three buttons: try, buy and close.
 * Buy opens the payment URL and leaves the dialog open, while close disposes it without accepting.
 * Try disables itself and calls Demo.get().probar() on a background task through Utils.execute. On
 * success it calls accept on the Swing thread, so showDialog returns true. On failure it
 * re-enables the button and shows the error. initComponents does not pack; BaseDialog.showDialog
 * packs the dialog before showing it.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import zaldetra.components.commons.BaseDialog;
import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.storage.Demo;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;
import zaldetra.utils.Utils;

/**
 * Offers the trial of the pro version and its purchase; accepted when the portal started the trial.
 */
public class TryProVersionDialog extends BaseDialog {

    public TryProVersionDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        lblTitulo = new javax.swing.JLabel(bundle.getString("TryProVersionDialog.lblTitulo.text"));
        // The message goes through Lang.get with Demo.DIAS_PRUEBA as an argument, so the trial
        // length can be placed in the text; the other texts are read straight from the bundle.
        lblMensaje = new javax.swing.JLabel(Lang.get("TryProVersionDialog.lblMensaje.text", Demo.DIAS_PRUEBA));
        btnProbar = new javax.swing.JButton(bundle.getString("TryProVersionDialog.btnProbar.text"));
        btnComprar = new javax.swing.JButton(bundle.getString("TryProVersionDialog.btnComprar.text"));
        btnCerrar = new javax.swing.JButton(bundle.getString("TryProVersionDialog.btnCerrar.text"));
        javax.swing.JPanel panelBotones = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));

        // Closing from the title bar disposes without calling accept, so showDialog returns false,
        // just as with the close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("TryProVersionDialog.title"));
        setResizable(false);
        lblTitulo.setFont(new Font("Trebuchet MS", Font.BOLD, 18)); // NOI18N
        lblTitulo.setForeground(AppConfigs.PRO_COLOR);
        lblMensaje.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        btnProbar.addActionListener(evt -> btnProbarActionPerformed(evt));
        // The buy button only opens the payment URL and does not close or accept the dialog.
        btnComprar.addActionListener(evt -> Sys.openUrl(AppConfigs.URL_PAY));
        btnCerrar.addActionListener(evt -> dispose());
        panelBotones.add(btnProbar);
        panelBotones.add(btnComprar);
        panelBotones.add(btnCerrar);

        javax.swing.JPanel root = new javax.swing.JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(12, 14, 8, 14));
        root.add(lblTitulo, BorderLayout.NORTH);
        root.add(lblMensaje, BorderLayout.CENTER);
        root.add(panelBotones, BorderLayout.SOUTH);
        setContentPane(root);
    }

    /**
     * The portal is asked in another thread; the dialog closes accepted when the trial started.
     */
    private void btnProbarActionPerformed(java.awt.event.ActionEvent evt) {
        Log.d("TryProVersionDialog.btnProbar");
        // The button stays disabled while the request runs, so a second click cannot start a
        // second request; it is re-enabled only on failure, because on success the dialog is
        // disposed.
        btnProbar.setEnabled(false);
        Utils.execute(() -> {
            try {
                Demo.get().probar();
                // accept disposes the dialog, so it is posted to the Swing thread rather than run
                // on the background thread.
                SwingUtilities.invokeLater(this::accept);
            } catch (Exception e) {
                // Re-enabling the button and showing the error both touch Swing components, so
                // they run together on the event thread.
                SwingUtilities.invokeLater(() -> {
                    btnProbar.setEnabled(true);
                    SwingUtil.showError(this, e);
                });
            }
        });
    }

    javax.swing.JButton btnCerrar;
    javax.swing.JButton btnComprar;
    javax.swing.JButton btnProbar;
    private javax.swing.JLabel lblMensaje;
    private javax.swing.JLabel lblTitulo;
}
