// Plain stand-in for the ad service: a message and a go-on button that unlocks after SECS_WAITING_HIDE_ADS seconds.
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Timer;

import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.utils.Log;

/**
 * Se muestra al llegar al limite de cortes de la version gratuita. Continuar se habilita tras la
 * cuenta atras; cerrar la ventana la deja sin aceptar.
 */
public class AdvertisingDialog extends zaldetra.components.commons.BaseDialog {

    private int segundos = AppConfigs.SECS_WAITING_HIDE_ADS;
    private final Timer timer = new Timer(1000, evt -> tick());

    public AdvertisingDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    @Override
    public boolean showDialog(java.awt.Component parent) {
        timer.start();
        return super.showDialog(parent);
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        lblMensaje = new javax.swing.JLabel(Lang.get("AdvertisingDialog.lblMensaje.text",
                AppConfigs.getPrintLimitForFreeVersion()));
        panelBotones = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnContinuar = new javax.swing.JButton(Lang.get("AdvertisingDialog.btnContinuar.wait", segundos));

        setTitle(bundle.getString("AdvertisingDialog.title"));
        lblMensaje.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        getContentPane().add(lblMensaje, BorderLayout.CENTER);

        btnContinuar.setEnabled(false);
        btnContinuar.addActionListener(evt -> accept());
        panelBotones.add(btnContinuar);
        getContentPane().add(panelBotones, BorderLayout.SOUTH);
    }

    private void tick() {
        segundos--;
        if (segundos > 0) {
            btnContinuar.setText(Lang.get("AdvertisingDialog.btnContinuar.wait", segundos));
            return;
        }
        Log.d("AdvertisingDialog.tick: go on enabled");
        timer.stop();
        btnContinuar.setText(Lang.get("AdvertisingDialog.btnContinuar.text"));
        btnContinuar.setEnabled(true);
    }

    @Override
    public void dispose() {
        timer.stop();
        super.dispose();
    }

    // Variables declaration - do not modify
    javax.swing.JButton btnContinuar;
    private javax.swing.JLabel lblMensaje;
    private javax.swing.JPanel panelBotones;
    // End of variables declaration
}
