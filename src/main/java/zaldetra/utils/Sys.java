package zaldetra.utils;

import java.awt.Desktop;
import java.net.URI;

public final class Sys {
    private Sys() {
    }

    /** Opens the address in the browser; without one, the error is shown. */
    public static void openUrl(String url) {
        Log.d("Sys.openUrl: %s", url);
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception | Error e) {
            SwingUtil.showError(null, new Exception("The page " + url + " could not be opened: " + e.getMessage(), e));
        }
    }
}
