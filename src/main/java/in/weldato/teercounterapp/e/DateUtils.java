/*
 * Holds two stateless text helpers: a check for a non-empty run of digits, and a conversion from
 * the stored date form to a readable one.
 */
package in.weldato.teercounterapp.e;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

    /**
     * True for a non-empty text of digits only, e.g. a mobile number or an OTP.
     */
    public static boolean isValid(String text) {
        // TextUtils.isEmpty also accepts null, so null gives false instead of throwing; "0012"
        // passes, while "12a" and "" do not.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * Turns a stored yyyy-MM-dd date into a readable one, e.g. "2026-12-15" into "15 Dec 2026".
     * A text that does not parse is returned as it is.
     */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
