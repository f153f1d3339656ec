package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers. Whitespace here is Character.isWhitespace or Character.isSpaceChar.
 */
public abstract class StringUtils {
    public static boolean contains(CharSequence text, char c) {
        return text.toString().indexOf(c) >= 0;
    }

    /**
     * Drops trailing characters found in chars: "2.500000" with '0' gives "2.5".
     */
    public static String trimEnd(String s, char... chars) {
        String set = new String(chars);
        int end = s.length();
        // Only the listed characters go: trimEnd("2.000", '0') gives "2.", and the dot stays
        // unless it is listed too. With no chars, nothing is trimmed.
        while (end > 0 && set.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * The last n characters, or the whole string when it is shorter. Note the count comes first.
     */
    public static String takeLast(int n, String s) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        // takeLast(2, "abc") gives "bc", and takeLast(3, "ab") gives "ab".
        return s.substring(s.length() - Math.min(n, s.length()));
    }

    /**
     * The string without its first n characters; empty when it is shorter.
     */
    public static String substringFrom(int n, String s) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        // substringFrom(5, "abc") gives "".
        return s.substring(Math.min(n, s.length()));
    }

    /**
     * The text before the first delimiter, or the whole string without one.
     */
    public static String substringBefore(String s, char delimiter) {
        int index = s.indexOf(delimiter);
        return index == -1 ? s : s.substring(0, index);
    }

    /**
     * The text after the first delimiter, or the whole string without one.
     */
    public static String substringAfter(String s, char delimiter) {
        int index = s.indexOf(delimiter);
        return index == -1 ? s : s.substring(index + 1);
    }

    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        // Uses the wider whitespace test, so a no-break space U+00A0 is removed, which String.trim
        // keeps.
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        // end > start stops an all-whitespace text from being scanned twice. Such text yields an
        // empty sequence.
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /**
     * True when empty or all whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        // An empty text has no character to fail the test, so it counts as blank.
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits at every delimiter, keeping empty pieces: "a,,b" gives "a", "", "b".
     */
    public static List split(CharSequence text, char... delimiters) {
        String s = text.toString();
        String set = new String(delimiters);
        ArrayList parts = new ArrayList(10);
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (set.indexOf(s.charAt(i)) >= 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // The last piece is added after the loop, so "a," gives "a" and "", and an empty text
        // gives one empty piece.
        parts.add(s.substring(start));
        return parts;
    }

    public static int indexOf(CharSequence text, String s, int start) {
        return text.toString().indexOf(s, start);
    }

    /**
     * The "HH:mm" part of a time: "06:42:00" or "06:42+02:00" gives "06:42"; shorter text is
     * returned as is.
     */
    public static String withoutZone(String time) {
        // Cuts by length only, so hours must be zero-padded: "6:42:00" would give "6:42:".
        return time.length() > 5 ? time.substring(0, 5) : time;
    }

    private static boolean isWhitespace(char c) {
        // Covers Java whitespace and also Unicode space separators such as U+00A0.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
