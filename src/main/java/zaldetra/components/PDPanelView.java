/*
 * Stacks one PDPageView per page of the template's cached PDDocument in a scroll pane and keeps
 * the state those page views read: the template's cuts and pictures, the selected node, the marked
 * page range and a per-document cache of embedded pictures. Nodes come from the template given to
 * createPages, or from the NodesModel's template when none is shown. New nodes go through the
 * model when it holds that same template, so its listeners fire, and otherwise straight into the
 * template's lists. Page components are swapped on the event thread through onEdt, while the
 * volatile pages list is replaced at once for other threads.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.lang.Lang;
import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;

/**
 * Design view: the pages of the loaded PDF one under another, with a small toolbar (open, print).
 * Works without a model too (the watch service only creates the pages to cut them).
 */
public class PDPanelView extends javax.swing.JPanel {

	/**
	 * When set, createPages adds one cut over the whole first page to a template without cuts.
	 */
	public boolean crear_cut_default;

	/**
	 * Optional; null when the panel only creates and cuts pages.
	 */
	private NodesModel model;
	private PdfTemplate template;
	/**
	 * Replaced as a whole by createPages and clearPages; volatile so threads other than the event
	 * thread see the newest list.
	 */
	private volatile List<PDPageView> pages = new ArrayList<>();
	/**
	 * Package-private because page views read it while painting; a cut, a picture or null.
	 */
	PDNodeView selected;
	/**
	 * 1-based; an end below 1 means the last page, so the defaults 1 and 0 mark every page.
	 */
	private int paguinaInicio = 1, paguinaFin = 0;
	// pictures already put in the document being cut, by file
	private PDDocument imgDoc;
	/**
	 * Valid only for imgDoc; xobject clears it when another document comes in, since each image
	 * object is created in its document.
	 */
	private final Map<String, PDImageXObject> imgCache = new HashMap<>();

	public PDPanelView() {
		initComponents();
	}

	private void initComponents() {
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string");
		toolBar = new javax.swing.JToolBar();
		btnOpen = new javax.swing.JButton();
		btnPrint = new javax.swing.JButton();
		scrollPane = new javax.swing.JScrollPane();
		pagesPanel = new javax.swing.JPanel();

		setLayout(new BorderLayout());
		toolBar.setFloatable(false);
		btnOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/open_file-24.png"))); // NOI18N
		btnOpen.setText(bundle.getString("PDPanelView.btnOpen.text"));
		btnOpen.setToolTipText(bundle.getString("PDPanelView.btnOpen.toolTipText"));
		btnOpen.addActionListener(this::openFileActionPerformed);
		toolBar.add(btnOpen);
		btnPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_24.png"))); // NOI18N
		btnPrint.setText(bundle.getString("PDPanelView.btnPrint.text"));
		btnPrint.setToolTipText(bundle.getString("PDPanelView.btnPrint.toolTipText"));
		btnPrint.addActionListener(this::toPrintActionPerformed);
		toolBar.add(btnPrint);
		add(toolBar, BorderLayout.NORTH);

		pagesPanel.setLayout(new java.awt.GridBagLayout());
		pagesPanel.setBackground(Color.LIGHT_GRAY);
		scrollPane.setViewportView(pagesPanel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane, BorderLayout.CENTER);
	}

	public void setModel(NodesModel model) {
		if (this.model != null) {
			this.model.removeListDataListener(modelListener);
		}
		this.model = model;
		// model must not be null here; the listener repaints the pages on list changes.
		model.addListDataListener(modelListener);
	}

