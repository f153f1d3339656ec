package unnamed;

/**
 * An instant in epoch milliseconds together with a UTC offset in seconds.
 */
public final class EpochOffset {
    public final long epochMillis;
    public final int offsetSeconds;

    public EpochOffset(long j, int i) {
        this.epochMillis = j;
        this.offsetSeconds = i;
    }
}
