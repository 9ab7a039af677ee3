/*
 * Runs tasks on new threads and looks up an installed printer by name.
 */
package zaldetra.utils;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public final class Utils {
    private Utils() {
    }

    public static void execute(Runnable task) {
        // Each call starts its own thread; no pool limits how many run at once.
        new Thread(task, "zaldetra-task").start();
    }

    /** The printer of this computer with that name, or null. */
    public static PrintService findPrintService(String name) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // Names are compared ignoring case and the first match wins.
            if (service.getName().equalsIgnoreCase(name)) {
                return service;
            }
        }
        return null;
    }
}
