/*
 * Shows one page of a PDFBox document as a Swing component and paints the template's cuts and
 * pictures over it, reading them and the selection from the owning PDPanelView. The rendered page
 * sits behind a SoftReference and is rendered again only after the collector drops it. Node
 * rectangles are top-left-origin points; toUser maps them into PDF user space for paintPage, which
 * stamps pictures into the page content, and for cutPages, which builds one cropped page per cut.
 * A press picks a node to move or resize or starts a band for a new cut, drags update it, and the
 * release reports the result to the panel.
 */
package zaldetra.components;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.utils.Log;

/**
 * One page of the loaded PDF in the design view, with the template's cuts and pictures over it.
 * Nodes are in points from the page's top-left as shown (crop box, page rotation applied).
 */
public class PDPageView extends JComponent {

	/** Pixels per point on screen. */
	public static final float SCALE = 1f;
	/**
	 * HANDLE is both the side of the square drawn on a node's bottom-right corner and the hit
	 * tolerance for inCorner; MIN_SIZE is the least width and height a resize keeps and a band
	 * needs to become a cut.
	 */
	static final float HANDLE = 6f, MIN_SIZE = 4f;
	static final Color CUT_COLOR = new Color(0, 120, 215), SELECTED_COLOR = new Color(230, 80, 0),
			BORDE_COLOR = new Color(0, 160, 60);

	public int index;
	/**
	 * Points as shown: the crop box sides are swapped at 90 and 270 degrees, so a 612 x 792 box
	 * rotated 90 gives 792 x 612.
	 */
	public final float pageWidth, pageHeight;
	private final PDPanelView panel;
	private final PDFRenderer renderer;
	/**
	 * The collector may clear it; image() renders again when get() returns null.
	 */
	private SoftReference<BufferedImage> image;

	// mouse state: the node dragged (moved or resized) or the new cut being drawn
	private PDNodeView drag;
	/**
	 * resize is fixed at the press; moved turns true on the first drag, so a click without motion
	 * reports no change.
	 */
	private boolean resize, moved;
	/**
	 * Press point and node geometry at the press; each drag computes from these rather than adding
	 * up deltas.
	 */
	private float startX, startY, nodeX, nodeY, nodeW, nodeH;
	private Rectangle2D.Float band;

