package util;

/**
 * String helpers for the dialogs' messages.
 */
public final class StringUtil {

    /** Joins the two texts; a null text counts as empty. */
    public static String concat(String first, String second) {
        return (first == null ? "" : first) + (second == null ? "" : second);
    }

    private StringUtil() {
    }
}
