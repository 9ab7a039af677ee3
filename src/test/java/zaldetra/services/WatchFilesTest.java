/*
 * Tests a folder-watching service that cuts each PDF dropped into a template's folder into cropped
 * exports under out/cuts/<yyyy_MM>, then renames the source to .dat or removes it. Every test
 * gives the service its templates, starts it, writes PDFs into temporary folders and polls with
 * waitFor until the files change. Results are read back from the export folder, and from log texts
 * and ThreadError values that the service posts on the "MyHandler" event bus.
 */
package zaldetra.services;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import juno.concurrent.EventManager;
import juno.util.Dates;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.TestSupport;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;
import zaldetra.storage.AppPref;
import zaldetra.storage.Demo;

class WatchFilesTest {
	/**
	 * The handlers add to this list on whatever thread posts, while the test thread reads it,
	 * hence a copy-on-write list. It is static because the handlers are registered once for the
	 * class, and setUp clears it before each test.
	 */
	static final List<Object> posts = new CopyOnWriteArrayList<>();
	final WatchFiles watch = new WatchFiles();
	@TempDir
	File tmp;

	@BeforeAll
	static void init() {
		TestSupport.freshData();
		// The handlers are registered only once, in @BeforeAll; the same bus is reused by name, so
		// registering them in every test would make each post count twice.
		EventManager m = EventManager.get("MyHandler");
		m.on("Services.log", e -> posts.add(e.getValue()));
		m.on("Services.error", e -> posts.add(e.getValue()));
	}

	@BeforeEach
	void setUp() {
		// Shared singletons are reset before each test so that one test's changes do not carry
		// into the next.
		AppPref.get().accion = 1;
		Demo.get().count = 0;
		posts.clear();
	}

	@AfterEach
	void end() {
		// Stopping here keeps a running watcher from picking up files in the next test's temporary
		// folder.
		watch.stop();
	}

	/**
	 * Each template watches tmp/<dir>, writes to tmp/out and has one cut at x 50 with the given y,
	 * width and height, so each export's crop box shows which template cut it.
	 */
	PdfTemplate template(String dir, float y, float w, float h) {
		PdfTemplate t = new PdfTemplate(dir);
		t.path = new File(tmp, dir).getPath();
		t.rutaSalida = new File(tmp, "out").getPath();
		t.abrirAlImprimir = false;
		t.noImpBlanco = false;
		t.cuts.add(new PdfCut("c", 50, y, w, h));
		return t;
	}

