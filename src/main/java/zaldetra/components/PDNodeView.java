package zaldetra.components;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A node drawn on the pages (a cut or a picture). Plain object stored with the template;
 * the rectangle is in PDF points from the page's top-left.
 */
public abstract class PDNodeView {

	@JsonProperty
	public String name;

	@JsonProperty
	public float x, y, width, height;

	public boolean contains(float px, float py) {
		return px >= x && py >= y && px <= x + width && py <= y + height;
	}

	/**
	 * True when (px, py) is on the bottom-right handle, tol points wide.
	 */
	public boolean inCorner(float px, float py, float tol) {
		return Math.abs(x + width - px) <= tol && Math.abs(y + height - py) <= tol;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Reads a list of nodes; a missing or null list becomes an empty one, never null.
	 */
	public static abstract class ListDeserializer<T extends PDNodeView> extends StdDeserializer<List<T>> {
		private final Class<T> type;

		protected ListDeserializer(Class<T> type) {
			super(List.class);
			this.type = type;
		}

		@Override
		public List<T> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			return ctxt.readValue(p, ctxt.getTypeFactory().constructCollectionType(ArrayList.class, type));
		}

		@Override
		public List<T> getNullValue(DeserializationContext ctxt) {
			return new ArrayList<>();
		}
	}
}