	/**
	 * A view of every page of template.pdfDocCache. The pictures painted into the cut pages are
	 * this template's.
	 */
	public void createPages(PdfTemplate template) {
		Log.d("PDPanelView.createPages: %s", template.nombre);
		// Clears first, so the old template's selection and page components never outlive it.
		clearPages();
		this.template = template;
		PDDocument doc = template.pdfDocCache;
		// One renderer is shared by every page view of this document.
		PDFRenderer renderer = new PDFRenderer(doc);
		List<PDPageView> list = new ArrayList<>();
		for (int i = 0; i < doc.getNumberOfPages(); i++) {
			list.add(new PDPageView(this, renderer, i, doc.getPage(i)));
		}
		pages = list;
		paguinaInicio = template.paguinaInicio;
		paguinaFin = template.paguinaFin;
		// Runs after template is set, so the cut lands in this template and covers the first
		// page's shown size; the flag is cleared whether or not a cut was added.
		if (crear_cut_default && template.cuts.isEmpty() && !list.isEmpty()) {
			addCut(0, 0, list.get(0).pageWidth, list.get(0).pageHeight);
		}
		crear_cut_default = false;
		// list is local, so a later createPages cannot change what this queued task adds.
		onEdt(() -> {
			pagesPanel.removeAll();
			java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
			// gridx 0 with the default relative gridy puts each page below the previous one.
			c.gridx = 0;
			c.insets = new java.awt.Insets(5, 5, 5, 5);
			for (PDPageView p : list) {
				pagesPanel.add(p, c);
			}
			pagesPanel.revalidate();
			pagesPanel.repaint();
		});
	}

	public void clearPages() {
		Log.d("PDPanelView.clearPages");
		pages = new ArrayList<>();
		// With template null, template() falls back to the model's template.
		template = null;
		selected = null;
		onEdt(() -> {
			pagesPanel.removeAll();
			pagesPanel.revalidate();
			pagesPanel.repaint();
		});
	}

	public List<PDPageView> pages() {
		return pages;
	}

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * The template of the pages shown, or the model's one when none is shown.
	 */
	PdfTemplate template() {
		// Template set gives it; template null and no model gives null; otherwise the model's
		// template.
		return template != null || model == null ? template : model.template();
	}

	List<PdfCut> cuts() {
		PdfTemplate t = template();
		return t == null ? Collections.emptyList() : t.cuts;
	}

	List<PdfImg> images() {
		PdfTemplate t = template();
		return t == null ? Collections.emptyList() : t.images;
	}

	/**
	 * Through the model when it holds this template, so the change is saved at once.
	 */
	private void addNode(PDNodeView node) {
		// Compared by identity; when the model holds another template, the node goes straight into
		// the shown one and no model event fires.
		if (model != null && model.template() == template()) {
			model.addNode(node);
		} else if (node instanceof PdfCut) {
			template().cuts.add((PdfCut) node);
		} else {
			template().images.add((PdfImg) node);
		}
		select(node);
	}

	void nodeChanged(PDNodeView node) {
		if (model != null) {
			model.fireContentsChanged(node);
		}
	}

	void addCut(float x, float y, float width, float height) {
		// Numbered from the count: with two cuts the new one is the third.
		addNode(new PdfCut(Lang.get("PDPanelView.cutName", cuts().size() + 1), x, y, width, height));
	}

	public void addPicture(File file) throws IOException {
		Log.d("PDPanelView.addPicture: %s", file);
		BufferedImage bi = ImageIO.read(file);
		// ImageIO.read returns null when no reader knows the file, reported here as an
		// IOException.
		if (bi == null) {
			throw new IOException(Lang.get("PDPanelView.badImage", file));
		}
		// its pixels as points, at most half the first page wide
		float max = pages.isEmpty() ? 200f : pages.get(0).pageWidth / 2;
		// A 612-wide first page gives max 306; a 1200 x 800 image gets scale 0.255 and size 306 x
		// 204, while a 100 x 80 image keeps scale 1.
		float scale = Math.min(1f, max / Math.max(bi.getWidth(), bi.getHeight()));
		PdfImg img = new PdfImg();
		img.name = file.getName();
		img.file = file.getAbsolutePath();
		img.x = 20;
		img.y = 20;
		img.width = bi.getWidth() * scale;
		img.height = bi.getHeight() * scale;
		addNode(img);
	}

	public void duplicateCutDown(PdfCut cut) {
		addCut(cut.x, cut.y + cut.height, cut.width, cut.height);
	}

