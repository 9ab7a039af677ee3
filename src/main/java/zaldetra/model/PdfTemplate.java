/*
 * Holds one layout: its file-matching rules, page-range, print and output options, and the cuts
 * and images placed on the page, all mapped to JSON through Jackson. Every layout is kept in one
 * JSON file under the user data dir and read or written as a whole list through the shared dao.
 * The static block seeds that file from the bundled layouts when the user has none yet. The class
 * also caches the source PDF opened by leerPdf, which PdfManager copies before cutting.
 */
package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import juno.util.Strings;

import org.apache.pdfbox.pdmodel.PDDocument;

import zaldetra.components.PDPanelView;
import zaldetra.config.AppConfigs;
import zaldetra.db.JsonDB;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;
import zaldetra.utils.FileManager;

@JsonTypeName("layouts")
public class PdfTemplate extends JsonModel implements Comparable<PdfTemplate> {
	
	


	/**
	 * Built once at class load; dao below uses it, so the two declarations must keep this order.
	 */
	public static final String FILE_DB = FileManager.path(FileManager.userDataDir, "data", JsonDB.getFileName(PdfTemplate.class));
	
	
	public static final JsonDao<PdfTemplate> dao = JsonDB.createDao(PdfTemplate.class, FILE_DB);
	
	// Copies the bundled layouts to the user data dir the first time
	static {
		File dataFile = FileManager.file(FileManager.appDataDir, "data", "layouts.json");
		File userFile = FileManager.file(FileManager.userDataDir, "data", "layouts.json");
		if (dataFile.exists() && !userFile.exists()) {
			FileManager.copy(dataFile, userFile);
		}
	}
	
	
	@JsonProperty
	public String nombre;
	
	
	@JsonProperty
	public String impresora;
	
	@JsonProperty
	public int paguinaInicio = 1;
	
	@JsonProperty
	public int paguinaFin = 0;
	
	@JsonProperty
	public int copias = 1;
	
	@JsonProperty
	public boolean noImpBlanco = true;
	
	
	@JsonProperty
	public int noImpBlancoRgb = Color.WHITE.getRGB();
	
	
	/**
	 * Percent of pixels that must match noImpBlancoRgb for a page to count as blank; PdfManager
	 * turns 90 into 0.90, which is also used as the render scale.
	 */
	@JsonProperty
	public int noImpBlancoPorc = 90;
	
	
	public static final int ORIENTACION_AUTO = 0;
	
	public static final int ORIENTACION_HORIZONTAL = 1;
	
	public static final int ORIENTACION_VERTICAL = 2;
	
	@JsonProperty
	public int orientacion = ORIENTACION_AUTO;
	
	@JsonProperty
	public boolean isUseCtrlMeasure = true;
	
	/**
	 * Margin on each side of the printed page; pageFormat2 converts it from millimetres, while
	 * pageFormat uses it as given.
	 */
	@JsonProperty
	public float imageableX;
	
	@JsonProperty
	public float imageableY;
	
	@JsonProperty
	public String path;
	
	@JsonProperty 
	public String lookFileExt = "pdf";
	
	@JsonProperty 
	public boolean isLookFileName;
	
	@JsonProperty 
	public String lookFileName = "";
	
	@JsonProperty 
	public boolean isUnzip = true;
	
	@JsonProperty 
	public String postChangeExt = "dat";
	
	@JsonProperty 
	public int postProccesingFieAction = 0;
	
	
	@JsonProperty
	public String rutaArchivo = System.getProperty("user.home");
	
	@JsonProperty
	public String rutaSalida = AppConfigs.PATH_APP_HOME;
	
	/**
	 * Stored in JSON under a different key than the field name, so both must stay as they are for
	 * existing files to load.
	 */
	@JsonProperty("abrirAlCerrar") 
	public boolean abrirAlImprimir = true;
	
	@JsonProperty
	public boolean eliminaAlSalir = false;
	
