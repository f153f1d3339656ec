package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one line of text. Lines of other kinds are ignored, and the method always returns
 * UnitValue.INSTANCE.
 */
public final class PathDataParser implements DaySwipeListener {
    public final ArrayList vectors;
    public final ArrayList scalars;

    public PathDataParser(ArrayList vectors, ArrayList scalars) {
        this.vectors = vectors;
        this.scalars = scalars;
    }

    // "L x,y x,y ..." lines add a coordinate array; "S a,b,c" lines add three numbers.
    @Override
    public final Object invoke(Object item) {
        String str = (String) item;
        CharSequence trimCs = StringUtils.trim(str);
        str = trimCs.toString();

        if (str.startsWith("L ")) {
            String body = str.substring(2);
            CharSequence trimCs2 = StringUtils.trim(body);
            body = trimCs2.toString();
            // Each space-separated pair "x,y" fills two slots. For example, "1,2 3,4" gives
            // [1,2,3,4]. A token without a comma, or extra spaces, makes parsing throw.
            List parts = StringUtils.split(body, new char[]{' '});
            double[] coords = new double[parts.size() * 2];
            int i = 0;
            int len = parts.size();
            while (i < len) {
                int startIdx = i++;
                CharSequence part = (CharSequence) parts.get(startIdx);
                List nums = StringUtils.split(part, new char[]{','});
                String numStr = (String) nums.get(0);
                int idx = i - 1;
                coords[idx * 2] = Double.parseDouble(numStr);
                numStr = (String) nums.get(1);
                coords[idx * 2 + 1] = Double.parseDouble(numStr);
            }
            this.vectors.add(coords);
        } else if (str.startsWith("S ")) {
            String body = str.substring(2);
            // Exactly the first three values are appended in order. Fewer than three throws, and
            // any extra values are ignored.
            List nums = StringUtils.split(body, new char[]{','});
            String s0 = (String) nums.get(0);
            Double d0 = Double.parseDouble(s0);
            this.scalars.add(d0);
            String s1 = (String) nums.get(1);
            Double d1 = Double.parseDouble(s1);
            this.scalars.add(d1);
            String s2 = (String) nums.get(2);
            Double d2 = Double.parseDouble(s2);
            this.scalars.add(d2);
        }
        return UnitValue.INSTANCE;
    }
}
