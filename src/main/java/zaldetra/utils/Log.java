package zaldetra.utils;

/**
 * Traces to the standard error when debug logging is on (system property zaldetra.debug=true).
 */
public final class Log {
    private static final boolean DEBUG = Boolean.getBoolean("zaldetra.debug");

    private Log() {
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            System.err.println(args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void e(Throwable e) {
        e.printStackTrace();
    }
}
