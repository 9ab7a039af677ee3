/*
 * A window saying that the licence activated on this computer has ended, showing its end date and
 * a link that opens the licence manager page. It is built hidden by the constructor;
 * showFrameIfNesesary decides whether to show it, only when a key is stored and AppPref reports it
 * no longer in force. The message is filled at that moment, so it reflects the current fecha_fin.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;

import juno.util.Dates;
import juno.util.Strings;

import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.utils.Log;
import zaldetra.utils.Sys;

/**
 * Says that the licence activated on this computer has ended.
 */
public class EffectiveDateFrame extends javax.swing.JFrame {

    public EffectiveDateFrame() {
        initComponents();
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        lblMensaje = new javax.swing.JLabel();
        lblAdministrar = new javax.swing.JLabel(bundle.getString("EffectiveDateFrame.lblAdministrar.text"));
        btnCerrar = new javax.swing.JButton(bundle.getString("EffectiveDateFrame.btnCerrar.text"));
        javax.swing.JPanel panelBotones = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));

        // Closing disposes only this frame, leaving the rest of the app running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("EffectiveDateFrame.title"));
        setResizable(false);
        lblMensaje.setForeground(AppConfigs.FREE_COLOR);
        lblMensaje.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        lblAdministrar.setForeground(new Color(0, 102, 204));
        lblAdministrar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The label acts as a link: pressing it opens URL_MANAGER_LICENSES.
        lblAdministrar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                Sys.openUrl(AppConfigs.URL_MANAGER_LICENSES);
            }
        });
        btnCerrar.addActionListener(evt -> dispose());
        panelBotones.add(btnCerrar);

        javax.swing.JPanel root = new javax.swing.JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(12, 14, 8, 14));
        root.add(lblMensaje, BorderLayout.NORTH);
        root.add(lblAdministrar, BorderLayout.CENTER);
        root.add(panelBotones, BorderLayout.SOUTH);
        setContentPane(root);
    }

    /**
     * Shows this window when a licence was activated on this computer and is no longer in force.
     */
    public void showFrameIfNesesary(Component parent) {
        AppPref pref = AppPref.get();
        Log.d("EffectiveDateFrame.showFrameIfNesesary: %s", Dates.dateTimeFormat(pref.fecha_fin));
        // Without a stored key there is nothing to report, and a key still in force returns
        // without showing anything.
        if (Strings.isEmpty(pref.license) || pref.vigente()) {
            return;
        }
        lblMensaje.setText(Lang.get("EffectiveDateFrame.lblMensaje.text", Dates.dateTimeFormat(pref.fecha_fin)));
        // pack comes after the text is set so the window is sized to the message.
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private javax.swing.JButton btnCerrar;
    private javax.swing.JLabel lblAdministrar;
    private javax.swing.JLabel lblMensaje;
}