	static void waitFor(BooleanSupplier ok) throws Exception {
		// It polls up to 150 times at 100 ms, about 15 s. The empty invokeAndWait then lets any
		// Swing work queued before the condition held finish before the final assert, which fails
		// on timeout.
		for (int i = 0; i < 150 && !ok.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(ok.getAsBoolean());
	}

	File pdf(String dir, String name, int pages) throws Exception {
		return TestSupport.pdf(new File(tmp, dir + "/" + name), pages, false);
	}

	File[] exports() {
		// Exports are sorted by name so that tests can index them. The first test relies on
		// one.pdf's export sorting before two.pdf's.
		File[] f = new File(tmp, "out/cuts/" + Dates.format("yyyy_MM")).listFiles();
		Arrays.sort(f);
		return f;
	}

	static void assertPages(File f, int pages, float w, float h) throws Exception {
		try (PDDocument doc = PDDocument.load(f)) {
			assertEquals(pages, doc.getNumberOfPages());
			PDRectangle r = doc.getPage(0).getCropBox();
			// The widths and heights are compared to within 1 pt, and only on the first page.
			assertEquals(w, r.getWidth(), 1);
			assertEquals(h, r.getHeight(), 1);
		}
	}

	boolean logged(String text) {
		return posts.stream().anyMatch(p -> p instanceof String && ((String) p).contains(text));
	}

	boolean error(boolean stop) {
		// error(false) matches errors that leave the service running; error(true) matches errors
		// that stop it.
		return posts.stream().anyMatch(p -> p instanceof ThreadError && ((ThreadError) p).stopService == stop);
	}

	@Test
	void eachFileIsCutWithItsTemplateAndSetAside() throws Exception {
		watch.setTemplates(List.of(template("a", 50, 250, 150), template("b", 300, 200, 100)));
		new File(tmp, "a").mkdirs();
		new File(tmp, "b").mkdirs();
		watch.start();
		pdf("a", "one.pdf", 2);
		// The .dat file marks a source as done. two.pdf is written only after this, so the exports
		// come in a known order.
		waitFor(() -> new File(tmp, "a/one.dat").exists());
		pdf("b", "two.pdf", 3);
		waitFor(() -> new File(tmp, "b/two.dat").exists());
		File[] out = exports();
		assertEquals(2, out.length);
		assertPages(out[0], 2, 250, 150);
		assertPages(out[1], 3, 200, 100);
		assertFalse(new File(tmp, "a/one.pdf").exists());
		assertTrue(logged("one.pdf") && logged("two.pdf") && logged("one.dat"));
		assertFalse(error(false) || error(true));

		watch.stop();
		// After stop, a new file is left as it is and no export is added; this only covers the 3 s
		// wait.
		pdf("a", "three.pdf", 1);
		Thread.sleep(3000);
		assertTrue(new File(tmp, "a/three.pdf").exists());
		assertEquals(2, exports().length);
	}

	@Test
	void twoFilesTogetherGetAnExportEach() throws Exception {
		watch.setTemplates(List.of(template("a", 50, 250, 150)));
		// Both files exist before start, so they must be found when the service starts, not from
		// later changes.
		pdf("a", "one.pdf", 2);
		pdf("a", "two.pdf", 3);
		watch.start();
		waitFor(() -> new File(tmp, "a/one.dat").exists() && new File(tmp, "a/two.dat").exists());
		File[] out = exports();
		assertEquals(2, out.length);
		int[] pages = new int[2];
		for (int i = 0; i < 2; i++) {
			try (PDDocument doc = PDDocument.load(out[i])) {
				pages[i] = doc.getNumberOfPages();
			}
		}
		// The pages are sorted because the order of these two exports is not fixed.
		Arrays.sort(pages);
		assertArrayEquals(new int[] {2, 3}, pages);
	}

	@Test
	void templateFilteringByNameComesFirstAndBadFileIsSetAside() throws Exception {
		PdfTemplate named = template("a", 300, 200, 100);
		named.isLookFileName = true;
		named.lookFileName = "LBL";
		named.postProccesingFieAction = 1;
		// The named template is listed second, yet x_lbl.pdf gets its 200x100 cut: "LBL" matches
		// "lbl", so name filtering wins and the match ignores case. With action 1 the source is
		// neither kept nor renamed to .dat.
		watch.setTemplates(List.of(template("a", 50, 250, 150), named));
		pdf("a", "x_lbl.pdf", 1);
		// This unreadable file is still renamed to .dat, and it gives only an error that does not
		// stop the service.
		java.nio.file.Files.writeString(new File(tmp, "a/bad.pdf").toPath(), "not a pdf");
		watch.start();
		waitFor(() -> !new File(tmp, "a/x_lbl.pdf").exists() && new File(tmp, "a/bad.dat").exists());
		assertFalse(new File(tmp, "a/x_lbl.dat").exists());
		assertPages(exports()[0], 1, 200, 100);
		assertTrue(error(false));
	}

	@Test
	void missingFolderStopsTheService() throws Exception {
		watch.setTemplates(List.of(template("missing", 50, 250, 150)));
		watch.start();
		// A template folder that was never created gives an error that stops the service, so the
		// file written into it afterwards is still there 3 s later.
		waitFor(() -> error(true));
		pdf("missing", "x.pdf", 1);
		Thread.sleep(3000);
		assertTrue(new File(tmp, "missing/x.pdf").exists());
	}
}
