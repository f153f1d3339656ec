package unnamed;

/**
 * Marks a constructor that fills in default arguments; only null is ever passed.
 */
public final class DefaultArgsMarker {
    /**
     * The private constructor means no instance exists, so the only value of this type is null.
     */
    private DefaultArgsMarker() {
    }
}
