/*
 * Turns comma decimal separators into dots by replacing every comma.
 */
package unnamed;

public abstract class DecimalNormalizer extends IntParsing {

    public static String toDotDecimal(String v) {
        return v.replace(',', '.');
    }
}
