/*
 * Formats the current time with the given SimpleDateFormat pattern in the device's default locale.
 */
package app.files;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String formatNow(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
                Locale.getDefault());
        return dateFormat.format(new Date());
    }
}
