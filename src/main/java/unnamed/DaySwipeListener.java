package unnamed;

/**
 * A one-argument callback returning a value (a Kotlin Function1); callers box primitive
 * arguments and cast the result.
 */
public interface DaySwipeListener {
    /**
     * Used both for day swipes (argument +1 or -1) and as a join transform.
     */
    Object invoke(Object value);
}
