package zaldetra.lang;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Texts of zaldetra/lang/string.properties and icons of zaldetra/img.
 */
public final class Lang {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("zaldetra/lang/string");

    private Lang() {
    }

    /** The text of the key, with args put in its %s places. */
    public static String get(String key, Object... args) {
        String text = BUNDLE.getString(key);
        return args.length == 0 ? text : String.format(text, args);
    }

    public static ImageIcon getIcon(String name) {
        URL url = Lang.class.getResource("/zaldetra/img/" + name);
        return url == null ? null : new ImageIcon(url);
    }
}
