package unnamed;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Shared static graph state; INSTANCE holds no fields of its own, every value lives in the
 * statics.
 */
public final class GraphState {
    public static final GraphState INSTANCE = new GraphState();

    public static ByteBuffer buffer;
    public static int viewWidth;
    public static int viewHeight;

    /**
     * Starts as the empty list so readers never see null before data is loaded.
     */
    public static List days = EmptyList.INSTANCE;
    public static int firstIndex;
    public static int lastIndex;
    public static double minValue;
    public static double maxValue;
    public static double minTime;
    public static double maxTime;
}
