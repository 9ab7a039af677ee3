// Stand-in for the juno library (served by no registry): only the members the program calls.
package juno.util;

public final class Convert {
    private Convert() {
    }

    /** The number in s, or def when s is not an integer. */
    public static int toInt(CharSequence s, int def) {
        try {
            return Integer.parseInt(s.toString().trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** null gives "". */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }
}
