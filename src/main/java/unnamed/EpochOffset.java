package unnamed;

/**
 * An instant in epoch milliseconds together with the string resource id of its label.
 */
public final class EpochOffset {
    public final long epochMillis;
    public final int labelResId;

    public EpochOffset(long epochMillis, int labelResId) {
        this.epochMillis = epochMillis;
        this.labelResId = labelResId;
    }
}
