/*
 * Picks one cloud value from an Hour: cloudLow for any nonzero kind, otherwise cloud.
 */
package unnamed;

public final class GraphFieldGetter implements DaySwipeListener {
    public final int kind;

    public GraphFieldGetter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object hour) {
        Hour h =
                (Hour) hour;

        return ((kind != 0) ? h.cloudLow : h.cloud);
    }
}
