/*
 * Builds a new PDF from a temporary copy of the template's source file: each selected page is
 * painted, split by the template's cuts, and appended in as many copies as asked, while the
 * original pages stay in place at the front until they are removed at the end. Blank pages can be
 * dropped as they are appended, judged by rendering them and counting pixels of one colour.
 * Subclasses call cutPages and then print or save the result; close releases the document and
 * deletes the copy. cutPages first checks the licence and the free-version counter.
 */
package zaldetra.pdf;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import juno.util.Dates;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.components.AdvertisingDialog;
import zaldetra.components.MainFrame;
import zaldetra.components.PDPageView;
import zaldetra.config.AppConfigs;
import zaldetra.model.PdfTemplate;
import zaldetra.storage.Demo;
import zaldetra.utils.AppLicense;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

public class PdfManager implements Closeable {
	public final PDDocument document;
	public  final PDFRenderer render;
	private final File temporaryFile;
	private float emptyPageThreshold = 0.90f;
	
	public final PdfTemplate model;
	

	/**
	 * model.pdfFileCache must already be set, as leerPdf does; the copy is named by the current
	 * milliseconds under the cache dir and is also marked for deletion at exit.
	 */
	public PdfManager(PdfTemplate model) throws Exception {
		Log.d("PdfManager.init: %s", model.pdfFileCache);
		temporaryFile = FileManager.file(AppConfigs.PATH_CACHE, System.currentTimeMillis() + ".pdf");
		temporaryFile.deleteOnExit();
		
		FileManager.copy(model.pdfFileCache, temporaryFile);
		document = PDDocument.load(temporaryFile);
		try {
			PdfUtil.desencriptar(document);
			PdfUtil.clearProperties(document);
		} catch (RuntimeException e) {
			// No caller gets this manager to close, so the document and its copy go here.
			close();
			throw e;
		}
		render = new PDFRenderer(document);
		this.model = model;
	}
	
	
 
    /**
     * A licensed run goes straight through; otherwise the stored counter is raised and saved
     * before cutting while below the free limit, and at the limit the advertising dialog can reset
     * it to 1; declining throws.
     */
    public boolean cutPages(List<PDPageView> pagesView) throws Exception {
    	if(AppLicense.get().canTry()) {
    		return executeCutPages(pagesView);
    	}
		Demo p = Demo.get();
    	if(p.count < AppConfigs.getPrintLimitForFreeVersion()) {
    		p.count++;
    		Demo.dao.save(p);
    		return executeCutPages(pagesView);
    	} 
		if(showAdvertisingDialog()) {
			p.count = 1;
    		Demo.dao.save(p);
    		return executeCutPages(pagesView);
		}
		throw new Exception("Limited free version");
    }
	
    /**
     * Example: paguinaInicio 2, paguinaFin 10 and 5 page views give inicio 1 and fin 5, so views 1
     * to 4 are cut; paguinaFin 0 gives fin 5.
     */
    private boolean executeCutPages(List<PDPageView> pagesView) throws Exception {
		this.emptyPageThreshold = (float) (model.noImpBlancoPorc * 0.01);
		Log.d("PdfManager.executeCutPages: emptyPageThreshold=%s", emptyPageThreshold);
		int inicio = Math.max(model.paguinaInicio - 1, 0); // si es 0 o negativo lo pone como 0
		int fin = model.paguinaFin;
		if (fin < 1) {
			fin = pagesView.size();
		}
		// Counted before anything is appended, so 0 to pages-1 covers exactly the pages the loaded
		// file had.
		int pages = document.getNumberOfPages();
		fin = Math.min(fin, pagesView.size()); // por si es mas grande fin que las paguinas del doc lo calca al tamaño
		for (int i = inicio; i < fin; i++) {
			addAllPagesFromView(pagesView.get(i));
		}
		PdfUtil.removePages(document, 0, pages - 1);
		return true;
    }
	