	public PDPageView(PDPanelView panel, PDFRenderer renderer, int index, PDPage page) {
		this.panel = panel;
		this.renderer = renderer;
		this.index = index;
		PDRectangle box = page.getCropBox();
		boolean turned = page.getRotation() % 180 != 0;
		pageWidth = turned ? box.getHeight() : box.getWidth();
		pageHeight = turned ? box.getWidth() : box.getHeight();
		Dimension size = new Dimension((int) Math.ceil(pageWidth * SCALE), (int) Math.ceil(pageHeight * SCALE));
		setPreferredSize(size);
		setMinimumSize(size);
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * Maps points from the shown page's top-left to the page's user space.
	 */
	static AffineTransform toUser(PDPage page) {
		PDRectangle c = page.getCropBox();
		float l = c.getLowerLeftX(), b = c.getLowerLeftY(), w = c.getWidth(), h = c.getHeight();
		// Normalises first, so -90 is handled as 270 and 450 as 90; rotations that are not
		// multiples of 90 take the default.
		switch ((page.getRotation() % 360 + 360) % 360) {
			case 90:
				return new AffineTransform(0, 1, 1, 0, l, b);
			case 180:
				return new AffineTransform(-1, 0, 0, 1, l + w, b);
			case 270:
				// Shown (x, y) becomes user (l + w - y, b + h - x).
				return new AffineTransform(0, -1, -1, 0, l + w, b + h);
			default:
				// Rotation 0 flips y only: with the crop box at (0, 0) and 792 high, shown (10,
				// 20) is user (10, 772).
				return new AffineTransform(1, 0, 0, -1, l, b + h);
		}
	}

	/**
	 * Draws the template's pictures into the page's content (appended), with their opacity.
	 */
	public void paintPage(PDDocument doc, PDPage page) {
		List<PdfImg> imgs = panel.images();
		Log.d("PDPageView.paintPage: index=%s, images=%s", index, imgs.size());
		if (imgs.isEmpty()) {
			return;
		}
		AffineTransform at = toUser(page);
		// The last true wraps the existing content in a saved graphics state, so transforms it
		// leaves behind do not move the pictures.
		try (PDPageContentStream cs = new PDPageContentStream(doc, page, AppendMode.APPEND, true, true)) {
			for (PdfImg img : imgs) {
				PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
				gs.setNonStrokingAlphaConstant(img.opacity);
				gs.setStrokingAlphaConstant(img.opacity);
				// Moves to the picture's shown bottom-left and scales by a negative height, so the
				// image's unit square comes out upright: its bottom edge lands at shown y + height
				// and its top at shown y.
				AffineTransform m = new AffineTransform(at);
				m.translate(img.x, img.y + img.height);
				m.scale(img.width, -img.height);
				cs.saveGraphicsState();
				cs.setGraphicsStateParameters(gs);
				cs.drawImage(panel.xobject(doc, img), new Matrix(m));
				cs.restoreGraphicsState();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * One new page per cut, sharing this page's contents, with MediaBox and CropBox on the cut.
	 */
	public List<PDPage> cutPages(PDPage page, List<PdfCut> cuts) {
		AffineTransform at = toUser(page);
		// Every cut page gets this page's content object and resources, so only its MediaBox and
		// CropBox limit what shows.
		COSBase contents = page.getCOSObject().getItem(COSName.CONTENTS);
		PDResources resources = page.getResources();
		List<PDPage> result = new ArrayList<>();
		for (PdfCut cut : cuts) {
			// getBounds2D gives the axis-aligned user box: at rotation 0 with a 792-high crop box
			// at (0, 0), cut (0, 0, 100, 50) becomes (0, 742, 100, 50).
			Rectangle2D r = at.createTransformedShape(new Rectangle2D.Float(cut.x, cut.y, cut.width, cut.height)).getBounds2D();
			PDRectangle box = new PDRectangle((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
			PDPage p = new PDPage(box);
			p.setCropBox(box);
			p.getCOSObject().setItem(COSName.CONTENTS, contents);
			p.setResources(resources);
			p.setRotation(page.getRotation());
			result.add(p);
		}
		return result;
	}

	private BufferedImage image() {
		BufferedImage img = image == null ? null : image.get();
		if (img == null) {
			try {
				img = renderer.renderImage(index, SCALE);
			} catch (Exception e) {
				// a closed or broken document: show a blank page
				Log.e(e);
				// The fallback is cached like a render, so a broken document is not rendered again
				// on every paint.
				img = new BufferedImage(getPreferredSize().width, getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
			}
			image = new SoftReference<>(img);
		}
		return img;
	}

	/**
	 * Works on a copy of the Graphics so scale, stroke and colour stay local; cuts are painted
	 * before pictures, so pictures cover them, and the band comes last.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.drawImage(image(), 0, 0, getWidth(), getHeight(), null);
		g2.scale(SCALE, SCALE);
		PDNodeView selected = panel.selected;
		for (PdfCut cut : panel.cuts()) {
			g2.setColor(new Color(CUT_COLOR.getRed(), CUT_COLOR.getGreen(), CUT_COLOR.getBlue(), 40));
			g2.fill(rect(cut));
			paintFrame(g2, cut, cut == selected ? SELECTED_COLOR : CUT_COLOR);
		}
		for (PdfImg img : panel.images()) {
			BufferedImage bi = img.image();
			if (bi != null) {
				Graphics2D gi = (Graphics2D) g2.create();
				// Clamped because AlphaComposite.getInstance throws IllegalArgumentException
				// outside 0..1; gi is its own copy so the composite ends with this picture.
				gi.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, img.opacity))));
				gi.drawImage(bi, Math.round(img.x), Math.round(img.y), Math.round(img.width), Math.round(img.height), null);
				gi.dispose();
			}
			if (img == selected) {
				paintFrame(g2, img, SELECTED_COLOR);
			}
		}
		if (band != null) {
			g2.setColor(SELECTED_COLOR);
			g2.draw(band);
		}
		g2.dispose();
		// Drawn on the unscaled original Graphics; pages in range get a second inner rectangle,
		// giving a 2-pixel border.
		boolean marked = panel.inRange(index);
		g.setColor(marked ? BORDE_COLOR : Color.GRAY);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		if (marked) {
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		}
	}

	private void paintFrame(Graphics2D g2, PDNodeView n, Color color) {
		g2.setColor(color);
		g2.setStroke(new BasicStroke(n == panel.selected ? 2f : 1f));
		g2.draw(rect(n));
		g2.fill(new Rectangle2D.Float(n.x + n.width - HANDLE / 2, n.y + n.height - HANDLE / 2, HANDLE, HANDLE));
	}

	static Rectangle2D.Float rect(PDNodeView n) {
		return new Rectangle2D.Float(n.x, n.y, n.width, n.height);
	}

	private final MouseAdapter mouse = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// A disabled page starts no drag or band, so mouseDragged needs no check of its own.
			if (!isEnabled()) {
				return;
			}
			startX = e.getX() / SCALE;
			startY = e.getY() / SCALE;
			PDNodeView node = panel.nodeAt(startX, startY);
			// Selecting before the button check lets the menu open on the selected node; a press
			// on empty area selects null.
			panel.select(node);
			if (SwingUtilities.isRightMouseButton(e)) {
				if (node != null) {
					panel.openMenu(e.getLocationOnScreen(), node);
				}
				return;
			}
			if (node != null) {
				drag = node;
				resize = node.inCorner(startX, startY, HANDLE);
				nodeX = node.x;
				nodeY = node.y;
				nodeW = node.width;
				nodeH = node.height;
			} else {
				band = new Rectangle2D.Float(startX, startY, 0, 0);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			float px = e.getX() / SCALE, py = e.getY() / SCALE;
			if (drag != null) {
				if (resize) {
					// Size is clamped, not position: with nodeW 50 and the pointer 60 points to
					// the left, the width becomes 4.
					drag.width = Math.max(MIN_SIZE, nodeW + px - startX);
					drag.height = Math.max(MIN_SIZE, nodeH + py - startY);
				} else {
					drag.x = nodeX + px - startX;
					drag.y = nodeY + py - startY;
				}
				moved = true;
				panel.repaintPages();
			} else if (band != null) {
				// Corners are ordered, so dragging up or left still gives a positive size.
				band.setFrameFromDiagonal(startX, startY, px, py);
				repaint();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (drag != null && moved) {
				panel.nodeChanged(drag);
			} else if (band != null && band.width >= MIN_SIZE && band.height >= MIN_SIZE) {
				panel.addCut(band.x, band.y, band.width, band.height);
			}
			drag = null;
			band = null;
			moved = false;
			repaint();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			float px = e.getX() / SCALE, py = e.getY() / SCALE;
			PDNodeView node = isEnabled() ? panel.nodeAt(px, py) : null;
			setCursor(Cursor.getPredefinedCursor(node == null ? Cursor.CROSSHAIR_CURSOR
					: node.inCorner(px, py, HANDLE) ? Cursor.SE_RESIZE_CURSOR : Cursor.MOVE_CURSOR));
		}
	};
}
