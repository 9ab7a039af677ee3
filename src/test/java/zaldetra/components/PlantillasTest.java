/*
 * Tests template storage through the MainFrame singleton: creating and editing in TemplateDialog,
 * rejecting invalid input, exporting and importing through a file and over HTTP, refusing data
 * that holds no templates, and importing from the File menu. guardar and leidas use the frame's
 * own save and load, so each test starts by rewriting the stored list. Windows that would block
 * the test thread are handled by alAbrirse, which watches from its own thread and acts on the EDT.
 */
package zaldetra.components;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import java.awt.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import zaldetra.TestSupport;
import zaldetra.db.JsonMapper;
import zaldetra.model.PdfTemplate;

class PlantillasTest {
    static MainFrame frame;
    /**
     * Temp folder holding the export file, the import files and the test PDF.
     */
    static File dir;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshData();
        frame = MainFrame.getInstance();
        dir = Files.createTempDirectory("plantillas").toFile();
    }

    /** Stores templates with these names, as MainFrame does after an edit. */
    static void guardar(String... nombres) {
        // Clears first, so the store holds exactly these names. With no names the stored list
        // becomes empty.
        frame.listModelTemplates.clear();
        for (String n : nombres) {
            frame.listModelTemplates.addElement(new PdfTemplate(n));
        }
        frame.guardarPlantillas();
    }

    /** Names in the list after reading the stored templates again. */
    static List<String> leidas() {
        // Reloads from the store, then collects the names in list order.
        frame.cargarPlantillas();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < frame.listModelTemplates.size(); i++) {
            r.add(((PdfTemplate) frame.listModelTemplates.get(i)).nombre);
        }
        return r;
    }

    @Test
    void templateFromDialogIsStoredAndEdited() throws Exception {
        // Empties the store so the new template is the only one.
        guardar();
        TemplateDialog d = new TemplateDialog(frame, true);
        d.txtNombre.setText("UPS");
        d.cmbImpresora.setSelectedItem("Zebra ZP450");
        d.txtPaguinaInicio.setText("2");
        d.txtPaguinaFin.setText("5");
        d.txtCopias.setText("3");
        d.cmbOrientacion.setSelectedIndex(PdfTemplate.ORIENTACION_VERTICAL);
        // A click toggles the box. The stored value is false afterwards, so the box starts checked
        // in a new dialog.
        d.chkNoImpBlanco.doClick();
        d.txtPath.setText(dir.getPath());
        d.chkLookFileName.doClick();
        d.txtLookFileName.setText("ups");
        d.cmbPostAction.setSelectedIndex(1);
        d.txtZplDensity.setText("12");
        d.txtZplWidth.setText("2.5");
        d.btnAceptar.doClick();
        // The test adds the dialog's model to the list and saves it itself.
        frame.listModelTemplates.addElement(d.getTemplateModel());
        frame.guardarPlantillas();
        assertEquals(List.of("UPS"), leidas());
        // Reads the file directly. The TypeReference makes the elements PdfTemplate objects rather
        // than maps.
        PdfTemplate t = JsonMapper.getInstance().readValue(new File(PdfTemplate.FILE_DB),
                new TypeReference<List<PdfTemplate>>() {}).get(0);
        assertEquals("Zebra ZP450", t.impresora);
        assertEquals(2, t.paguinaInicio);
        assertEquals(5, t.paguinaFin);
        assertEquals(3, t.copias);
        assertEquals(PdfTemplate.ORIENTACION_VERTICAL, t.orientacion);
        assertFalse(t.noImpBlanco);
        assertEquals(dir.getPath(), t.path);
        assertTrue(t.isLookFileName);
        assertEquals("ups", t.lookFileName);
        assertEquals(1, t.postProccesingFieAction);
        assertEquals(12, t.zpl.density);
        assertEquals(2.5f, t.zpl.width);

        // Edit: the form shows the model, and OK writes back to the same object.
        t = (PdfTemplate) frame.listModelTemplates.get(0);
        TemplateDialog e = new TemplateDialog(frame, true);
        e.setTemplateModel(t);
        assertEquals("5", e.txtPaguinaFin.getText());
        e.txtPaguinaFin.setText("7");
        e.btnAceptar.doClick();
        // OK returns the same instance it was given, changed in place.
        assertSame(t, e.getTemplateModel());
        assertEquals(7, t.paguinaFin);
        assertEquals("Zebra ZP450", t.impresora);
    }

    @Test
    void invalidInputKeepsDialogOpenAndModelUntouched() {
        PdfTemplate t = new PdfTemplate("A");
        // Each row gives name, first page, last page and ZPL width. The rows hold an empty name, a
        // first page that is not a number, a first page of 4 after a last page of 2, and a width
        // that is not a number.
        for (String[] campos : new String[][]{{"", "1", "0", "4"}, {"B", "x", "0", "4"}, {"B", "4", "2", "4"}, {"B", "4", "0", "a"}}) {
            TemplateDialog d = new TemplateDialog(frame, true);
            d.setTemplateModel(t);
            d.txtNombre.setText(campos[0]);
            d.txtPaguinaInicio.setText(campos[1]);
            d.txtPaguinaFin.setText(campos[2]);
            d.txtCopias.setText("9");
            d.txtZplWidth.setText(campos[3]);
            // Any window owned by d that opens during the click is disposed by the watcher, so
            // doClick is not left waiting on it.
            alAbrirse(d, Window::dispose);
            d.btnAceptar.doClick();
            assertTrue(d.isDisplayable(), "dialog still open");
            assertEquals("A", t.nombre);
            assertEquals(1, t.paguinaInicio);
            // Copies stays at 1, although 9 was typed.
            assertEquals(1, t.copias);
            d.dispose();
        }
    }

    @Test
    void exportCheckedThenImportBringsThemBack() throws Exception {
        guardar("A", "B", "C");
        File file = new File(dir, "export.json");
        ExportPlantillaDialog d = new ExportPlantillaDialog(frame, true);
        ((JCheckBox) d.panelPlantillas.getComponent(2)).setSelected(false);
        d.txtArchivo.setText(file.getPath());
        d.btnAceptar.doClick();
        // Empties the store, so only the imported templates are present.
        guardar();
        ImportPlantillaDialog i = new ImportPlantillaDialog(frame, true);
        i.txtArchivo.setText(file.getPath());
        i.btnAceptar.doClick();
        // A successful import closes the dialog.
        assertFalse(i.isDisplayable());
        assertEquals(List.of("A", "B"), leidas());

        // Served over HTTP: added to the stored ones.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = Files.readAllBytes(file.toPath());
            // Sends the export file for every path, but with status 200 only for /t.json and 404
            // for anything else.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/t.json") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Two templates imported over HTTP are appended to the two already stored.
            assertEquals(2, ImportPlantillaWebDialog.importarUrl(url + "/t.json").size());
            assertEquals(List.of("A", "B", "A", "B"), leidas());
            // The 404 answer becomes an IOException. The final count of 4 shows that nothing was
            // added.
            assertThrows(IOException.class, () -> ImportPlantillaWebDialog.importarUrl(url + "/missing"));
        } finally {
            server.stop(0);
        }
        assertEquals(4, leidas().size());
    }

    @Test
    void notTemplatesOrNoAnswerLeaveListUnchanged() throws Exception {
        guardar("A");
        // Rejected inputs: PDF text, a single object instead of an array, an empty array, an entry
        // with no name, JSON null and empty text.
        for (String json : new String[]{"%PDF-1.4 ...", "{\"nombre\":\"X\"}", "[]", "[{\"copias\":2}]", "null", ""}) {
            assertThrows(IOException.class, () -> ImportPlantillaDialog.importar(json), json);
        }
        int port;
        // Takes a free port and closes the socket, so nothing is listening there when the URL is
        // tried.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        IOException e = assertThrows(IOException.class,
                () -> ImportPlantillaWebDialog.importarUrl("http://127.0.0.1:" + port + "/t.json"));
        // The error message must name the host and port that failed.
        assertTrue(e.getMessage().contains("127.0.0.1:" + port));
        assertEquals(List.of("A"), leidas());
    }

    /** File > Import reloads the templates: the old ones' PDFs are closed and Open File needs a new selection. */
    @Test
    void importClosesPdfsAndDropsSelection() throws Exception {
        guardar("A");
        JList<?> list = (JList<?>) campo("listViewTemplates");
        // Selects on the EDT, and the frame's selected template follows from it.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        PdfTemplate t = frame.getTemplateSelected();
        // Loading a PDF fills the selected template's pdfDocCache.
        frame.setFile(TestSupport.pdf(new File(dir, "a.pdf"), 1, false));
        assertNotNull(t.pdfDocCache);
        // A file holding one template, named B.
        File file = Files.writeString(new File(dir, "b.json").toPath(), "[{\"nombre\":\"B\"}]").toFile();
        // The import dialog is modal, so the watcher fills it in and presses OK once it shows.
        alAbrirse(frame, w -> {
            ((ImportPlantillaDialog) w).txtArchivo.setText(file.getPath());
            ((ImportPlantillaDialog) w).btnAceptar.doClick();
        });
        // Runs the menu item on the EDT. The modal import dialog is answered by the watcher
        // started above.
        SwingUtilities.invokeAndWait(((JMenuItem) campo("menuItemSettingsImport"))::doClick);
        assertEquals(List.of("A", "B"), leidas());
        // The old template object still held by the test has had its PDF dropped.
        assertNull(t.pdfDocCache);
        assertFalse(((JMenuItem) campo("menuItemOpenFile")).isEnabled());
    }

    /**
     * Reads a private field of the shared frame by name through reflection.
     */
    static Object campo(String name) throws Exception {
        Field f = MainFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(frame);
    }

    /** Acts on the next window owner shows, from another thread and on the EDT, since it is modal. */
    static void alAbrirse(Window owner, Consumer<Window> accion) {
        // Tries 100 times, 50 ms apart (about 5 s), and quits silently if no window shows. An
        // interrupt also ends it.
        new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) {
                    // Acts only on the first showing window with this owner, then stops watching.
                    if (w.getOwner() == owner && w.isShowing()) {
                        SwingUtilities.invokeLater(() -> accion.accept(w));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }).start();
    }
}