	private boolean showAdvertisingDialog() {
		Log.d("PdfManager.showAdvertisingDialog");
		MainFrame mainFrame = MainFrame.getInstance();
		AdvertisingDialog dialog = new AdvertisingDialog(mainFrame, true);
		return dialog.showDialog(mainFrame);
	}
	
	
	/**
	 * The same PDPage is appended once per copy; indexPage is the count before adding, which is
	 * the new page's index, so only appended pages are ever tested and removed, and original page
	 * indices stay valid.
	 */
	public void addPage(PDPage page) {
		for(int j = 1; j <= model.copias; j++) {
			int indexPage = document.getNumberOfPages();
			document.addPage(page);
			if (model.noImpBlanco) {
				try {
					removePageIsEmpty(indexPage);
				} catch (Exception e) {
					Log.e(e);
				}
			}
		}
		
	}
	
	public void addAllPages(PDPage[] pages) {
		for (PDPage p : pages) {
			addPage(p);
		}
	}
	
	public void addAllPages(Iterable<PDPage> pages) {
		for (PDPage p : pages) {
			addPage(p);
		}
	}

	/**
	 * pageView.index addresses the original pages, which stay at the front while cut pages are
	 * appended after them.
	 */
	public void addAllPagesFromView(PDPageView pageView) {
		PDPage page = document.getPage(pageView.index);
		pageView.paintPage(document, page);
		addAllPages(pageView.cutPages(page, model.cuts));
	}
	
	public int getNumberOfPages() {
		return document.getNumberOfPages();
	}
	
	
	/**
	 * The threshold serves as both the render scale and the share of pixels needed; e.g. at 0.90 a
	 * 600x800 render has 480000 pixels and needs at least 432000 exactly equal to noImpBlancoRgb.
	 */
	private boolean isPageEmpty(int page, float threshold) throws Exception {
		BufferedImage bufferedImage = render.renderImage(page, threshold, ImageType.RGB);
		int height = bufferedImage.getHeight();
	    int width = bufferedImage.getWidth();
	    int rgb;
	    double areaFactor = (width * height) * threshold;
	    long count = 0;
	    for (int x = 0; x < width; x++) {
	        for (int y = 0; y < height; y++) {
	            rgb = bufferedImage.getRGB(x, y);
                if (rgb == model.noImpBlancoRgb) {
                	 count++;
                }
            }
	    }
	    return count >= areaFactor;
	}
	
	public boolean isPageEmpty(int page) throws Exception {
		return isPageEmpty(page, emptyPageThreshold);
	}
	
	
	public boolean removePageIsEmpty(int page) throws Exception {
		if(isPageEmpty(page)) {
			document.removePage(page);
			return true;
		}
		return false;
	}
	
	public void saveIn(File file, boolean abrirAlGuardar) throws IOException {
		Log.d("PdfManager.saveIn: file=%s, abrirAlGuardar=%s", file, abrirAlGuardar);
		document.save(file);
		if (abrirAlGuardar) {
			Desktop.getDesktop().open(file);
		}
	}
	
	public void saveAndOpen(boolean abrirAlGuardar) throws IOException {
		saveIn(generateOutputFilePath(), abrirAlGuardar);
	}
	
	public void save() throws IOException {
		saveIn(generateOutputFilePath(), model.abrirAlImprimir);
	}
	
	private File generateOutputFilePath() throws IOException {
		// The output path is rutaSalida/cuts/yyyy_MM/yyyy_MM_dd_HHmmss.pdf; when a save within the
		// same second has taken that name, _2, _3... is added. The file is made here to keep the name.
		File path = FileManager.dir(model.rutaSalida, "cuts", Dates.format("yyyy_MM"));
		String name = Dates.format("yyyy_MM_dd_HHmmss");
		File file = FileManager.file(path, name + ".pdf");
		for (int i = 2; !file.createNewFile(); i++) {
			file = FileManager.file(path, name + "_" + i + ".pdf");
		}
		// deleteOnExit removes the saved output when the JVM exits normally.
		if(model.eliminaAlSalir) {
			file.deleteOnExit();
		}
		return file;
	}

	
	/**
	 * Errors are printed, not thrown, so closing inside try-with-resources does not replace an
	 * exception already in flight.
	 */
	@Override
	public void close() {
		Log.d("PdfManager.close:");
		try {
			document.close();
			temporaryFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	
}
