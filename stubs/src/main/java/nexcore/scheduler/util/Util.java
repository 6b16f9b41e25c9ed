/*
 * Stand-in for the batch scheduler's API (the scheduler is not part of this project and is
 * not rebuilt here): only the members that this project calls.
 */
package nexcore.scheduler.util;

public class Util {

    /**
     * Cuts the text to length, or pads it with spaces up to it. Null counts as empty.
     */
    public static String fitLength(String s, int length) {
        String text = s == null ? "" : s;
        if (text.length() >= length) {
            return text.substring(0, length);
        }
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    public static String nvl(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }
}
