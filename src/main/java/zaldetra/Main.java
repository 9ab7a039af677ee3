package zaldetra;

import java.awt.EventQueue;
import java.util.UUID;

import zaldetra.components.MainFrame;
import zaldetra.storage.AppPref;
import zaldetra.utils.AppLicense;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;

/**
 * Starts PDF Label CUT.
 */
public class Main {

    public static void main(String[] args) {
        Log.d("Main.main");
        try {
            // The device id is made once for this computer and kept in prefe.json; the licence is
            // checked against it.
            AppPref appPref = AppPref.get();
            if (appPref.deviceId == null || appPref.deviceId.isEmpty()) {
                appPref.deviceId = UUID.randomUUID().toString();
                appPref.guardarOrFail();
            }
            AppLicense.get().setKey(appPref.deviceId);
        } catch (Exception e) {
            SwingUtil.showError(null, e);
        }
        EventQueue.invokeLater(() -> MainFrame.getInstance().setVisible(true));
    }
}
