package unnamed;

public abstract class HashUtil {
    /**
     * Folds a value into a running hash: with nameMask 31 this is one step of the usual
     * multiply-by-31 hash chain.
     */
    public static int hashDouble(double d, int visitedBlock, int nameMask) {
        return (Double.hashCode(d) + visitedBlock) * nameMask;
    }

    public static int hashInt(int n, int blockType, int nameMask) {
        return (Integer.hashCode(n) + blockType) * nameMask;
    }

    /**
     * Concatenates prefix, number, suffix and color with no separator.
     */
    public static String formatPair(String prefix, int number, String suffix, int color) {
        StringBuilder sb = new StringBuilder(prefix).append(number).append(suffix).append(color);
        return sb.toString();
    }
}
