/*
 * Static checks for form input: null or empty strings, a loose email shape, digit-only text, and
 * dates.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isNullorEmpty(String data) {
        return (null == data || data.isEmpty());
    }

    /**
     * email format validation
     */
    public static boolean isValidEmail(String email) {
        if(isNullorEmpty(email)) {
            return false;
        }

        Log.d("EMAIL", email);

        // The pattern is anchored at the start but not at the end, and find() is used, so it needs
        // only one allowed character after "@". For example, "a@b" passes.
        Pattern pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return matcher.find();
    }

    public static boolean isNumeric(String number) {
        return TextUtils.isDigitsOnly(number);
    }

    /**
     * Date validation; every input is currently accepted.
     */
    public static boolean isValidDate(String date) {
        return true;
    }
}
