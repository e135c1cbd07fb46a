package net.lanlemex.viewer.utils;

import android.util.Patterns;

public class StringUtilities {

    /**
     * Null and zero-length count as empty; whitespace alone does not.
     */
    public static boolean isNullOrEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    public static boolean isEmailValid(CharSequence email) {
        // A null email throws from the matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * @param queryParam
     * @return Query parameter (with quotes) as a string. Example: value1 -> return'value1'
     */
    @Deprecated
    public static String getStringForQuery(String queryParam) {
        // Embedded single quotes are doubled so the value stays one literal
        return "'" + (queryParam == null ? null : queryParam.replace("'", "''")) + "'";
    }
}
