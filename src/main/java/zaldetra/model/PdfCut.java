package zaldetra.model;

import zaldetra.components.PDNodeView;

/**
 * A cut area: every page is cut into one label per cut.
 */
public class PdfCut extends PDNodeView {

	public PdfCut() {
	}

	public PdfCut(String name, float x, float y, float width, float height) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public static class DeserializerList extends ListDeserializer<PdfCut> {
		public DeserializerList() {
			super(PdfCut.class);
		}
	}
}
