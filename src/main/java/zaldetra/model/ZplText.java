package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import zaldetra.utils.ZplViewer;

/**
 * Render settings a template keeps for turning its ZPL files into PDF.
 */
public class ZplText {

	/**
	 * Print density in dots per mm (8 = 203 dpi).
	 */
	@JsonProperty
	public int density = 8;

	/**
	 * Label size in inches.
	 */
	@JsonProperty
	public float width = 4, height = 6;

	public ZplViewer api() {
		return new ZplViewer(density, width, height);
	}

}
