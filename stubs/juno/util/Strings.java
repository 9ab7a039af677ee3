// Stand-in for the juno library (served by no registry): only the members the program calls.
package juno.util;

public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }
}
