package zaldetra.services;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import juno.concurrent.EventManager;

import zaldetra.components.PDPanelView;
import zaldetra.db.JsonMapper;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.pdf.PdfHandler;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;
import zaldetra.utils.ZipUtil;

/**
 * Watches the folder of each template and cuts every file it accepts, as if the user had opened it
 * with that template selected. Lines and errors are posted on the "MyHandler" EventManager.
 */
public class WatchFiles implements Runnable {

	private volatile List<PdfTemplate> templates = new ArrayList<>();

	/**
	 * The watching thread; start() sets it, stop() clears it and the thread ends.
	 */
	private volatile Thread thread;

	/**
	 * Held while a thread looks in the folders, so one started again after stop does not take the
	 * file the ending one is still handling.
	 */
	private final Object busy = new Object();

	/**
	 * Templates are tried in their compareTo order, so those filtering by name come first.
	 */
	public void setTemplates(List<PdfTemplate> templates) {
		// Those filtering by name are sorted; the rest follow in their order, as a stable sort
		// by compareTo leaves them.
		List<PdfTemplate> list = new ArrayList<>();
		for (PdfTemplate t : templates) {
			if (t.isLookFileName) {
				list.add(t);
			}
		}
		Collections.sort(list);
		for (PdfTemplate t : templates) {
			if (!t.isLookFileName) {
				list.add(t);
			}
		}
		this.templates = list;
	}

	public synchronized void start() {
		Log.d("WatchFiles.start()");
		if (thread == null) {
			thread = new Thread(this, "WatchFiles");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * The file being handled is finished; no other is taken.
	 */
	public synchronized void stop() {
		Log.d("WatchFiles.stop()");
		thread = null;
		notifyAll();
	}

	private boolean isRunning(Thread me) {
		return thread == me;
	}

	@Override
	public void run() {
		Thread me = Thread.currentThread();
		while (isRunning(me)) {
			synchronized (busy) {
				for (PdfTemplate template : templates) {
					if (!isRunning(me) || !watch(me, template)) {
						break;
					}
				}
			}
			synchronized (this) {
				try {
					if (isRunning(me)) {
						wait(1000);
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		Log.d("WatchFiles.run: end");
	}

	/**
	 * Handles the files of the template's folder; false when the service had to stop.
	 */
	private boolean watch(Thread me, PdfTemplate template) {
		File dir = template.path();
		if (dir == null) {
			// a template without a folder is not watched
			return true;
		}
		if (!dir.isDirectory()) {
			stopWithError(me, Lang.get("WatchFiles.error.folder", template.nombre, template.path));
			return false;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		for (File file : files) {
			if (!isRunning(me)) {
				return false;
			}
			// A file written in the last second may still be being copied.
			if (file.isFile() && accepts(template, file)
					&& System.currentTimeMillis() - file.lastModified() > 1000) {
				procesar(template, file);
				if (!apartar(template, file)) {
					stopWithError(me, Lang.get("WatchFiles.error.setAside", file));
					return false;
				}
			}
		}
		return true;
	}

	private boolean accepts(PdfTemplate template, File file) {
		if (!template.validExt(file) || !template.validLookFileName(file.getName())) {
			return false;
		}
		String ext = FileManager.ext(file).toLowerCase();
		return ext.equals("pdf") || ext.equals("txt") || (ext.equals("zip") && template.isUnzip);
	}

	/**
	 * Cuts the file with a copy of the template, so the template shown and its open PDF are not touched.
	 */
	void procesar(PdfTemplate template, File file) {
		Log.d("WatchFiles.procesar: %s, %s", template, file);
		log(Lang.get("WatchFiles.log.file", file, template.nombre));
		PdfTemplate copy = null;
		File pdf = file;
		try {
			copy = JsonMapper.getInstance().convertValue(template, PdfTemplate.class);
			String ext = FileManager.ext(file).toLowerCase();
			File txt = ext.equals("zip") ? ZipUtil.descomprimeYObtenTxt(file) : file;
			PDPanelView panel = new PDPanelView();
			if (!ext.equals("pdf")) {
				pdf = File.createTempFile("zpl", ".pdf");
				copy.zpl.api().storeFile(txt, pdf);
				log(Lang.get("WatchFiles.log.zpl", txt.getName()));
				// as MainFrame.setFileZpl does
				panel.crear_cut_default = true;
			}
			copy.leerPdf(pdf);
			panel.createPages(copy);
			log(new PdfHandler().procesarCorte(copy, panel));
		} catch (Exception e) {
			Log.e(e);
			post("Services.error", new ThreadError(file.getName() + ": " + e.getMessage(), false));
		} finally {
			if (copy != null) {
				copy.cerrarPdf();
			}
			if (pdf != file) {
				pdf.delete();
			}
		}
	}

	/**
	 * Sets the file aside, so it is not taken twice: 0 renames it with changeExt, 1 deletes it.
	 */
	private boolean apartar(PdfTemplate template, File file) {
		if (template.postProccesingFieAction == 1) {
			log(Lang.get("WatchFiles.log.delete", file.getName()));
			return file.delete();
		}
		File dest = template.changeExt(file);
		if (dest.equals(file)) {
			return false;
		}
		log(Lang.get("WatchFiles.log.rename", file.getName(), dest.getName()));
		return true;
	}

	private synchronized void stopWithError(Thread me, String msg) {
		if (thread == me) {
			thread = null;
		}
		post("Services.error", new ThreadError(msg, true));
	}

	private void log(String msg) {
		post("Services.log", msg + "\n");
	}

	private static void post(String event, Object value) {
		SwingUtilities.invokeLater(() -> EventManager.get("MyHandler").post(event, value));
	}

}
