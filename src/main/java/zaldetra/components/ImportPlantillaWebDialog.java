/*
 * Downloads a templates file over HTTP and stores its templates through
 * ImportPlantillaDialog.importar, which does the checks and the writing. importarUrl builds a
 * java.net.http client that follows redirects, allows 10 seconds to connect and 30 for the reply,
 * then requires a 2xx status. The dialog calls it from the accept button with the typed address;
 * any IOException or InterruptedException is shown and the dialog stays open, while success
 * accepts it.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

import javax.swing.JPanel;

import zaldetra.components.commons.BaseDialog;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;

/**
 * Downloads a file in the layouts.json format and imports it as ImportPlantillaDialog does.
 */
public class ImportPlantillaWebDialog extends BaseDialog {

    public ImportPlantillaWebDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Throws IOException with the message to show when nothing answers at url, the answer is
     * not 2xx or the body is not a templates file; the stored list is then unchanged.
     */
    public static List<PdfTemplate> importarUrl(String url) throws IOException, InterruptedException {
        Log.d("ImportPlantillaWebDialog.importarUrl: %s", url);
        HttpResponse<String> res;
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL).build();
            // URI.create throws IllegalArgumentException on malformed text such as an address with
            // a space, and newBuilder throws it for schemes other than http and https; both are
            // caught below.
            HttpRequest req = HttpRequest.newBuilder(URI.create(url.trim())).timeout(Duration.ofSeconds(30)).build();
            // ofString decodes the body with the charset named in Content-Type, or UTF-8 when none
            // is given.
            res = client.send(req, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | IllegalArgumentException e) {
            throw new IOException(Lang.get("ImportPlantillaWebDialog.sinRespuesta", url), e);
        }
        // Integer division keeps only the first digit: 204 / 100 is 2 and is accepted, while 404 /
        // 100 is 4 and throws.
        if (res.statusCode() / 100 != 2) {
            throw new IOException(Lang.get("ImportPlantillaWebDialog.estado", url, res.statusCode()));
        }
        return ImportPlantillaDialog.importar(res.body());
    }

    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("ImportPlantillaWebDialog.title"));
        lblUrl = new javax.swing.JLabel(bundle.getString("ImportPlantillaWebDialog.lblUrl.text"));
        // The field starts with the scheme, so the user types only the rest of the address.
        txtUrl = new javax.swing.JTextField("https://", 36);
        btnAceptar = new javax.swing.JButton(bundle.getString("ImportPlantillaWebDialog.btnAceptar.text"));
        btnAceptar.addActionListener(evt -> btnAceptarActionPerformed());
        btnCancelar = new javax.swing.JButton(bundle.getString("ImportPlantillaWebDialog.btnCancelar.text"));
        btnCancelar.addActionListener(evt -> dispose());

        JPanel form = new JPanel(new GridBagLayout());
        TemplateDialog.fila(form, 0, lblUrl, txtUrl);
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
            importarUrl(txtUrl.getText());
            accept();
        } catch (IOException | InterruptedException e) {
            SwingUtil.showError(this, e);
        }
    }

    // Variables declaration
    javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel lblUrl;
    javax.swing.JTextField txtUrl;
    // End of variables declaration
}
