/*
 * Checks that NodeDialog writes a PdfCut back only when every field parses. Each bad width and
 * height pair leaves the cut as it was and shows an error, and then valid values are copied into
 * the cut.
 */
package zaldetra.components;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zaldetra.TestSupport;
import zaldetra.model.PdfCut;

class NodeDialogTest {

    @BeforeAll
    static void data() {
        TestSupport.freshData();
    }

    @Test
    void editsACutAndRejectsWrongValues() {
        PdfCut cut = new PdfCut("Cut 1", 1, 2, 3, 4);
        NodeDialog dialog = new NodeDialog(null, true);
        dialog.setModel(cut);
        dialog.txtNombre.setText("Label");
        dialog.txtX.setText("50");
        // A decimal comma is accepted and read as 300.5.
        dialog.txtY.setText("300,5");
        // The first height has a letter O where a zero should be, and the second pair has a width
        // of zero.
        for (String[] bad : new String[][] {{"250", "1O0"}, {"0", "150"}}) {
            dialog.txtAncho.setText(bad[0]);
            dialog.txtAlto.setText(bad[1]);
            dialog.btnAceptar.doClick();
            assertEquals("Cut 1", cut.name);
            assertEquals(4, cut.height);
            assertFalse(dialog.lblError.getText().isBlank());
        }
        dialog.txtAncho.setText("250");
        dialog.txtAlto.setText("150");
        dialog.btnAceptar.doClick();
        assertEquals("Label", cut.name);
        assertArrayEquals(new float[] {50, 300.5f, 250, 150}, new float[] {cut.x, cut.y, cut.width, cut.height});
    }
}
