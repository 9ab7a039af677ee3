/*
 * Shows a split pane with a monospaced ZPL editor on the left and a label for the rendered image
 * on the right. Render writes the editor text to a temporary UTF-8 file and passes it to
 * ZplText().api().storeFile along with a temporary PDF as the target. It then loads that PDF with
 * PDFBox and sets the first page, rendered at 96 DPI, as the label's icon. All of this runs on the
 * event thread under a wait cursor, and any failure is shown in an error dialog.
 */
package zaldetra.components;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.ImageIcon;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.components.commons.BaseDialog;
import zaldetra.model.ZplText;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;

/**
 * File > ZPL viewer: renders the typed ZPL through the render service with the default settings
 * and shows its first label.
 */
public class ZplViewerDialog extends BaseDialog {

    public ZplViewerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtZpl = new javax.swing.JTextArea();
        jScrollPane2 = new javax.swing.JScrollPane();
        lblImagen = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        btnRender = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        setTitle(bundle.getString("ZplViewerDialog.title")); // NOI18N

        // Forty columns by twenty-five rows give the text area its preferred size, which pack uses
        // for the left side of the split.
        txtZpl.setColumns(40);
        txtZpl.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, 0, 12)); // NOI18N
        txtZpl.setRows(25);
        jScrollPane1.setViewportView(txtZpl);

        jSplitPane1.setLeftComponent(jScrollPane1);

        lblImagen.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Until the first render the empty label keeps a 400x600 preferred size, so the right pane
        // is not collapsed to nothing.
        lblImagen.setPreferredSize(new java.awt.Dimension(400, 600));
        jScrollPane2.setViewportView(lblImagen);

        jSplitPane1.setRightComponent(jScrollPane2);

        getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnRender.setText(bundle.getString("ZplViewerDialog.btnRender.text")); // NOI18N
        btnRender.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRenderActionPerformed(evt);
            }
        });
        jPanel1.add(btnRender);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        // BaseDialog.showDialog packs again before showing.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The text goes through a temp .txt and comes back as a temp PDF; both are deleted here.
     */
    private void btnRenderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRenderActionPerformed
        Log.d("ZplViewerDialog.btnRender");
        // The render call runs on the event thread and blocks the UI until it returns; the wait
        // cursor signals this and is restored in finally.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Both files start as null, so finally deletes only those actually created; if creating
        // the PDF fails, the text file is still removed.
        File txt = null, pdf = null;
        try {
            txt = File.createTempFile("zpl", ".txt");
            // The PDF temp file exists before storeFile is called with it as the target.
            pdf = File.createTempFile("zpl", ".pdf");
            // An explicit UTF-8 encoding keeps the bytes independent of the platform's default
            // charset.
            Files.write(txt.toPath(), txtZpl.getText().getBytes(StandardCharsets.UTF_8));
            new ZplText().api().storeFile(txt, pdf);
            // Try-with-resources closes the document before finally deletes its file. Page index 0
            // means only the first label is shown. At 96 DPI, a 4x6 inch page becomes 384x576
            // pixels.
            try (PDDocument doc = PDDocument.load(pdf)) {
                lblImagen.setIcon(new ImageIcon(new PDFRenderer(doc).renderImageWithDPI(0, 96)));
                // Clearing the fixed 400x600 size lets the label take the image's own size inside
                // the scroll pane.
                lblImagen.setPreferredSize(null);
            }
        } catch (Exception e) {
            // Any failure, whether in file I/O, the render call or PDF loading, leaves the
            // previously shown image in place.
            SwingUtil.showError(this, e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
            if (txt != null) {
                txt.delete();
            }
            if (pdf != null) {
                pdf.delete();
            }
        }
    }//GEN-LAST:event_btnRenderActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JButton btnRender;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    javax.swing.JLabel lblImagen;
    javax.swing.JTextArea txtZpl;
    // End of variables declaration//GEN-END:variables
}