	@JsonProperty
	public ZplText zpl = new ZplText();
	
	
    @JsonProperty("layers")
	@JsonDeserialize(using = PdfCut.DeserializerList.class)
	public List<PdfCut> cuts = new ArrayList<>();
    
	@JsonProperty("images")
	@JsonDeserialize(using = PdfImg.DeserializerList.class)
	public List<PdfImg> images = new ArrayList<>();
	
	@JsonIgnore
	public File pdfFileCache;
	
	@JsonIgnore
	public PDDocument pdfDocCache;
	
	public PdfTemplate() {
		
	}
	
	public PdfTemplate(String nombre) {
		this.nombre = nombre;
	}

    
	/**
	 * Matches one extension against a comma-separated, case-insensitive list; e.g. lookFileExt
	 * "pdf, ZIP" and fileExt " zip" become "pdf, zip" and "zip", split into "pdf" and " zip", and
	 * the trimmed second entry matches.
	 */
	public boolean validExt(String fileExt) {
		String thisExt = lookFileExt.toLowerCase();
		fileExt = fileExt.trim().toLowerCase();
		if (!thisExt.contains(",") && thisExt.trim().equals(fileExt)) {
			return true;
		}
		String[] exts = thisExt.split(Pattern.quote(","));
		for (String ext : exts) {
			if (ext.trim().equals(fileExt)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean validExt(File file) {
		return validExt(FileManager.ext(file));
	}
	
	/**
	 * Case-insensitive substring test; with the filter on, an empty lookFileName matches every
	 * name.
	 */
	public boolean validLookFileName(String filename) {
		if (!isLookFileName) {
			return true;
		}
		String fname = filename.toLowerCase();
		String flookFileName = lookFileName.toLowerCase();
		return fname.contains(flookFileName);
	}
	
	/**
	 * Keeps the base name and swaps in postChangeExt; if the rename fails the original file is
	 * returned, so callers cannot tell success from the returned value alone without comparing.
	 */
	public File changeExt(File file) {
		File dest = FileManager.rename(file.getParent(), FileManager.basename(file), postChangeExt);
		return file.renameTo(dest) ? dest : file;
	}
	
	@JsonIgnore
	private File pathFile;
	
	/**
	 * Caches the File and rebuilds it only when the path string no longer equals the cached one's
	 * path.
	 */
	public File path() {
		if (path == null) {
			return null;
		}
		if (pathFile == null || !pathFile.getPath().equals(path)) {
			pathFile = new File(path);
		}
		return pathFile;
	}
	

	/**
	 * Templates with a name filter order before those without; two filtered ones order by
	 * lookFileName, and two unfiltered ones compare equal.
	 */
	@Override
	public int compareTo(PdfTemplate other) {
		if (isLookFileName) {
			if (other.isLookFileName) {
				return lookFileName.compareTo(other.lookFileName);
			}
			return -1;
		}
		return other.isLookFileName ? 1 : 0;
	}
	

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(nombre); 
		if (!Strings.isEmpty(impresora)) {
            result.append(" - ").append(impresora);
        }
		return result.toString();
	}
	
	/**
	 * Any failure is printed and turned into an empty list, so callers never get null.
	 */
	public static List<PdfTemplate> read() {
		try {
			return dao.all();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new ArrayList<>();
	}
	
	public static void write(List<PdfTemplate> layouts) {
		try {
			dao.writeObjects(layouts);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void cerrarPdf() {
		FileManager.close(pdfDocCache);
		pdfDocCache = null;
	}
	
	/**
	 * The previous document is closed first, so at most one cached PDDocument is open per
	 * template; the folder is remembered in rutaArchivo.
	 */
	public void leerPdf(File pdf) throws Exception {
		cerrarPdf();
		this.rutaArchivo = pdf.getParent();
		this.pdfFileCache = pdf;
		this.pdfDocCache = PDDocument.load(pdf);
	}
	
	public void crearPaguinas(PDPanelView panelPdf) throws Exception {
		panelPdf.createPages(this);
	}
	
}
