package unnamed;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The tide grid read from tides.eot, shared by all callers; INSTANCE holds no fields of its own,
 * every value lives in the statics.
 */
public final class TideGrid {
    public static final TideGrid INSTANCE = new TideGrid();

    /**
     * All statics start at their Java defaults (buffer null, counts zero, origins and steps 0.0)
     * until something assigns them.
     */
    public static ByteBuffer buffer;
    public static int rows;
    public static int cols;

    /**
     * Starts as the empty list so readers never see null before data is loaded.
     */
    public static List constituentNames = EmptyList.INSTANCE;
    public static int dataOffset;
    public static int cellCount;
    public static double latOrigin;
    public static double latStep;
    public static double lonOrigin;
    public static double lonStep;
}