	PDImageXObject xobject(PDDocument doc, PdfImg img) throws IOException {
		if (doc != imgDoc) {
			imgDoc = doc;
			imgCache.clear();
		}
		// Keyed by path, so one file is embedded once per document however many pictures or pages
		// use it.
		PDImageXObject x = imgCache.get(img.file);
		if (x == null) {
			x = PDImageXObject.createFromFileByExtension(new File(img.file), doc);
			imgCache.put(img.file, x);
		}
		return x;
	}

	PDNodeView nodeAt(float x, float y) {
		List<PdfImg> imgs = images();
		// Pictures before cuts and last to first, the reverse of paint order, so the node drawn on
		// top wins; the handle area counts too, though it reaches past the rectangle.
		for (int i = imgs.size() - 1; i >= 0; i--) {
			if (imgs.get(i).contains(x, y) || imgs.get(i).inCorner(x, y, PDPageView.HANDLE)) {
				return imgs.get(i);
			}
		}
		List<PdfCut> cuts = cuts();
		for (int i = cuts.size() - 1; i >= 0; i--) {
			if (cuts.get(i).contains(x, y) || cuts.get(i).inCorner(x, y, PDPageView.HANDLE)) {
				return cuts.get(i);
			}
		}
		return null;
	}

	void select(PDNodeView node) {
		selected = node;
		// Every page repaints, since the old and new selection may be on different pages.
		repaintPages();
	}

	/**
	 * Selects the node and shows it on the first page.
	 */
	private void requestFocus(List<? extends PDNodeView> nodes, int index) {
		// An index out of range clears the selection.
		select(index >= 0 && index < nodes.size() ? nodes.get(index) : null);
		if (selected != null && !pages.isEmpty()) {
			PDNodeView n = selected;
			float k = PDPageView.SCALE;
			// Only the first page scrolls; node points become pixels through SCALE.
			pages.get(0).scrollRectToVisible(new java.awt.Rectangle((int) (n.x * k), (int) (n.y * k), (int) (n.width * k), (int) (n.height * k)));
		}
	}

	public void requestFocusCut(int index) {
		requestFocus(cuts(), index);
	}

	public void requestFocusImg(int index) {
		requestFocus(images(), index);
	}

	boolean inRange(int index) {
		int page = index + 1;
		// With inicio 2 and fin 0, index 0 (page 1) is not marked and index 1 onward is, up to the
		// last page; an inicio below 1 counts as 1.
		return page >= Math.max(paguinaInicio, 1) && (paguinaFin < 1 || page <= paguinaFin);
	}

	/**
	 * Marks the pages paguinaInicio..paguinaFin (1-based; fin below 1 is the last page).
	 */
	public void paintBorde(int paguinaInicio, int paguinaFin) {
		this.paguinaInicio = paguinaInicio;
		this.paguinaFin = paguinaFin;
		repaintPages();
	}

	void repaintPages() {
		pagesPanel.repaint();
	}

	void openMenu(Point location, PDNodeView node) {
		// Dispatches by runtime type; any other node is ignored.
		if (node instanceof PdfCut) {
			openMenu(location, (PdfCut) node);
		} else if (node instanceof PdfImg) {
			openMenu(location, (PdfImg) node);
		}
	}

	public void openMenu(Point location, PdfCut cut) {
	}

	public void openMenu(Point location, PdfImg img) {
	}

	public void enabledOpenButton(boolean enabled) {
		btnOpen.setEnabled(enabled);
	}

	public void enabledMenuButtons(boolean enabled) {
		btnPrint.setEnabled(enabled);
	}

	public void openFileActionPerformed(ActionEvent evt) {
	}

	public void toPrintActionPerformed(ActionEvent evt) {
	}

	private final ListDataListener modelListener = new ListDataListener() {
		@Override
		public void intervalAdded(ListDataEvent e) {
			repaintPages();
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			// Uses equals on both lists; a selection still present in either stays selected.
			if (!cuts().contains(selected) && !images().contains(selected)) {
				selected = null;
			}
			repaintPages();
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			repaintPages();
		}
	};

	// Variables declaration
	private javax.swing.JButton btnOpen;
	private javax.swing.JButton btnPrint;
	private javax.swing.JPanel pagesPanel;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JToolBar toolBar;
	// End of variables declaration
}
