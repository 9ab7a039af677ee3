// Stand-in for the juno library (served by no registry): only the members the program calls.
package juno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates {
    private Dates() {
    }

    public static String dateTimeFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String dateTimeFormat(long millis) {
        return dateTimeFormat(new Date(millis));
    }

    /** The current date and time in the given pattern. */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static Date parseDate(String s, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(s);
    }
}
