package unnamed;

public abstract class NumericParser extends NumberBase {

    // Checks whether the trimmed text has the shape of a decimal or hexadecimal floating point literal
    public static final boolean isFloatLiteral(String v) {
        int last = v.length() - 1;
        int pos;
        // Chars up to and including space count as blanks on both ends, as in String.trim.
        for (pos = 0; pos <= last && v.charAt(pos) <= ' '; pos++) {
        }
        // Empty or all-blank text is rejected.
        if (pos > last) {
            return false;
        }
        for (; last > pos && v.charAt(last) <= ' '; last--) {
        }
        if (v.charAt(pos) == '+' || v.charAt(pos) == '-') {
            pos++;
        }
        if (pos > last) {
            return false;
        }
        boolean hex = false;
        if (v.charAt(pos) == '0') {
            int next = pos + 1;
            // A lone 0 after an optional sign is accepted at once.
            if (next > last) {
                return true;
            }
            // OR-ing with 0x20 lowercases ASCII letters, so x and X both match.
            if ((v.charAt(next) | 0x20) == 'x') {
                pos += 2;
                int digitsEnd;
                for (digitsEnd = pos; digitsEnd <= last; digitsEnd++) {
                    char ch = v.charAt(digitsEnd);
                    // Unsigned char arithmetic tests for 0-9 and for a-f or A-F with one
                    // comparison each.
                    if ((ch - '0' & 0xffff) >= 10 && ((ch | 0x20) - 'a' & 0xffff) >= 6) {
                        break;
                    }
                }
                boolean hasIntDigits = pos != digitsEnd;
                if (digitsEnd > last) {
                    // a hexadecimal literal needs a binary exponent
                    pos = -1;
                } else {
                    boolean hasFractionDigits;
                    if (v.charAt(digitsEnd) == '.') {
                        digitsEnd++;
                        int fractionEnd;
                        for (fractionEnd = digitsEnd; fractionEnd <= last; fractionEnd++) {
                            char ch = v.charAt(fractionEnd);
                            if ((ch - '0' & 0xffff) >= 10 && ((ch | 0x20) - 'a' & 0xffff) >= 6) {
                                break;
                            }
                        }
                        hasFractionDigits = digitsEnd != fractionEnd;
                        digitsEnd = fractionEnd;
                    } else {
                        hasFractionDigits = false;
                    }
                    // A hex significand needs digits before or after the point.
                    if (!hasIntDigits && !hasFractionDigits) {
                        pos = -1;
                    } else {
                        pos = digitsEnd;
                    }
                }
                // Hex text that ends right after its significand is rejected here.
                if (pos == -1 || pos > last) {
                    return false;
                }
                hex = true;
            }
        }
        if (!hex) {
            int digitsEnd;
            for (digitsEnd = pos; digitsEnd <= last && (v.charAt(digitsEnd) - '0' & 0xffff) < 10; digitsEnd++) {
            }
            boolean hasIntDigits = pos != digitsEnd;
            if (digitsEnd <= last) {
                boolean hasFractionDigits;
                if (v.charAt(digitsEnd) == '.') {
                    digitsEnd++;
                    for (pos = digitsEnd; pos <= last && (v.charAt(pos) - '0' & 0xffff) < 10; pos++) {
                    }
                    hasFractionDigits = digitsEnd != pos;
                } else {
                    pos = digitsEnd;
                    hasFractionDigits = false;
                }
                if (!hasIntDigits && !hasFractionDigits) {
                    // without digits only the special values are accepted
                    String special;
                    // The remaining length picks the only word that could fit, 3 chars for NaN or
                    // 8 for Infinity, and the word must start exactly at pos.
                    if (last == pos + 2) {
                        special = "NaN";
                    } else if (last == pos + 7) {
                        special = "Infinity";
                    } else {
                        special = null;
                    }
                    if (special == null || StringUtils.indexOf(v, special, pos) != pos) {
                        pos = -1;
                    } else {
                        // Moving pos past the end makes the next check accept the word.
                        pos = last + 1;
                    }
                }
            } else {
                pos = digitsEnd;
            }
            if (pos == -1) {
                return false;
            }
            if (pos > last) {
                return true;
            }
        }
        int next = pos + 1;
        // For decimal text an e starts the exponent; for hex text it is p.
        int marker = v.charAt(pos) | 0x20;
        if (marker != (hex ? 'p' : 'e')) {
            // only a trailing type suffix may follow a decimal number
            if (hex || marker != 'f' && marker != 'd' || next <= last) {
                return false;
            }
        } else {
            if (next > last) {
                return false;
            }
            // A sign after the exponent marker must be followed by more text.
            if (v.charAt(next) == '+' || v.charAt(next) == '-') {
                next = pos + 2;
                if (next > last) {
                    return false;
                }
            }
            for (; next <= last && (v.charAt(next) - '0' & 0xffff) < 10; next++) {
            }
            // At most one char may follow the exponent digits, and it must be f or d.
            if (next <= last) {
                if (next != last) {
                    return false;
                }
                int suffix = v.charAt(next) | 0x20;
                if (suffix != 'f' && suffix != 'd') {
                    return false;
                }
            }
        }
        return true;
    }

    public static Double toDoubleOrNull(String v) {
        try {
            if (isFloatLiteral(v)) {
                // Text that passes the shape check can still be rejected by parseDouble; that
                // exception is caught, so the caller only sees null.
                return Double.parseDouble(v);
            }
        } catch (NumberFormatException e) {
            // not a parsable number
        }
        return null;
    }
}
