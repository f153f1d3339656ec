package unnamed;

public abstract class HashUtil {
    /**
     * Folds a value into a running hash: with multiplier 31 this is one step of the usual
     * multiply-by-31 hash chain.
     */
    public static int hashDouble(double value, int hash, int multiplier) {
        return (Double.hashCode(value) + hash) * multiplier;
    }

    public static int hashInt(int value, int hash, int multiplier) {
        return (Integer.hashCode(value) + hash) * multiplier;
    }

    /**
     * Concatenates prefix, first, separator and second with nothing added between them.
     */
    public static String formatPair(String prefix, int first, String separator, int second) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }
}
