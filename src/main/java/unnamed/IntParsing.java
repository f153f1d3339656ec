/*
 * Parses a base-10 int from text, returning null instead of throwing on bad input.
 */
package unnamed;

public abstract class IntParsing extends NumericParser {

    // Accumulates the value negatively so that Integer.MIN_VALUE can be parsed without overflow
    public static Integer toIntOrNull(String v) {
        int length = v.length();
        if (length != 0) {
            int result = 0;
            char first = v.charAt(0);
            int limit = -Integer.MAX_VALUE;
            int i;
            boolean negative;
            // Any char below '0' is treated as a possible sign; a lone sign, or any such char
            // other than + or -, gives null.
            if (first < '0') {
                i = 1;
                if (length == 1) {
                    return null;
                }
                if (first != '+') {
                    if (first != '-') {
                        return null;
                    }
                    // Only a minus sign lets the value reach Integer.MIN_VALUE; otherwise the
                    // floor is -Integer.MAX_VALUE.
                    limit = Integer.MIN_VALUE;
                    negative = true;
                } else {
                    negative = false;
                }
            } else {
                negative = false;
                i = 0;
            }
            // When result first drops below this starting threshold, the threshold is replaced
            // once by limit / 10; dropping below that exact bound gives null.
            int multiplyLimit = -59652323;
            for (; i < length; i++) {
                // Character.digit also accepts non-ASCII Unicode digits, not just 0-9.
                int digit = Character.digit((int) v.charAt(i), 10);
                if (digit < 0) {
                    return null;
                }
                if (result < multiplyLimit) {
                    if (multiplyLimit != -59652323) {
                        return null;
                    }
                    multiplyLimit = limit / 10;
                    if (result < multiplyLimit) {
                        return null;
                    }
                }
                int scaled = result * 10;
                // Checking scaled against limit + digit avoids an overflowing subtraction; for
                // -2147483648, scaled -2147483640 equals limit + 8, so it is accepted.
                if (scaled < limit + digit) {
                    return null;
                }
                result = scaled - digit;
            }
            if (negative) {
                return result;
            }
            return -result;
        }
        return null;
    }
}
