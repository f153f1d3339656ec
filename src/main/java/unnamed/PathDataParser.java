/*
 * Per-line callback that parses text records into two caller-owned lists: an "L" line becomes one
 * double array of x,y pairs appended to polylines, and an "S" line appends three boxed doubles to
 * starValues. Other lines are ignored, and each call that completes returns UnitValue.INSTANCE.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PathDataParser implements DaySwipeListener {
    public final ArrayList polylines;
    public final ArrayList starValues;

    public PathDataParser(ArrayList polylines, ArrayList starValues) {
        this.polylines = polylines;
        this.starValues = starValues;
    }

    // "L x,y x,y ..." lines add a coordinate array; "S a,b,c" lines add three numbers.
    @Override
    public final Object invoke(Object item) {
        String line = (String) item;
        // Trimming first lets indented records still match the "L " and "S " prefixes.
        line = StringUtils.trim(line).toString();

        if (line.startsWith("L ")) {
            String body = line.substring(2);
            body = StringUtils.trim(body).toString();
            List parts = StringUtils.split(body, new char[]{' '});
            // Two slots per space-separated point: "L 1,2 3,4" gives parts ["1,2", "3,4"] and
            // coords {1, 2, 3, 4}; numbers after a second comma are ignored.
            double[] coords = new double[parts.size() * 2];
            int i = 0;
            int len = parts.size();
            while (i < len) {
                int index = i++;
                CharSequence part = (CharSequence) parts.get(index);
                List nums = StringUtils.split(part, new char[]{','});
                String numStr = (String) nums.get(0);
                coords[index * 2] = Double.parseDouble(numStr);
                numStr = (String) nums.get(1);
                coords[index * 2 + 1] = Double.parseDouble(numStr);
            }
            this.polylines.add(coords);
        } else if (line.startsWith("S ")) {
            String body = line.substring(2);
            // The body is not trimmed, but Double.parseDouble strips surrounding whitespace
            // itself, so "S 1, 2, 3" still reads 1, 2 and 3.
            List nums = StringUtils.split(body, new char[]{','});
            this.starValues.add(Double.parseDouble((String) nums.get(0)));
            this.starValues.add(Double.parseDouble((String) nums.get(1)));
            this.starValues.add(Double.parseDouble((String) nums.get(2)));
        }
        return UnitValue.INSTANCE;
    }
}
