package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import zaldetra.components.PDNodeView;
import zaldetra.utils.Log;

/**
 * A picture painted into every page before it is cut.
 */
public class PdfImg extends PDNodeView {

	@JsonProperty
	public String file;

	/**
	 * 0 (invisible) to 1 (opaque).
	 */
	@JsonProperty
	public float opacity = 1f;

	@JsonIgnore
	private BufferedImage image;

	/**
	 * The picture for the design view, read once; null when it cannot be read.
	 */
	public BufferedImage image() {
		if (image == null && file != null) {
			try {
				image = ImageIO.read(new File(file));
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return image;
	}

	public static class DeserializerList extends ListDeserializer<PdfImg> {
		public DeserializerList() {
			super(PdfImg.class);
		}
	}
}
