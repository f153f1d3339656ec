/*
 * One callback class whose behaviour depends on kind. Kind 0 converts a collection element to a
 * string, writing "(this Collection)" when the element is the collection itself. Kind 1 shifts an
 * AstroActivity by a day delta. Kind 2 formats a tide extreme as a label. Any other kind clamps a
 * zoom factor and saves it as "graph_zoom".
 */
package unnamed;

/**
 * Single-argument function whose behaviour is selected by [kind]; [target] is the
 * object the chosen behaviour works on.
 */
public final class MultiFunction implements DaySwipeListener {
    public final int kind;
    public final Object target;

    public MultiFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object value) {
        switch(this.kind) {
            case 0:
                ReadOnlyList receiver = (ReadOnlyList) this.target;
                // Reference equality avoids endless recursion when a collection contains itself.
                return (value == receiver) ? "(this Collection)" : String.valueOf(value);
            case 1:
                int delta = ((Integer) value).intValue();
                ee.cylefen.celaje.AstroActivity astroActivity = (ee.cylefen.celaje.AstroActivity) this.target;
                astroActivity.shiftDay(delta);
                return unnamed.UnitValue.INSTANCE;
            case 2:
                java.time.format.DateTimeFormatter timeFormatter =
                        (java.time.format.DateTimeFormatter) this.target;
                unnamed.Extreme extreme = (unnamed.Extreme) value;
                double metres = extreme.metres;
                boolean high = extreme.high;
                long millis = extreme.millis;
                // An up triangle marks a high extreme and a down triangle a low one.
                String arrow = high ? "\u25b2" : "\u25bc";
                String time = timeFormatter.format(
                        java.time.Instant.ofEpochMilli(millis));
                // One decimal in the default locale. A high of 1.26 at a time formatted as 14:05
                // gives "▲14:05 1.3m", and the decimal separator may be a comma in some locales.
                String formattedHeight = String.format("%.1f", metres);
                return new StringBuilder(arrow).append(time).append(" ").append(formattedHeight)
                        .append("m").toString();
            default:
                float zoomFactor = ((Float) value).floatValue();
                ee.cylefen.celaje.GraphActivity graphActivity = (ee.cylefen.celaje.GraphActivity) this.target;
                // zoom range 1×–4×
                float zoom = unnamed.WeatherCalc.coerceInFloat(zoomFactor, 1.0F, 4.0F);
                graphActivity.getSharedPreferences(
                        "ilm", 0).edit()
                        .putFloat("graph_zoom", zoom).apply();
                return unnamed.UnitValue.INSTANCE;
        }
    }
}
