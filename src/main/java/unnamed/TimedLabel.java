/*
 * Pairs a time in milliseconds with a text label, both fixed at construction.
 */
package unnamed;

public final class TimedLabel {
    public final long timeMillis;
    public final String label;

    public TimedLabel(long timeMillis, String label) {
        this.timeMillis = timeMillis;
        this.label = label;
    }
}
