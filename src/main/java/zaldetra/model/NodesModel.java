/*
 * Two Swing list models expose the cuts and images lists of the current PdfTemplate; their
 * delegates read template() on every call, so they always reflect whichever template is set.
 * setTemplate swaps the template and fires a change on both lists so views reload. Node operations
 * dispatch on the node's runtime type to one of the two lists. A listener added here is registered
 * on both lists, so it hears changes to either.
 */
package zaldetra.model;

import java.util.List;

import javax.swing.event.ListDataListener;

import zaldetra.components.PDNodeView;
import zaldetra.components.commons.BaseListModel;
import zaldetra.utils.Log;

public class NodesModel {
	
	private PdfTemplate template = new PdfTemplate();
	
	/**
	 * Reads through template() rather than holding a list, so the contents follow setTemplate
	 * without re-creating the model.
	 */
	public BaseListModel<PdfCut> cuts = new BaseListModel<PdfCut>() {
		@Override
		protected List<PdfCut> delegate() {
			return template().cuts;
		}
	};
	
	
	public BaseListModel<PdfImg> images = new BaseListModel<PdfImg>() {
		@Override
		protected List<PdfImg> delegate() {
			return template().images;
		}
	};
	
	
	public void addListDataListener(ListDataListener layersListener) {
		cuts.addListDataListener(layersListener);
		images.addListDataListener(layersListener);
	}
	
	public void removeListDataListener(ListDataListener listDataListener) {
		cuts.removeListDataListener(listDataListener);
		images.removeListDataListener(listDataListener);
	}
	
	public void fireContentsChanged() {
		Log.d("NodesModel.fireContentsChanged");
		cuts.fireContentsChanged();
		images.fireContentsChanged();
	}
	
	/**
	 * A node that is neither a PdfCut nor a PdfImg falls through every branch, so no event fires;
	 * addNode and removeNode ignore such nodes the same way.
	 */
	public void fireContentsChanged(PDNodeView node) {
		if (node instanceof PdfCut) {
			cuts.fireContentsChanged((PdfCut) node);
		}
		else if (node instanceof PdfImg) {
			images.fireContentsChanged((PdfImg) node);
		}
	}
	
	public void addNode(PDNodeView node) {
		if (node instanceof PdfCut) {
			cuts.add((PdfCut) node);
		}
		else if (node instanceof PdfImg) {
			images.add((PdfImg) node);
		}
	}
	
	public void removeNode(PDNodeView node) {
		if (node instanceof PdfCut) {
			cuts.removeElement((PdfCut) node);
		}
		else if (node instanceof PdfImg) {
			images.removeElement((PdfImg) node);
		}
	}
	
	/**
	 * The change is fired after the field is replaced, so listeners re-reading the lists already
	 * see the new template's cuts and images.
	 */
	public void setTemplate(PdfTemplate template) {
		Log.d("NodesModel.setTemplate %s", template.nombre);
		this.template = template;
		fireContentsChanged();
	}
	
	public PdfTemplate template() {
		return template;
	}
	
	
}
