/*
 * Shows the app name and version, the licence state, and fields for the key and email, filled from
 * AppPref. Activate passes the typed text to activar inside Utils.execute. activar checks the
 * key's form, asks PortalApi, parses expire_at with PortalApi.DATE_FORMAT and passes it to
 * AppLicense.activate. Outcomes return through SwingUtilities.invokeLater, which re-enables the
 * button, refreshes the state line and shows an error or a confirmation. Deactivate calls
 * AppLicense directly from the button handler.
 */
package zaldetra.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.components.commons.BaseDialog;
import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.storage.Demo;
import zaldetra.utils.AppLicense;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;
import zaldetra.utils.Utils;

/**
 * Help > About: name, version and licence state; activates and deactivates the licence of this computer.
 */
public class AcercaDeDialog extends BaseDialog {

    public AcercaDeDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must come first: it creates the text fields that the next lines fill.
        initComponents();
        AppPref pref = AppPref.get();
        txtLicencia.setText(pref.license);
        txtEmail.setText(pref.emailCli);
        updateEstado();
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        lblNombre = new javax.swing.JLabel(AppConfigs.APP_NAME + " " + AppConfigs.APP_VERSION);
        lblEstado = new javax.swing.JLabel();
        lblLicencia = new javax.swing.JLabel(bundle.getString("AcercaDeDialog.lblLicencia.text"));
        txtLicencia = new javax.swing.JTextField(28);
        lblEmail = new javax.swing.JLabel(bundle.getString("AcercaDeDialog.lblEmail.text"));
        txtEmail = new javax.swing.JTextField(28);
        btnActivar = new javax.swing.JButton(bundle.getString("AcercaDeDialog.btnActivar.text"));
        btnDesactivar = new javax.swing.JButton(bundle.getString("AcercaDeDialog.btnDesactivar.text"));
        lblAdministrar = new javax.swing.JLabel(bundle.getString("AcercaDeDialog.lblAdministrar.text"));
        btnCerrar = new javax.swing.JButton(bundle.getString("AcercaDeDialog.btnCerrar.text"));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("AcercaDeDialog.title"));
        setResizable(false);
        lblNombre.setFont(new Font("Trebuchet MS", Font.BOLD, 18)); // NOI18N
        lblAdministrar.setForeground(new Color(0, 102, 204));
        lblAdministrar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblAdministrar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                Sys.openUrl(AppConfigs.URL_MANAGER_LICENSES);
            }
        });
        btnActivar.addActionListener(evt -> btnActivarActionPerformed(evt));
        btnDesactivar.addActionListener(evt -> btnDesactivarActionPerformed(evt));
        btnCerrar.addActionListener(evt -> dispose());

        getContentPane().setLayout(new GridBagLayout());
        // Arguments are column, row and columns spanned, giving six rows with the name and the
        // state across all three columns.
        add(lblNombre, 0, 0, 3);
        add(lblEstado, 0, 1, 3);
        add(lblLicencia, 0, 2, 1);
        add(txtLicencia, 1, 2, 2);
        add(lblEmail, 0, 3, 1);
        add(txtEmail, 1, 3, 2);
        add(btnActivar, 1, 4, 1);
        add(btnDesactivar, 2, 4, 1);
        add(lblAdministrar, 0, 5, 2);
        add(btnCerrar, 2, 5, 1);
    }

    private void add(Component c, int x, int y, int width) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = x;
        gc.gridy = y;
        gc.gridwidth = width;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Every cell fills its width and keeps 6 px above and below and 10 px at the sides.
        gc.insets = new Insets(6, 10, 6, 10);
        getContentPane().add(c, gc);
    }

    /**
     * Pro, trial with the days left, or free.
     */
    private void updateEstado() {
        // An active key wins; the trial is checked only without one, so a key that is active while
        // trial days remain still shows pro.
        boolean pro = AppLicense.get().llave_activa();
        boolean prueba = !pro && AppLicense.get().canTry();
        lblEstado.setForeground(pro || prueba ? AppConfigs.PRO_COLOR : AppConfigs.FREE_COLOR);
        lblEstado.setText(pro ? Lang.get("AcercaDeDialog.estado.pro", Dates.dateTimeFormat(AppPref.get().fecha_fin))
                : prueba ? Lang.get("AcercaDeDialog.estado.prueba", Demo.get().getDiasRestantes())
                : Lang.get("AcercaDeDialog.estado.free"));
    }

    /**
     * Checks the key's form, asks the portal and, when it agrees, activates the licence here.
     *
     * @throws Exception the form is wrong, the portal refused or could not be reached
     */
    void activar(String license, String email) throws Exception {
        Log.d("AcercaDeDialog.activar: %s", email);
        // The key is refused only when both length checks reject it; both receive the text as
        // typed.
        if (!AppLicense.validarLongitudLicense(license) && !AppLicense.validarLongitudSubscription(license)) {
            throw new Exception(Lang.get("AcercaDeDialog.error.formato"));
        }
        // This waits for the portal's answer; btnActivarActionPerformed calls it inside
        // Utils.execute and posts every UI change back with invokeLater.
        JSONObject result = PortalApi.get().activate(license.trim(), email.trim(), AppPref.get().deviceId).await();
        // optString gives "" when status is missing, so any reply other than "success" throws with
        // the portal's message as the error text.
        if (!"success".equals(result.optString("status"))) {
            throw new Exception(result.optString("message"));
        }
        // getJSONObject and getString throw when message is not an object or has no expire_at, and
        // that error reaches the caller like the others.
        Date expireAt = Dates.parseDate(result.getJSONObject("message").getString("expire_at"), PortalApi.DATE_FORMAT);
        AppLicense.get().activate(license, email, expireAt);
    }

    private void btnActivarActionPerformed(java.awt.event.ActionEvent evt) {
        // The text is read here, in the handler, before the work is handed to Utils.execute.
        final String license = txtLicencia.getText(), email = txtEmail.getText();
        // Stops a second request while one runs; it is re-enabled after success and after failure
        // alike.
        btnActivar.setEnabled(false);
        Utils.execute(() -> {
            Exception error = null;
            try {
                activar(license, email);
            } catch (Exception e) {
                error = e;
            }
            // A final copy is needed because error is reassigned, and the lambda below may only
            // capture effectively final variables.
            final Exception err = error;
            SwingUtilities.invokeLater(() -> {
                btnActivar.setEnabled(true);
                updateEstado();
                if (err != null) {
                    SwingUtil.showError(this, err);
                } else {
                    JOptionPane.showMessageDialog(this, Lang.get("AcercaDeDialog.activada"));
                }
            });
        });
    }

    private void btnDesactivarActionPerformed(java.awt.event.ActionEvent evt) {
        Log.d("AcercaDeDialog.btnDesactivar");
        try {
            // The state line is refreshed only when deactivate returns without throwing; otherwise
            // the error is shown.
            AppLicense.get().deactivate();
            updateEstado();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    javax.swing.JButton btnActivar;
    javax.swing.JButton btnCerrar;
    javax.swing.JButton btnDesactivar;
    private javax.swing.JLabel lblAdministrar;
    private javax.swing.JLabel lblEmail;
    private javax.swing.JLabel lblEstado;
    private javax.swing.JLabel lblLicencia;
    private javax.swing.JLabel lblNombre;
    javax.swing.JTextField txtEmail;
    javax.swing.JTextField txtLicencia;
}
