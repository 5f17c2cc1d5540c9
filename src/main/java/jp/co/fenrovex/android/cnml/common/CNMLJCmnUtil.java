package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * This class provides the method related to the mobile printer common.<br>
 */
@SuppressWarnings("unused")
public class CNMLJCmnUtil {

    //---------------------------------------------
    // constant value definition
    //---------------------------------------------
    public static final int WEBDAV_PORT_MIN = 1024;
    public static final int WEBDAV_PORT_MAX = 65535;

    /**
     * This is a double so division keeps fractions. For example, 1536 / KILOBYTE = 1.5.
     */
    public static final double KILOBYTE = 1024;

    /**
     * isMatch wraps the caller's character class in these parts. For example, "0-9" becomes
     * "^[0-9]+$". Because of the "+", an empty string never matches.
     */
    private static final String MATCH_PATTERN_HEADER = "^[";
    private static final String MATCH_PATTERN_FOOTER = "]+$";
    private static final String IP_PATTERN =
     "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}"
     +"(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";

    /** Space character regular expression */
    private static final String MATCH_BLANK = "[\\s\t]";

    @NonNull
    public static final String SLASH = "/";
    @NonNull
    public static final String EQUAL = "=";
    @NonNull
    public static final String AMPERSAND = "&";
    @NonNull
    public static final String QUESTION = "?";
    @NonNull
    public static final String LOW_LINE = "_";
    @NonNull
    public static final String COLON = ":";
    @NonNull
    public static final String DOT = ".";
    @NonNull
    public static final String DOUBLE_QUOTATION = "\"";
    @NonNull
    public static final String STRING_EMPTY = "";
    @NonNull
    public static final String STRING_SPACE = " ";
    @NonNull
    public static final String LF = "\n";

    // For match string.
    // Provided for string codes like Alphabets, numbers and ASCII code definitions.
    // Used with CNMLJCmnUtil#isMatch(String, String).
    // code example) strs.matches("^[0-9]+$");
    @NonNull
    public static final String MATCH_PATTERN_CODES_ALPHABET = "a-zA-Z";
    @NonNull
    public static final String MATCH_PATTERN_CODES_NUMBER = "0-9";
    @NonNull
    public static final String MATCH_PATTERN_CODES_ASCII = "\\u0020-\\u007E";

    //---------------------------------------------
    // method definition
    //---------------------------------------------

    /**
     * Check given string is blank or not.
     *
     * @param str = string to be checked.
     * @return result of existing of blank character.
     */
    public static boolean isBlank(@Nullable final String str) {

        // Null and "" count as blank.
        if (str == null || str.length() <= 0) {
            return true;
        }

        int index = 0;
        final int max = str.length();
        // Each char is tested alone. The loop stops at the first non-whitespace char, and the
        // string is blank only if the loop reaches the end.
        while (index < max && str.substring(index, index + 1).matches(MATCH_BLANK)) {
            index++;
        }
        if (index == max) {
            return true;
        }

        return false;
    }

    /**
     * Check given string is empty or not.
     *
     * @param str = string to be checked
     * @return result of existence of string.
     */
    public static boolean isEmpty(@Nullable final String str) {

        // Unlike isBlank, a string of spaces is not empty.
        return (str == null || "".equals(str));
    }

    /**
     * Check given string is a IPAddress or not.
     *
     * @param address = IP address string
     * @return result of IPAddress
     */
    @Deprecated
    public static boolean isIPAddress(@Nullable final String address) {
        if (null == address) {
            return false;
        }
        if (address.length() <= 0) {
            return false;
        }

        return address.matches(IP_PATTERN);
    }

    /**
     * Check given two strings are equal or not.
     *
     * @param strA = string A
     * @param strB = string B
     * @return result of comparison
     */
    public static boolean stringEqual(@Nullable final String strA, @Nullable final String strB) {
        // Two nulls count as equal.
        if (strA == null && strB == null) {
            return true;
        }
        if (strA == null || strB == null) {
            return false;
        }
        return strA.equals(strB);
    }

    /**
     * Check given string matches given pattern or not.
     *
     * @param str     = string to be checked.
     * @param pattern = pattern
     * @return result of boolean
     */
    public static boolean isMatch(@Nullable final String str, @Nullable final String pattern) {
        if (str == null || pattern == null) {
            return false;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(MATCH_PATTERN_HEADER)
                .append(pattern)
                .append(MATCH_PATTERN_FOOTER);
        final String check = sb.toString();
        return str.matches(check);
    }

    /**
     * Change string to integer.<br>
     * This function calls CNMLJCmnUtil#stringToInt(String, int) for return 0.
     *
     * @param intStr = const char* format integer = string to be converted
     * @return converted integer
     */
    public static int stringToInt(@Nullable final String intStr) {
        return stringToInt(intStr, 0);
    }

    /**
     * Change string to integer.<br>
     * When no correct value is set to the target,<br>
     * it returns the value set to the default value.<br>
     *
     * @param intStr       = const char* format integer = string to be converted
     * @param defaultValue = returning value when the string cannot be converted.
     * @return converted integer
     */
    public static int stringToInt(@Nullable final String intStr, int defaultValue) {
        if (intStr != null) {
            try {
                // A parse failure, such as "12a" or a value outside int range, logs the error and
                // returns the default. A null input returns the default without logging.
                defaultValue = Integer.parseInt(intStr);

            } catch (final NumberFormatException ex) {
                CNMLACmnLog.out(ex);
            }
        }
        return defaultValue;
    }

    /**
     * Execute query analysis.
     *
     * @param query = query string, represented as ("key1=value1&key2=value2&key3=value3").
     * @return the link list.
     */
    @Nullable
    public static Map<String, String> parseQuery(@Nullable final String query) {
        if (query == null || query.length() <= 0) {
            return null;
        }

        // split takes a regex, but "&" and "=" have no special meaning there. When a key appears
        // twice, the last value wins.
        final String[] keyValues = query.split(AMPERSAND);
        final Map<String, String> linkList = new HashMap<>();
        for (final String key : keyValues) {
            final String[] strs = key.split(EQUAL);
            linkList.put(strs[0], (strs.length > 1) ? strs[1] : STRING_EMPTY);
        }
        return linkList;
    }

    /**
     * Execute a query analysis (only one set of key, value).
     * "key=value" is expected as string format.
     *
     * @param query = query string.
     * @return Key, Value link list.
     */
    @Nullable
    public static Map<String, String> parseQueryOneSet(@Nullable final String query) {
        if (query == null || query.length() <= 0) {
            return null;
        }

        final Map<String, String> linkList = new HashMap<>(1);
        // The split is at the first "=", so "a=b=c" gives {a: "b=c"}. A string with no "=" or a
        // leading "=" gives an empty map, not null.
        final int keyLength = query.indexOf(EQUAL);
        if (keyLength > 0) {
            linkList.put(query.substring(0, keyLength), query.substring(keyLength + 1));
        }
        return linkList;
    }

    /**
     * Check given list is empty or not.
     * @param list target check list
     * @return check result
     */
    public static boolean isEmpty(@Nullable final List<?> list) {
        // A list holding only nulls counts as empty.
        if (list == null || list.size() <= 0) {
            return true;
        }
        for (final Object a : list) {
            if (a != null) {
                return false;
            }
        }
        return true;
    }
}
