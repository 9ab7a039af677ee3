/*
 * Each ConfConst value is copied into a public static final field when this class initialises, and
 * the private constructor prevents instances. The free-version print limit is exposed through a
 * method instead of a field.
 */
package zaldetra.config;

import java.awt.Color;

/**
 * The public face of the package-private ConfConst.
 */
public final class AppConfigs {
    public static final String APP_NAME = ConfConst.APP_NAME;
    public static final String APP_VERSION = ConfConst.APP_VERSION;
    public static final String URL_PAY = ConfConst.URL_PAY;
    public static final String URL_MANAGER_LICENSES = ConfConst.URL_MANAGER_LICENSES;
    public static final Color PRO_COLOR = ConfConst.PRO_COLOR;
    public static final Color FREE_COLOR = ConfConst.FREE_COLOR;
    public static final int SECS_WAITING_HIDE_ADS = ConfConst.SECS_WAITING_HIDE_ADS;
    public static final String PATH_APP_HOME = ConfConst.PATH_APP_HOME;
    public static final String PATH_CACHE = ConfConst.PATH_CACHE;

    private AppConfigs() {
    }

    /**
     * The limit is read from ConfConst on each call rather than stored in a field here.
     */
    public static int getPrintLimitForFreeVersion() {
        return ConfConst.PRINT_LIMIT_FOR_FREE_VERSION;
    }
}
