/*
 * Application-wide constants for implementing types: app identity and version, FTP connection
 * settings, portal addresses, free and pro display colors, free-version limits, timing periods and
 * storage paths. The path constants are built through FileManager once, when the interface is
 * initialized.
 */
package zaldetra.config;

import java.awt.Color;

import zaldetra.utils.FileManager;

/**
 * Package-private, so only types in zaldetra.config can implement it; every field is implicitly
 * public static final.
 */
interface ConfConst {
    // APP
    String APP_NAME = "PDF Label CUT LD";
    int APP_ID = 3;
    String APP_UUID = "YOUR_APP_UUID";
    String APP_VERSION = "3.0.3";
    boolean APP_DEBUG = false;
    String APP_KEY = "YOUR_APP_KEY";

    String FTP_HOST = "ftp.vendor.example";
    int FTP_PORT = 21;
    String FTP_USERNAME = "user@vendor.example";
    String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
    boolean FTP_TLS = false;
    int FTP_CONNECT_TIMEOUT = 14000;

    String URL_PAY = "https://portal.vendor.example";
    String URL_MANAGER_LICENSES = "https://portal.vendor.example/licenses";
    String URL_TUTORIAL = "https://vendor.example/zaldetra/tutorial";

    Color FREE_COLOR = new Color(204, 0, 0);
    Color PRO_COLOR = Color.decode("#46B39C");

    int PRINT_LIMIT_FOR_FREE_VERSION = 5;

    int TEMPLATES_LIMIT_FOR_FREE_VERSION = 3;

    int SECS_WAITING_HIDE_ADS = 10;

    /**
     * Five minutes, in milliseconds.
     */
    long PERIOD_FOR_ADS = 5 * 60 * 1000L;
    /**
     * The same 300000 ms as the ads period: 5 * 60 * 1000.
     */
    long PERIOD_FOR_LICENSE = 5 * 60 * 1000L;

    /**
     * The app home sits under the user's Documents folder, while the log, cache and advertising
     * paths are built from FileManager.userDataDir, with advertising nested inside cache.
     */
    String PATH_APP_HOME = FileManager.path(FileManager.userHome(), "Documents", "Example Vendor", APP_NAME);
    String PATH_LOG_DEBUG = FileManager.path(FileManager.userDataDir, "log");
    String PATH_ADVERTISING = FileManager.path(FileManager.userDataDir, "cache", "advertising");
    String PATH_CACHE = FileManager.path(FileManager.userDataDir, "cache");

}//ConfConst
