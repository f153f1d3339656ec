/*
 * Draws an hourly weather chart onto a canvas as a vertical stack of bands, scaled by a zoom
 * factor, for a view whose parent may be a HorizontalScrollView inside a ScrollView. setData
 * stores the hourly entries and display settings, precomputes sun and moon altitudes every quarter
 * hour, hourly moon phase angles, moon quarter events and a sorted timeline of labelled events,
 * then sums the band heights into contentHeight and requests layout and a redraw. onMeasure turns
 * the entry count, contentHeight and zoom into pixels; onDraw scales the canvas, stacks the bands
 * top to bottom (tide, wave and visibility only when they have data to show), draws several bands
 * inline and hands the rest to the draw helpers. Positions come from xOf (hours to x) and textSize
 * (dp to pixels with font scale). zoomTo and zoomBy change the zoom and re-scroll the parents so a
 * focus point stays put, and touches go first to a scale detector, then to a gesture detector,
 * both built around this view.
 */
package ee.cylefen.celaje;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import unnamed.ArrayOps;
import unnamed.ListUtils;
import unnamed.CurveInterpolator;
import unnamed.DaySwipeListener;
import unnamed.DefaultArgsMarker;
import unnamed.EmptyList;
import unnamed.EpochOffset;
import unnamed.Extreme;
import unnamed.Failure;
import unnamed.FieldComparator;
import unnamed.GestureListener;
import unnamed.GraphFieldGetter;
import unnamed.GraphScaleListener;
import unnamed.GraphScrollListener;
import unnamed.GrowableList;
import unnamed.GrowableListIterator;
import unnamed.Hour;
import unnamed.IntParsing;
import unnamed.IntProgressionIterator;
import unnamed.Pair;
import unnamed.ScrollRunnable;
import unnamed.StringUtils;
import unnamed.SunDay;
import unnamed.TimedLabel;
import unnamed.UnitsKt;
import unnamed.WeatherApi;
import unnamed.WeatherCalc;

/**
 * Hourly weather chart drawn as stacked bands (tide, waves, temperature, clouds and sun,
 * rain, wind, pressure, sun and moon altitude, moon phase, UV, visibility). It is hosted
 * inside a HorizontalScrollView nested in a ScrollView and supports pinch zoom and a
 * tooltip for the selected hour.
 */
public final class GraphView extends View {
    public static final int DEFAULT_INDEX;
    /**
     * Epoch milliseconds at x position zero. Every time-to-x conversion subtracts it and divides
     * by an hour, and timeAt adds quarter-hour steps to it.
     */
    public long startMillis;
    /**
     * Tide curve with its extremes. When null, the tide band is left out of both the height sum in
     * setData and the layout in onDraw, and no tide labels reach the timeline.
     */
    public CurveInterpolator tides;
    /**
     * Current time, used for the "now" line across the bands, for the moon age and for the
     * illumination shown in the moon band summary.
     */
    public long nowMillis;
    /**
     * Chooses between the "h:mm a" and "HH:mm" patterns for every time drawn on the chart or
     * listed in the tooltip.
     */
    public boolean use12Hour;
    /**
     * Moon age in days, computed in setData and shown with one decimal in the moon band summary.
     */
    public double moonAgeDays;
    /**
     * Called by zoomBy with the zoom that results from each change; null means nobody is notified.
     */
    public DaySwipeListener onZoomChanged;
    /**
     * Unzoomed height of the whole stack as computed by setData; onMeasure multiplies it by zoom,
     * so it is zero, and the view has no height, until setData runs.
     */
    public float contentHeight;
    /**
     * One Hour object per hour starting at startMillis; entry i covers x from xOf(i) to xOf(i + 1)
     * and its curve point sits at xOf(i + 0.5). Starts empty, which makes onDraw return at once.
     */
    public List entries;
    /**
     * Offset used to format times; UTC until setData supplies another.
     */
    public ZoneOffset zone;
    /**
     * Temperature unit text; toCelsius treats "F" and "K" specially and every other value as
     * Celsius.
     */
    public String tempUnit;
    public String windUnit;
    public String rainUnit;
    public String pressUnit;
    /**
     * Base colour for text, lines and tints; withAlpha keeps its RGB and swaps in another alpha.
     */
    public int textColor;
    /**
     * Days with sunrise and sunset minutes; each is drawn only if an entry carries the same date
     * text.
     */
    public List sunDays;
    /**
     * Hour index whose tooltip is drawn; -1 means none. setData resets it, and onDraw draws the
     * tooltip only when it lies inside the entries.
     */
    public int selectedIndex;
    /**
     * Touch area around the info badge after the cloud band title, rewritten on each draw in
     * unzoomed content coordinates.
     */
    public final RectF hitRect;

    /**
     * Sun and moon altitudes (degrees), one value every sub-interval along the chart.
     */
    public double[] sunAltitudes;
    /**
     * Both altitude arrays hold size * 4 + 1 samples, so sample 4 * i is the start of hour i and
     * the last sample lies on the chart's right edge; drawSunMoon draws nothing unless both are
     * longer than size * 4.
     */
    public double[] moonAltitudes;

    /**
     * Lunar phase angle, one value per hour.
     */
    public double[] moonPhases;
    /**
     * Moon quarter events as EpochOffset items, sorted in setData; drawn as markers in the moon
     * band and copied into the timeline.
     */
    public List astroEvents;
    /**
     * TimedLabel items (sun and moon rise and set, tide extremes, moon quarters) sorted in
     * setData; the tooltip lists up to four that fall within two hours of the selected hour.
     */
    public List timeline;
    /**
     * User zoom, kept between 1 and 4 by zoomTo; it scales the canvas in onDraw and the measured
     * size in onMeasure.
     */
    public float zoom;
    /**
     * Display density; every dp size in this class multiplies by it.
     */
    public final float density;
    /**
     * System font scale clamped to 0.85..1.5; textSize multiplies by it, so every text size and
     * the text-based strip heights grow with it.
     */
    public final float fontScale;
    /**
     * Formats the day label in the top strip; a date that does not parse falls back to the raw
     * date text in onDraw.
     */
    public final DateTimeFormatter dayFormatter;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Registered on the view tree observer while the view is attached and removed on detach.
     */
    public final GraphScrollListener scrollListener;

    /**
     * Temperature (degrees Celsius) to colour stops, cold to hot.
     */
    public final Pair[] tempColorStops;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Default-argument constructor: when the bit with value 2 is set in mask, attrs is replaced by
     * null; marker is not read.
     */
    public GraphView(Context context, AttributeSet attrs, int mask, DefaultArgsMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    /**
     * Passes mask 2, so the view is built with no attribute set.
     */
    public GraphView(Context context) {
        this(context, null, 2, null);
    }

    /**
     * Sets defaults that let onDraw and onMeasure run before setData: empty lists, empty altitude
     * and phase arrays, UTC, Celsius and zoom 1.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EmptyList empty = EmptyList.INSTANCE;
        this.entries = empty;
        ZoneOffset utc = ZoneOffset.UTC;
        this.zone = utc;
        tempUnit = "C";
        windUnit = "km/h";
        rainUnit = "mm";
        pressUnit = "hpa";
        textColor = -14540254;
        sunDays = empty;
        selectedIndex = -1;
        hitRect = new RectF();
        sunAltitudes = new double[0];
        moonAltitudes = new double[0];
        moonPhases = new double[0];
        astroEvents = empty;
        timeline = empty;
        zoom = 1.0F;
        density = getResources().getDisplayMetrics().density;
        // Clamping keeps text-derived heights such as the day strip and axis within a bounded
        // range of the dp layout.
        fontScale = WeatherCalc.coerceInFloat(getResources().getConfiguration().fontScale, 0.85F, 1.5F);
        DateTimeFormatter.ofPattern("HH:mm");
        dayFormatter = DateTimeFormatter.ofPattern("EEE d");
        gestureDetector = new GestureDetector(context, new GestureListener(this, 1));
        ScaleGestureDetector detector = new ScaleGestureDetector(context, new GraphScaleListener(this));
        // With quick scale off, a double tap followed by a drag does not start a scale gesture.
        detector.setQuickScaleEnabled(false);
        scaleDetector = detector;
        scrollListener = new GraphScrollListener(this);
        // Stops must stay in ascending temperature order: the colour lookup in onDraw takes the
        // first stop not below the target, blends it with the stop before it, and uses the first
        // or last colour outside the range.
        tempColorStops = new Pair[]{
                new Pair(-60.0, -8497214),
                new Pair(-40.0, -10720320),
                new Pair(-20.0, -12409355),
                new Pair(-5.0, -14043402),
                new Pair(3.0, -14235942),
                new Pair(12.0, -10044566),
                new Pair(20.0, -2825897),
                new Pair(26.0, -13784),
                new Pair(32.0, -36797),
                new Pair(38.0, -1092784),
                new Pair(45.0, -3790808)
        };
    }

    /**
     * Static accessor for the unzoomed width of one hour, 15 dp.
     */
    public static final float pxPerHourOf(GraphView view) {
        return view.getPxPerHour();
    }

    /**
     * Adds a label for every zero crossing of the sampled altitudes.
     */
    public static final void addCrossings(ArrayList list, GraphView view, double[] values, String upLabel,
            String downLabel) {
        // Interpolates linearly between the two samples around each sign change. Example: -2 at
        // sample 10 and 1 at sample 11 give 2 / 3 + 10 ≈ 10.67 samples, times 15 minutes, about
        // 160 minutes after startMillis. A value of exactly zero counts as above the horizon.
        int length = values.length;
        for (int index = 1; index < length; index++) {
            int prev = index - 1;
            double before = values[prev];
            boolean rising = before < 0.0 && values[index] >= 0.0;
            boolean setting = before >= 0.0 && values[index] < 0.0;
            if (rising || setting) {
                double prevIndex = prev;
                double crossing = (0.0 - before) / (values[index] - before) + prevIndex;
                list.add(new TimedLabel(view.startMillis + (long) (crossing * view.getSubMin() * 60000.0),
                        rising ? upLabel : downLabel));
            }
        }
    }

    /**
     * Draws a line centred on (x, y) reaching length on either side, with degrees measured
     * clockwise from straight up because the y axis points down; 90 gives dx = length and dy = 0,
     * a line pointing right. Two head strokes, 0.55 of length, leave the tip at ±150 degrees from
     * the line direction. Callers pass the stored direction plus 180, so the head points away from
     * that direction.
     */
    public static void drawWindArrow(Canvas canvas, float x, float y, double degrees, float length, Paint paint) {
        double radians = Math.toRadians(degrees);
        float sin = (float) Math.sin(radians);
        float cos = -(float) Math.cos(radians);
        float dx = sin * length;
        float dy = cos * length;
        float tipX = x + dx;
        float tipY = y + dy;
        canvas.drawLine(x - dx, y - dy, tipX, tipY, paint);
        double[] headAngles = {150.0, -150.0};
        for (int i = 0; i < 2; i++) {
            double headRadians = Math.toRadians(headAngles[i] + degrees);
            canvas.drawLine(tipX, tipY, (float) Math.sin(headRadians) * length * 0.55F + tipX,
                    tipY - (float) Math.cos(headRadians) * length * 0.55F, paint);
        }
    }

    /**
     * Fills a percentage curve hanging down from the top of a band.
     */
    public static final void drawPercentFill(GraphView view, float top, int size, float height, Canvas canvas,
            DaySwipeListener getter, int color) {
        // The path starts at the band top over hour 0, drops to top + value / 100 × height at each
        // hour centre, so 100 reaches the full height, then returns to the top over the last
        // centre and closes. The getter turns an entry into a Number percentage.
        Path path = new Path();
        path.moveTo(view.xOf(0.0), top);
        for (int i = 0; i < size; i++) {
            path.lineTo(view.xOf(i + 0.5),
                    ((Number) getter.invoke(view.entries.get(i))).floatValue() / 100.0F * height + top);
        }
        path.lineTo(view.xOf(size - 0.5), top);
        path.close();
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    /**
     * Height of the hour axis under the last band: 10 dp of scaled text plus 8 dp.
     */
    private final float getAxisH() {
        float text = textSize(10.0F);
        return 8.0F * density + text;
    }

    private final float getCloudH() {
        return 80.0F * density;
    }

    /**
     * Width in unzoomed content units, because onDraw scales the canvas by zoom; the plain width
     * is a guard against a zoom that is not positive.
     */
    private final float getContentW() {
        if (zoom > 0.0F) {
            return getWidth() / zoom;
        }
        return getWidth();
    }

    /**
     * Height of the day label strip at the top: 14 dp of scaled text plus 14 dp.
     */
    private final float getDayStripH() {
        float text = textSize(14.0F);
        return 14.0F * density + text;
    }

    private final float getGap() {
        return 12.0F * density;
    }

    /**
     * True only when the lowest visibility of any hour is below 20000 (shown divided by 1000 as
     * km); an empty list gives false. This decides whether the visibility band, its height and its
     * tooltip line exist.
     */
    private final boolean getHasVis() {
        if (!entries.isEmpty()) {
            Iterator iterator = entries.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            double lowest = ((Hour) iterator.next()).visibility;
            while (iterator.hasNext()) {
                lowest = Math.min(lowest, ((Hour) iterator.next()).visibility);
            }
            if (lowest < 20000.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any hour has a wave height above 0.3; this decides whether the wave band, its
     * height and the tooltip wave line exist.
     */
    private final boolean getHasWave() {
        List hours = this.entries;
        if (hours != null && hours.isEmpty()) {
            return false;
        }
        Iterator iterator = hours.iterator();
        while (iterator.hasNext()) {
            if (((Hour) iterator.next()).waveHeight > 0.3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Height of the hour number row under the day strip.
     */
    private final float getHourTopH() {
        float text = textSize(10.0F);
        return 4.0F * density + text;
    }

    private final float getMoonH() {
        return 96.0F * density;
    }

    private final float getPrecipH() {
        return 90.0F * density;
    }

    private final float getPressH() {
        return 70.0F * density;
    }

    /**
     * Unzoomed horizontal scale: 15 dp per hour, so 24 hours take 360 dp before zoom.
     */
    private final float getPxPerHour() {
        return 15.0F * density;
    }

    /**
     * Spacing of the sun and moon samples in minutes. The factor 4 used across the class (samples
     * per hour, i / 4.0 as hours) only matches while this is 15.
     */
    private final int getSubMin() {
        return 15;
    }

    private final float getSunH() {
        return 95.0F * density;
    }

    /**
     * Band heights are fixed dp values; onDraw stacks them with getGap between bands and setData
     * adds the same terms into contentHeight, so a change here must be matched in both places.
     */
    private final float getTempH() {
        return 130.0F * density;
    }

    private final float getTideH() {
        return 120.0F * density;
    }

    private final float getUvH() {
        return 64.0F * density;
    }

    private final float getVisH() {
        return 64.0F * density;
    }

    private final float getWaveH() {
        return 90.0F * density;
    }

    private final float getWindH() {
        return 95.0F * density;
    }

    /**
     * Builds the line and the filled area of a curve sampled every quarter hour.
     */
    public static final Pair buildCurvePaths(GraphView view, float bottom, int size, double max, float top,
            double[] values) {
        // Sample i lands at i / 4 hours, so values must be quarter-hour samples from startMillis.
        // The fill starts on the bottom line under the first sample, follows the curve and closes
        // at xOf(size) on the bottom line; the pair is (line, fill).
        Path line = new Path();
        Path fill = new Path();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            float x = view.xOf(i / 4.0);
            float y = valueToY(max, values[i], bottom, top);
            if (i == 0) {
                line.moveTo(x, y);
                fill.moveTo(x, bottom);
                fill.lineTo(x, y);
            } else {
                line.lineTo(x, y);
                fill.lineTo(x, y);
            }
        }
        fill.lineTo(view.xOf(size), bottom);
        fill.close();
        return new Pair(line, fill);
    }

    /**
     * Maps a value to a y coordinate; negative values sit on the bottom line.
     */
    public static final float valueToY(double max, double value, float bottom, float top) {
        // Example: max 60, value 30, bottom 100, top 20 give 100 - 0.5 × 80 = 60. Values below
        // zero are clamped, so a body below the horizon lies flat on the bottom line.
        return (float) (bottom - Math.max(0.0, value) / max * (bottom - top));
    }

    public final int withAlpha(int alpha) {
        // Keeps the RGB of textColor and puts alpha (0..255) in the top byte; 170 gives about two
        // thirds opacity.
        return textColor & 0xffffff | alpha << 24;
    }

    /**
     * Applies a new zoom and scrolls the parents so that the focal point stays in place.
     */
    public final void zoomTo(float target, float focusX, float focusY) {
        float oldZoom = this.zoom;
        // Zoom is limited to 1..4.
        float newZoom = WeatherCalc.coerceInFloat(target, 1.0F, 4.0F);
        float delta = newZoom - oldZoom;
        // Near-equal zoom values are ignored, avoiding a relayout and re-scroll that would change
        // nothing.
        if (Math.abs(delta) < 0.001F) {
            return;
        }
        this.zoom = newZoom;
        // The horizontal parent must be the direct parent and the vertical one its parent; any
        // other structure leaves the missing scroller null and its offset treated as zero.
        ViewParent parent = getParent();
        ScrollView vertical = null;
        HorizontalScrollView horizontal;
        if (parent instanceof HorizontalScrollView) {
            horizontal = (HorizontalScrollView) parent;
        } else {
            horizontal = null;
        }
        ViewParent outer;
        if (horizontal != null) {
            outer = horizontal.getParent();
        } else {
            outer = null;
        }
        if (outer instanceof ScrollView) {
            vertical = (ScrollView) outer;
        }
        // A point at view pixel focusX sits at content x focusX / oldZoom and moves by focusX /
        // oldZoom × delta, so the scroll grows by the same amount. Example: scroll 100, focusX
        // 400, zoom 1 to 2: the point moves to 800 and the new scroll is 500, leaving it 300 px
        // from the left edge as before.
        float scrollX = focusX / oldZoom * delta + (horizontal != null ? horizontal.getScrollX() : 0);
        float scrollY = focusY / oldZoom * delta + (vertical != null ? vertical.getScrollY() : 0);
        requestLayout();
        invalidate();
        // The new scroll offsets are handed to a runnable posted to the view, so they are applied
        // later instead of while the old measured size is still in force.
        post(new ScrollRunnable(horizontal, scrollX, vertical, scrollY));
    }

    /**
     * Moon band: illumination curve, one phase disc per day and the quarter markers.
     */
    public final void drawMoon(Canvas canvas, float top, float height) {
        // Before setData the phase array is empty and the band stays blank.
        if (this.moonPhases.length == 0) {
            return;
        }
        int size = entries.size();
        float density = this.density;
        // The curve uses the area from 34 dp below the band top down to 4 dp above its bottom; the
        // strip above holds the quarter markers' text and the title.
        float bottom = top + height - 4.0F * density;
        float curveTop = 34.0F * density + top;
        Path line = new Path();
        Path fill = new Path();
        // Runs from 0 to size inclusive, size + 1 points on hour boundaries, matching the size + 1
        // phase values computed in setData.
        if (size >= 0) {
            int i = 0;
            while (true) {
                float x = xOf(i);
                float y = (float) (bottom - moonIlluminationAt(i) * (bottom - curveTop));
                if (i == 0) {
                    line.moveTo(x, y);
                    fill.moveTo(x, bottom);
                    fill.lineTo(x, y);
                } else {
                    line.lineTo(x, y);
                    fill.lineTo(x, y);
                }
                if (i == size) {
                    break;
                }
                i++;
            }
        }
        double hours = size;
        fill.lineTo(xOf(hours), bottom);
        fill.close();
        Paint fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(new LinearGradient(0.0F, curveTop, 0.0F, bottom, new int[]{518844401, 65859569}, null,
                Shader.TileMode.CLAMP));
        canvas.drawPath(fill, fillPaint);
        Paint linePaint = new Paint(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(-5194043);
        linePaint.setStrokeWidth(1.6F * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(line, linePaint);
        Paint labelPaint = new Paint(1);
        labelPaint.setColor(textColor);
        labelPaint.setTextSize(textSize(10.0F));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float radius = 13.0F * density;
        int dayEnd = entries.size();
        // Walks i from 1 to size; a day closes at i when entry i starts at hour 0 or when i
        // reaches the end, so [dayStart, i) is one calendar day of entries.
        if (1 <= dayEnd) {
            int i = 1;
            int dayStart = 0;
            while (true) {
                if (i == entries.size() || hourOf(i) == 0) {
                    // Prefer the noon hour of the day, else its middle
                    Iterator iterator = WeatherCalc.rangeUntil(dayStart, i).iterator();
                    Object found;
                    do {
                        IntProgressionIterator progression = (IntProgressionIterator) iterator;
                        if (!progression.hasNext) {
                            found = null;
                            break;
                        }
                        found = progression.next();
                    } while (hourOf(((Number) found).intValue()) != 12);
                    Integer noon = (Integer) found;
                    int index;
                    if (noon != null) {
                        index = noon;
                    } else {
                        // Without a noon entry the disc goes to the middle of the day. Example:
                        // entries starting at 21:00 with midnight at i = 3 give (0 + 3) / 2 = 1.
                        index = (dayStart + i) / 2;
                    }
                    if (index >= 0 && index <= size) {
                        double illumination = moonIlluminationAt(index);
                        float x = xOf(index + 0.5);
                        // The disc centre is clamped so the disc stays below the curve top and
                        // leaves room for the percentage text under it.
                        float y = WeatherCalc.coerceInFloat((float) (bottom - (bottom - curveTop) * illumination),
                                curveTop + radius, bottom - radius - textSize(10.0F));
                        // Angles below 180 are waxing; the waning case mirrors the canvas around
                        // the disc centre so the same path lights the left side instead of the
                        // right.
                        boolean waxing = this.moonPhases[index] < 180.0;
                        Paint litPaint = new Paint(1);
                        litPaint.setColor(-1249295);
                        Paint outlinePaint = new Paint(1);
                        outlinePaint.setStyle(Paint.Style.STROKE);
                        outlinePaint.setColor(withAlpha(102));
                        outlinePaint.setStrokeWidth(0.8F * density);
                        Paint shadowPaint = new Paint(1);
                        shadowPaint.setColor(withAlpha(48));
                        canvas.drawCircle(x, y, radius, shadowPaint);
                        // Close to full the whole disc is lit; close to new only the shadow circle
                        // and outline are drawn.
                        if (illumination >= 0.995) {
                            canvas.drawCircle(x, y, radius, litPaint);
                        } else if (illumination > 0.005) {
                            int save = canvas.save();
                            if (!waxing) {
                                canvas.scale(-1.0F, 1.0F, x, y);
                            }
                            Path lit = new Path();
                            float discTop = y - radius;
                            float discBottom = y + radius;
                            // The lit shape is the right half disc, from the top sweeping 180
                            // degrees to the bottom, closed by half of an ellipse (the terminator)
                            // of half-width |r × (1 - 2k)| for illumination k.
                            lit.addArc(new RectF(x - radius, discTop, x + radius, discBottom), -90.0F, 180.0F);
                            float terminator = (float) (radius * (1.0 - 2.0 * illumination));
                            lit.arcTo(new RectF(x - Math.abs(terminator), discTop, Math.abs(terminator) + x, discBottom),
                                    90.0F, terminator >= 0.0F ? -180.0F : 180.0F, false);
                            lit.close();
                            canvas.drawPath(lit, litPaint);
                            canvas.restoreToCount(save);
                        }
                        canvas.drawCircle(x, y, radius, outlinePaint);
                        // Percentage rounded to a whole number, drawn one text line below the
                        // disc.
                        canvas.drawText(String.format("%d%%", Math.round(illumination * 100.0)), x,
                                textSize(10.0F) + (y + radius), labelPaint);
                    }
                    dayStart = i;
                }
                if (i == dayEnd) {
                    break;
                }
                i++;
            }
        }
        Paint eventTextPaint = new Paint(1);
        eventTextPaint.setColor(-1249295);
        eventTextPaint.setTextSize(textSize(9.0F));
        eventTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint eventLinePaint = new Paint(1);
        eventLinePaint.setColor(-1712525327);
        eventLinePaint.setStrokeWidth(1.0F * density);
        boolean twelveHour = this.use12Hour;
        ZoneOffset zone = this.zone;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(twelveHour ? "h:mm a" : "HH:mm").withZone(zone);
        // Events are placed by their offset in hours; those before the start or after the last
        // entry are skipped.
        for (EpochOffset event : (List<EpochOffset>) astroEvents) {
            double offset = (event.epochMillis - startMillis) / 3.6E06;
            if (!(offset < 0.0) && !(offset > hours)) {
                float x = xOf(offset);
                canvas.drawLine(x, 30.0F * density + top, x, bottom, eventLinePaint);
                canvas.drawText(getContext().getString(event.labelResId) + " "
                        + formatter.format(Instant.ofEpochMilli(event.epochMillis)), x, 27.0F * density + top,
                        eventTextPaint);
            }
        }
        // Illumination at the current hour, clamped to 0..size so a "now" outside the chart uses
        // the nearest end.
        String summary = String.format("%d%% \u00b7 %.1f d  \u00b7  ",
                Math.round(moonIlluminationAt(
                        WeatherCalc.coerceInInt((int) ((nowMillis - startMillis) / 3.6E06), 0, size)) * 100.0),
                moonAgeDays);
        String title = getContext().getString(R.string.g_moon_phase);
        String label = new StringBuilder(summary).append(title).toString();
        float labelX = xOf(0.2);
        Paint titlePaint = new Paint(1);
        titlePaint.setColor(withAlpha(170));
        titlePaint.setTextSize(textSize(10.0F));
        canvas.drawText(label, labelX, radius + top, titlePaint);
    }

    public final DaySwipeListener getOnZoomChanged() {
        return onZoomChanged;
    }

    /**
     * Pressure band; hours without a positive value are skipped.
     */
    public final void drawPressure(Canvas canvas, float top, float height) {
        int size = this.entries.size();
        Iterable hours = this.entries;
        // One pressure per hour, in entry order, so index i matches entry i.
        ArrayList pressures = new ArrayList<>(ListUtils.collectionSizeOrDefault(hours));
        for (Hour hour : (Iterable<Hour>) hours) {
            pressures.add(Double.valueOf(hour.pressure));
        }
        // Returns without drawing unless at least one hour has a positive pressure, which also
        // keeps the positive list below from being empty.
        if (!pressures.isEmpty()) {
            int count = pressures.size();
            int i = 0;
            Object value;
            do {
                if (i >= count) {
                    return;
                }
                value = pressures.get(i);
                i++;
            } while (!(((Number) value).doubleValue() > 0.0));
            float density = this.density;
            float bottom = top + height - 4.0F * density;
            float curveTop = 14.0F * density + top;
            ArrayList positive = new ArrayList<>();
            int total = pressures.size();
            int k = 0;
            while (k < total) {
                Object item = pressures.get(k);
                k++;
                if (((Number) item).doubleValue() > 0.0) {
                    positive.add(item);
                }
            }
            // The minimum ignores non-positive values; the maximum of all values equals the
            // maximum of the positive ones once one exists. The padding is 20% of the spread plus
            // 1. Example: 1008..1018 gives pad 3 and an axis from 1005 to 1021.
            double min = ListUtils.minOfDoubles(positive);
            double max = ListUtils.maxOfDoubles(pressures);
            double pad = (max - min) * 0.2 + 1.0;
            double low = min - pad;
            double high = max + pad;
            double range = high - low;
            if (range < 0.001) {
                range = 0.001;
            }
            Path path = new Path();
            boolean started = false;
            // Hours with no positive pressure are skipped, and the path continues straight from
            // the previous valid point to the next one.
            for (int index = 0; index < size; index++) {
                if (!(((Number) pressures.get(index)).doubleValue() <= 0.0)) {
                    float x = xOf(index + 0.5);
                    float y = (float) (bottom
                            - (((Number) pressures.get(index)).doubleValue() - low) / range * (bottom - curveTop));
                    if (!started) {
                        path.moveTo(x, y);
                        started = true;
                    } else {
                        path.lineTo(x, y);
                    }
                }
            }
            Paint paint = new Paint(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-4560696);
            paint.setStrokeWidth(2.0F * density);
            paint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path, paint);
            // low + pad and high - pad restore the measured minimum and maximum, so the title
            // shows the real range rather than the padded axis.
            String label = "\u2195 " + UnitsKt.formatPressureValue(low + pad, pressUnit) + "\u2013"
                    + UnitsKt.formatPressure(high - pad, pressUnit) + "  \u00b7  "
                    + getContext().getString(R.string.g_pressure);
            float labelX = xOf(0.2);
            Paint titlePaint = new Paint(1);
            titlePaint.setColor(withAlpha(170));
            titlePaint.setTextSize(textSize(10.0F));
            canvas.drawText(label, labelX, density * 10.0F + curveTop, titlePaint);
        }
    }

    /**
     * Selection line plus a tooltip box with the selected hour's details.
     */
    public final void drawTooltip(Canvas canvas, float top, float bottom) {
        int index = this.selectedIndex;
        // The selection line sits at the centre of the selected hour and spans the given top and
        // bottom.
        float x = xOf(index + 0.5);
        Paint linePaint = new Paint(1);
        linePaint.setColor(textColor);
        float density = this.density;
        linePaint.setStrokeWidth(1.5F * density);
        linePaint.setAlpha(220);
        canvas.drawLine(x, top, x, bottom, linePaint);
        Hour hour = (Hour) this.entries.get(index);
        boolean twelveHour = this.use12Hour;
        ZoneOffset zone = this.zone;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(twelveHour ? "h:mm a" : "HH:mm").withZone(zone);
        GrowableList lines = new GrowableList(10);
        String date = hour.date;
        double pressure = hour.pressure;
        // Uses the last five characters of the entry's date text, followed by its formatted clock
        // time.
        String day = StringUtils.takeLast(5, date);
        String time = WeatherCalc.formatClockTime(hour.time, this.use12Hour);
        lines.add(new StringBuilder(day).append(" ").append(time).toString());
        String temp = UnitsKt.formatTemperature(hour.temp, this.tempUnit);
        int windDir = hour.windDir;
        // Normalises the direction to 0..359, adds 22 and divides by 45 to get one of eight
        // 45-degree sectors. Example: 350 gives 372 / 45 = 8, wrapped to 0; 30 gives 52 / 45 = 1.
        // compassPoints needs at least eight entries.
        String compass = WeatherApi.compassPoints[((windDir % 360 + 360) % 360 + 22) / 45 % 8];
        lines.add(temp + "  " + compass + " " + hour.windSpeed + " " + this.windUnit);
        lines.add("rain " + String.format("%.1f", hour.precip) + " "
                + rainUnit + " (" + hour.precipProb + "%)");
        lines.add("cloud " + hour.cloud + "% (low " + hour.cloudLow + "%)   sun " + hour.sunMin + " min");
        lines.add("hum " + hour.humidity + "%   UV "
                + String.format("%.0f", hour.uv));
        // The wave and visibility lines appear only under the same conditions that show their
        // bands.
        if (getHasWave()) {
            lines.add("wave " + String.format("%.1f", hour.waveHeight)
                    + " m \u00b7 "
                    + String.format("%.0f", hour.wavePeriod) + " s");
        }
        if (getHasVis()) {
            lines.add("vis " + String.format("%.1f", hour.visibility / 1000.0) + " km");
        }
        double[] sun = this.sunAltitudes;
        // Quarter-hour sample at the start of the selected hour; outside the arrays the altitude
        // counts as zero and is left out.
        int sub = index * 4;
        double sunAltitude;
        if (sub >= 0 && sub < sun.length) {
            sunAltitude = sun[sub];
        } else {
            sunAltitude = 0.0;
        }
        double[] moon = moonAltitudes;
        double moonAltitude;
        if (sub >= 0 && sub < moon.length) {
            moonAltitude = moon[sub];
        } else {
            moonAltitude = 0.0;
        }
        StringBuilder builder = new StringBuilder();
        if (sunAltitude > 0.0) {
            builder.append("\u2600\ufe0e "
                    + String.format("%.0f", sunAltitude) + "\u00b0");
        }
        if (moonAltitude > 0.0) {
            if (builder.length() > 0) {
                builder.append("   ");
            }
            builder.append("\u263e\ufe0e "
                    + String.format("%.0f", moonAltitude) + "\u00b0");
        }
        // A separator is added only after a sun or moon part; the illumination is always appended,
        // so this line is never empty.
        builder.append(builder.length() == 0 ? "" : "   ");
        builder.append("\u25d1 " + Math.round(moonIlluminationAt(index) * 100.0) + "%");
        if (pressure > 0.0) {
            builder.append("   ");
            builder.append(UnitsKt.formatPressure(pressure, this.pressUnit));
        }
        String astro = builder.toString();
        if (astro.length() > 0) {
            lines.add(astro);
        }
        // Timeline labels within two hours either side of the selected hour's start; the timeline
        // is sorted, so the first four nearest in list order are shown.
        long selectedMillis = index * 3600000L + this.startMillis;
        Iterable events = this.timeline;
        ArrayList nearby = new ArrayList<>();
        for (Object item : events) {
            if (Math.abs(((TimedLabel) item).timeMillis - selectedMillis) <= 7200000L) {
                nearby.add(item);
            }
        }
        for (TimedLabel label : (List<TimedLabel>) ListUtils.take(nearby, 4)) {
            lines.add(formatter.format(Instant.ofEpochMilli(label.timeMillis)) + "   " + label.label);
        }
        // The list is frozen read-only; at least six lines are always added, so the empty
        // substitute is not reached and the widest-line search below always has a first element.
        lines.checkIsMutable();
        lines.isReadOnly = true;
        if (lines.length <= 0) {
            lines = GrowableList.EMPTY;
        }
        Paint textPaint = new Paint(1);
        textPaint.setColor(-1);
        textPaint.setTextSize(textSize(11.0F));
        float padding = 6.0F * density;
        float lineHeight = 15.0F * density;
        int row = 0;
        GrowableListIterator measuring = (GrowableListIterator) lines.listIterator(0);
        if (!measuring.hasNext()) {
            throw new NoSuchElementException();
        }
        float widest = textPaint.measureText((String) measuring.next());
        while (measuring.hasNext()) {
            widest = Math.max(widest, textPaint.measureText((String) measuring.next()));
        }
        float boxWidth = 2.0F * padding + widest;
        float boxHeight = lines.getSize() * lineHeight + padding;
        float offset = 8.0F * density;
        float boxLeft = offset + x;
        // A box that would pass the right edge of the content is flipped to the left of the
        // selection line.
        if (boxLeft + boxWidth > getContentW()) {
            boxLeft = x - offset - boxWidth;
        }
        ViewParent parent = getParent();
        ScrollView vertical = null;
        HorizontalScrollView horizontal;
        if (parent instanceof HorizontalScrollView) {
            horizontal = (HorizontalScrollView) parent;
        } else {
            horizontal = null;
        }
        ViewParent outer;
        if (horizontal != null) {
            outer = horizontal.getParent();
        } else {
            outer = null;
        }
        if (outer instanceof ScrollView) {
            vertical = (ScrollView) outer;
        }
        // Keep the box inside the visible part of the vertical scroller
        float visibleTop = (vertical != null ? vertical.getScrollY() : 0) / zoom;
        float visibleBottom = (vertical != null ? vertical.getHeight() : getHeight()) / zoom + visibleTop;
        float margin = 4.0F * density;
        float preferredTop = visibleTop + margin;
        float maxTop = visibleBottom - boxHeight - margin;
        float minTop = margin + top;
        // The box prefers the top of the visible area plus a margin, moves up if it would pass the
        // visible bottom, and is finally clamped between the chart top plus margin and the chart
        // bottom minus its own height (never above that lower bound).
        float boxTop = WeatherCalc.coerceInFloat(preferredTop > maxTop ? maxTop : preferredTop, minTop,
                Math.max(minTop, bottom - boxHeight));
        RectF box = new RectF(boxLeft, boxTop, boxWidth + boxLeft, boxHeight + boxTop);
        Paint boxPaint = new Paint(1);
        boxPaint.setColor(-435154410);
        canvas.drawRoundRect(box, padding, padding, boxPaint);
        ListIterator iterator = lines.listIterator(0);
        while (true) {
            GrowableListIterator rows = (GrowableListIterator) iterator;
            if (!rows.hasNext()) {
                return;
            }
            // Each baseline sits 0.7 of a line height into its row, below the top padding.
            canvas.drawText((String) rows.next(), boxLeft + padding, (row + 0.7F) * lineHeight + (boxTop + padding),
                    textPaint);
            row++;
        }
    }

    /**
     * Sun and moon altitude curves with daily sun peaks, rise/set times and moon peaks.
     */
    public final void drawSunMoon(Canvas canvas, float top, float height) {
        int size = this.entries.size();
        float density = this.density;
        float labelGap = 4.0F * density;
        float bottom = top + height - labelGap;
        float curveTop = 16.0F * density + top;
        double[] sun = this.sunAltitudes;
        double[] moon = moonAltitudes;
        int length = sun.length;
        int subCount = size * 4;
        // Both altitude arrays must hold more than size * 4 samples, which setData guarantees;
        // otherwise the whole band, title included, is skipped.
        if (length > subCount && moon.length > subCount) {
            // Sun and moon share one scale so their heights compare; the floor of 5 degrees stops
            // a body that barely rises from filling the band.
            double max = Math.max(Math.max(ArrayOps.max(sun), ArrayOps.max(moon)), 5.0);
            // The moon is drawn first so the sun curve and fill sit on top of it.
            Pair moonPaths = buildCurvePaths(this, bottom, size, max, curveTop, moon);
            Path moonLine = (Path) moonPaths.first;
            Path moonFill = (Path) moonPaths.second;
            Paint moonFillPaint = new Paint(1);
            Paint.Style fillStyle = Paint.Style.FILL;
            moonFillPaint.setStyle(fillStyle);
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            moonFillPaint.setShader(new LinearGradient(0.0F, curveTop, 0.0F, bottom, new int[]{867221189, 145800901},
                    null, mode));
            canvas.drawPath(moonFill, moonFillPaint);
            Paint moonLinePaint = new Paint(1);
            Paint.Style strokeStyle = Paint.Style.STROKE;
            moonLinePaint.setStyle(strokeStyle);
            moonLinePaint.setColor(-5194043);
            moonLinePaint.setStrokeWidth(1.5F * density);
            Paint.Join join = Paint.Join.ROUND;
            moonLinePaint.setStrokeJoin(join);
            canvas.drawPath(moonLine, moonLinePaint);
            Pair sunPaths = buildCurvePaths(this, bottom, size, max, curveTop, sun);
            Path sunLine = (Path) sunPaths.first;
            Path sunFill = (Path) sunPaths.second;
            Paint sunFillPaint = new Paint(1);
            sunFillPaint.setStyle(fillStyle);
            sunFillPaint.setShader(new LinearGradient(0.0F, curveTop, 0.0F, bottom,
                    new int[]{1728033536, 301970176}, null, mode));
            canvas.drawPath(sunFill, sunFillPaint);
            Paint sunLinePaint = new Paint(1);
            sunLinePaint.setStyle(strokeStyle);
            sunLinePaint.setColor(-19712);
            float sunStroke = 2.0F * density;
            sunLinePaint.setStrokeWidth(sunStroke);
            sunLinePaint.setStrokeJoin(join);
            canvas.drawPath(sunLine, sunLinePaint);
            boolean twelveHour = this.use12Hour;
            ZoneOffset zone = this.zone;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(twelveHour ? "h:mm a" : "HH:mm")
                    .withZone(zone);
            Paint peakPaint = new Paint(1);
            peakPaint.setColor(textColor);
            peakPaint.setTextSize(textSize(10.0F));
            peakPaint.setTextAlign(Paint.Align.CENTER);
            int dayEnd = this.entries.size();
            if (1 <= dayEnd) {
                int i = 1;
                int dayStart = 0;
                while (true) {
                    // Same day split as the moon band; for each day the highest sun sample between
                    // dayStart * 4 and i * 4 is labelled with its altitude and time, and only when
                    // it is above the horizon.
                    if (i == this.entries.size() || hourOf(i) == 0) {
                        int end = i * 4;
                        int sub = dayStart * 4;
                        int peak = sub;
                        for (; sub < end; sub++) {
                            if (sun[sub] > sun[peak]) {
                                peak = sub;
                            }
                        }
                        if (!(sun[peak] <= 0.0)) {
                            Object[] args = new Object[2];
                            String time = formatter.format(Instant.ofEpochMilli(timeAt(peak)));
                            args[0] = sun[peak];
                            args[1] = time;
                            canvas.drawText(String.format("%.0f\u00b0 %s", args), xOf(peak / 4.0),
                                    valueToY(max, sun[peak], bottom, curveTop) - labelGap, peakPaint);
                        }
                        dayStart = i;
                    }
                    if (i == dayEnd) {
                        break;
                    }
                    i++;
                }
            }
            Paint sunTimePaint = new Paint(1);
            sunTimePaint.setColor(-19712);
            sunTimePaint.setTextSize(textSize(9.0F));
            sunTimePaint.setTextAlign(Paint.Align.CENTER);
            int sunLength = sun.length;
            // Same interpolation as addCrossings; crossing is in quarter-hour samples, so crossing
            // / 4 is the x position in hours.
            for (int index = 1; index < sunLength; index++) {
                String arrow = "\u2193";
                int prev = index - 1;
                double before = sun[prev];
                boolean rising = before < 0.0 && sun[index] >= 0.0;
                boolean setting = before >= 0.0 && sun[index] < 0.0;
                if (rising || setting) {
                    double crossing = (0.0 - before) / (sun[index] - before) + prev;
                    long millis = this.startMillis + (long) (getSubMin() * crossing * 60000.0);
                    if (rising) {
                        arrow = "\u2191";
                    }
                    String time = formatter.format(Instant.ofEpochMilli(millis));
                    canvas.drawText(new StringBuilder(arrow).append(time).toString(), xOf(crossing / 4.0),
                            bottom - textSize(11.0F), sunTimePaint);
                }
            }
            Paint moonTimePaint = new Paint(1);
            moonTimePaint.setColor(-5194043);
            moonTimePaint.setTextSize(textSize(9.0F));
            moonTimePaint.setTextAlign(Paint.Align.CENTER);
            int moonLength = moon.length;
            for (int index = 1; index < moonLength; index++) {
                int prev = index - 1;
                double before = moon[prev];
                boolean rising = before < 0.0 && moon[index] >= 0.0;
                boolean setting = before >= 0.0 && moon[index] < 0.0;
                if (rising || setting) {
                    double crossing = (0.0 - before) / (moon[index] - before) + prev;
                    long millis = this.startMillis + (long) (getSubMin() * crossing * 60000.0);
                    String arrow = rising ? "\u2191" : "\u2193";
                    String time = formatter.format(Instant.ofEpochMilli(millis));
                    // Moon rise and set times sit 2 dp above the bottom line, below the sun's,
                    // which sit one 11 dp text height above it.
                    canvas.drawText(new StringBuilder(arrow).append(time).toString(), xOf(crossing / 4.0),
                            bottom - sunStroke, moonTimePaint);
                }
            }
            // Marks local moon maxima above the horizon, skipping both end samples; ">=" before
            // and ">" after means a flat top is labelled once, at its last sample.
            int lastIndex = moon.length - 1;
            for (int index = 1; index < lastIndex; index++) {
                double value = moon[index];
                if (value > 0.0 && value >= moon[index - 1] && value > moon[index + 1]) {
                    Object[] args = new Object[2];
                    String time = formatter.format(Instant.ofEpochMilli(timeAt(index)));
                    args[0] = moon[index];
                    args[1] = time;
                    canvas.drawText(String.format("%.0f\u00b0 %s", args), xOf(index / 4.0),
                            valueToY(max, moon[index], bottom, curveTop) - labelGap, moonTimePaint);
                }
            }
            String title = getContext().getString(R.string.g_sun_moon);
            float labelX = xOf(0.2);
            Paint titlePaint = new Paint(1);
            titlePaint.setColor(withAlpha(170));
            titlePaint.setTextSize(textSize(10.0F));
            canvas.drawText(title, labelX, 11.0F * density + curveTop, titlePaint);
        }
    }

    /**
     * Tide band: level curve sampled every half hour with the high and low water marks.
     */
    public final void drawTide(Canvas canvas, float top, float height) {
        CurveInterpolator tides = this.tides;
        if (tides != null) {
            int size = this.entries.size();
            float density = this.density;
            float bottom = top + height - 18.0F * density;
            float labelOffset = 20.0F * density;
            float curveTop = labelOffset + top;
            // The tide curve is sampled every half hour, 2 × size + 1 values, so its last point
            // lies on the chart's right edge.
            int halfHours = size * 2;
            int count = halfHours + 1;
            double[] levels = new double[count];
            for (int i = 0; i < count; i++) {
                levels[i] = tides.valueAt(i * 30 * 60000L + this.startMillis);
            }
            double min = ArrayOps.min(levels);
            double max = ArrayOps.max(levels);
            // Padding is 15% of the range plus 0.05. Example: 0.4..2.4 gives pad 0.35 and an axis
            // from 0.05 to 2.75; the 0.001 floor guards against division by zero.
            double pad = (max - min) * 0.15 + 0.05;
            double low = min - pad;
            double range = max + pad - low;
            if (range < 0.001) {
                range = 0.001;
            }
            Path line = new Path();
            Path fill = new Path();
            if (halfHours >= 0) {
                int i = 0;
                while (true) {
                    float x = xOf(i * 0.5);
                    float y = (float) (bottom - (levels[i] - low) / range * (bottom - curveTop));
                    if (i == 0) {
                        line.moveTo(x, y);
                        fill.moveTo(x, bottom);
                        fill.lineTo(x, y);
                    } else {
                        line.lineTo(x, y);
                        fill.lineTo(x, y);
                    }
                    if (i == halfHours) {
                        break;
                    }
                    i++;
                }
            }
            fill.lineTo(xOf(halfHours * 0.5), bottom);
            fill.close();
            Paint fillPaint = new Paint(1);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(855686356);
            canvas.drawPath(fill, fillPaint);
            Paint linePaint = new Paint(1);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(-16728876);
            linePaint.setStrokeWidth(2.0F * density);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(line, linePaint);
            Paint dotPaint = new Paint(1);
            dotPaint.setColor(-16743537);
            Paint labelPaint = new Paint(1);
            labelPaint.setColor(textColor);
            labelPaint.setTextSize(textSize(10.0F));
            labelPaint.setTextAlign(Paint.Align.CENTER);
            boolean twelveHour = this.use12Hour;
            ZoneOffset zone = this.zone;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(twelveHour ? "h:mm a" : "HH:mm")
                    .withZone(zone);
            long endMillis = size * 3600000L + this.startMillis;
            ArrayList extremes = tides.extremes;
            int extremeCount = extremes.size();
            int k = 0;
            while (k < extremeCount) {
                Object item = extremes.get(k);
                k++;
                Extreme extreme = (Extreme) item;
                long millis = extreme.millis;
                double metres = extreme.metres;
                long start = this.startMillis;
                // Only extremes inside the chart's time span get a dot and labels.
                if (millis >= start && millis <= endMillis) {
                    float x = xOf((millis - start) / 3.6E06);
                    float y = (float) (bottom - (metres - low) / range * (bottom - curveTop));
                    canvas.drawCircle(x, y, 2.5F * density, dotPaint);
                    String time = formatter.format(Instant.ofEpochMilli(extreme.millis));
                    String level = String.format("%.1f", metres).concat("m");
                    // High water labels go above the dot, low water labels below, so neither
                    // covers the curve at its turning point.
                    if (extreme.high) {
                        canvas.drawText(time, x, y - 12.0F * density, labelPaint);
                        canvas.drawText(level, x, y - 3.0F * density, labelPaint);
                    } else {
                        canvas.drawText(time, x, 11.0F * density + y, labelPaint);
                        canvas.drawText(level, x, labelOffset + y, labelPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws the visibility band: an area curve of each hour's visibility divided by 1000, on a
     * scale of at least 10, with the lowest value rounded in the title.
     */
    public final void drawVisibility(Canvas canvas, float top, float height) {
        int size = this.entries.size();
        float density = this.density;
        float bottom = top + height - 4.0F * density;
        float curveTop = 16.0F * density + top;
        Iterable hours = this.entries;
        ArrayList distances = new ArrayList<>(ListUtils.collectionSizeOrDefault(hours));
        for (Hour hour : (Iterable<Hour>) hours) {
            distances.add(Double.valueOf(hour.visibility / 1000.0));
        }
        // The floor of 10 keeps good visibility from being drawn as a full-height band.
        double max = Math.max(ListUtils.maxOfDoubles(distances), 10.0);
        Path line = new Path();
        Path fill = new Path();
        for (int i = 0; i < size; i++) {
            float x = xOf(i + 0.5);
            float y = (float) (bottom - ((Number) distances.get(i)).doubleValue() / max * (bottom - curveTop));
            if (i == 0) {
                line.moveTo(x, y);
                fill.moveTo(x, bottom);
                fill.lineTo(x, y);
            } else {
                line.lineTo(x, y);
                fill.lineTo(x, y);
            }
        }
        fill.lineTo(xOf(size - 0.5), bottom);
        fill.close();
        Paint fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(withAlpha(28));
        canvas.drawPath(fill, fillPaint);
        Paint linePaint = new Paint(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(textColor);
        linePaint.setStrokeWidth(2.0F * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(line, linePaint);
        String summary = String.format("\u2193 %.0f km  \u00b7  ", ListUtils.minOfDoubles(distances));
        String title = getContext().getString(R.string.g_visibility);
        String label = new StringBuilder(summary).append(title).toString();
        float labelX = xOf(0.2);
        Paint titlePaint = new Paint(1);
        titlePaint.setColor(withAlpha(170));
        titlePaint.setTextSize(textSize(10.0F));
        canvas.drawText(label, labelX, 11.0F * density + curveTop, titlePaint);
    }

    /**
     * Wave band: height curve, direction arrows every six hours and the mean period.
     */
    public final void drawWave(Canvas canvas, float top, float height) {
        int size = this.entries.size();
        float density = this.density;
        float bottom = top + height - 4.0F * density;
        float curveTop = 16.0F * density + top;
        Iterable hours = this.entries;
        ArrayList heights = new ArrayList<>(ListUtils.collectionSizeOrDefault(hours));
        for (Hour hour : (Iterable<Hour>) hours) {
            heights.add(Double.valueOf(hour.waveHeight));
        }
        double maxHeight = ListUtils.maxOfDoubles(heights);
        // Scale of at least 0.5 so small waves stay low; the title uses the unfloored maximum.
        double max = Math.max(maxHeight, 0.5);
        Path line = new Path();
        Path fill = new Path();
        for (int i = 0; i < size; i++) {
            float x = xOf(i + 0.5);
            float y = (float) (bottom - ((Number) heights.get(i)).doubleValue() / max * (bottom - curveTop));
            if (i == 0) {
                line.moveTo(x, y);
                fill.moveTo(x, bottom);
                fill.lineTo(x, y);
            } else {
                line.lineTo(x, y);
                fill.lineTo(x, y);
            }
        }
        fill.lineTo(xOf(size - 0.5), bottom);
        fill.close();
        Paint fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(858179290);
        canvas.drawPath(fill, fillPaint);
        Paint linePaint = new Paint(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(-14235942);
        linePaint.setStrokeWidth(2.0F * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(line, linePaint);
        Paint arrowPaint = new Paint(1);
        arrowPaint.setColor(textColor);
        arrowPaint.setStrokeWidth(1.4F * density);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        float arrowY = 0.62F * height + top;
        for (int i = 0; i < size; i++) {
            // Direction arrows every six hours of the day, and only where the wave height exceeds
            // 0.1.
            if (hourOf(i) % 6 == 0 && ((Number) heights.get(i)).doubleValue() > 0.1) {
                drawWindArrow(canvas, xOf(i + 0.5), arrowY, ((Hour) this.entries.get(i)).waveDir + 180.0,
                        6.0F * density, arrowPaint);
            }
        }
        Iterable periodHours = this.entries;
        ArrayList periods = new ArrayList<>(ListUtils.collectionSizeOrDefault(periodHours));
        for (Hour hour : (Iterable<Hour>) periodHours) {
            periods.add(Double.valueOf(hour.wavePeriod));
        }
        ArrayList positive = new ArrayList<>();
        int periodCount = periods.size();
        int k = 0;
        double sum = 0.0;
        while (k < periodCount) {
            Object item = periods.get(k);
            k++;
            if (((Number) item).doubleValue() > 0.0) {
                positive.add(item);
            }
        }
        String periodText;
        // The mean period counts only positive periods; with none, the period part of the title is
        // left out.
        if (!positive.isEmpty()) {
            int positiveCount = positive.size();
            int counted = 0;
            int j = 0;
            while (j < positiveCount) {
                Object item = positive.get(j);
                j++;
                sum += ((Number) item).doubleValue();
                if (++counted < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            periodText = String.format(" \u00b7 %.0f s", counted == 0 ? Double.NaN : sum / counted);
        } else {
            periodText = "";
        }
        String summary = String.format("\u2191 %.1f m%s  \u00b7  ", maxHeight, periodText);
        String title = getContext().getString(R.string.g_wave);
        String label = new StringBuilder(summary).append(title).toString();
        float labelX = xOf(0.2);
        Paint titlePaint = new Paint(1);
        titlePaint.setColor(withAlpha(170));
        titlePaint.setTextSize(textSize(10.0F));
        canvas.drawText(label, labelX, 11.0F * density + curveTop, titlePaint);
    }

    /**
     * The scroll listener added here is removed in onDetachedFromWindow, so it is registered only
     * while attached.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With no entries nothing is drawn, which also keeps the first-element and minimum lookups
        // below from running on an empty list.
        if (this.entries.isEmpty()) {
            return;
        }
        // The whole chart is drawn in unzoomed units on a scaled canvas; the save count is
        // restored at the end.
        int save = canvas.save();
        float zoom = this.zoom;
        canvas.scale(zoom, zoom);
        boolean hasTide = this.tides != null;
        // Bands are stacked from just below the day strip and hour row; a band that is absent adds
        // neither its height nor its gap. Example: no tide and no waves put the temperature band
        // directly at tideTop.
        float tideTop = getDayStripH() + getHourTopH();
        float waveTop;
        if (hasTide) {
            waveTop = getTideH() + getGap() + tideTop;
        } else {
            waveTop = tideTop;
        }
        float tempTop;
        if (getHasWave()) {
            tempTop = getWaveH() + getGap() + waveTop;
        } else {
            tempTop = waveTop;
        }
        float cloudTop = getTempH() + getGap() + tempTop;
        float precipTop = getCloudH() + getGap() + cloudTop;
        float windTop = getPrecipH() + getGap() + precipTop;
        float pressTop = getWindH() + getGap() + windTop;
        float sunTop = getPressH() + getGap() + pressTop;
        float moonTop = getSunH() + getGap() + sunTop;
        float uvTop = getMoonH() + getGap() + moonTop;
        float uvBottom = uvTop + getUvH();
        float visTop = getHasVis() ? uvBottom + getGap() : uvBottom;
        // Bottom of the last band, whether it is visibility or UV; the bottom hour axis and the
        // tooltip span are measured from it.
        float chartBottom = getHasVis() ? getVisH() + visTop : uvTop + getUvH();

        // Each band as (top, height)
        GrowableList bands = new GrowableList(10);
        if (hasTide) {
            bands.add(new Pair(Float.valueOf(tideTop), Float.valueOf(getTideH())));
        }
        if (getHasWave()) {
            bands.add(new Pair(Float.valueOf(waveTop), Float.valueOf(getWaveH())));
        }
        bands.add(new Pair(Float.valueOf(tempTop), Float.valueOf(getTempH())));
        bands.add(new Pair(Float.valueOf(cloudTop), Float.valueOf(getCloudH())));
        bands.add(new Pair(Float.valueOf(precipTop), Float.valueOf(getPrecipH())));
        bands.add(new Pair(Float.valueOf(windTop), Float.valueOf(getWindH())));
        bands.add(new Pair(Float.valueOf(pressTop), Float.valueOf(getPressH())));
        bands.add(new Pair(Float.valueOf(sunTop), Float.valueOf(getSunH())));
        bands.add(new Pair(Float.valueOf(moonTop), Float.valueOf(getMoonH())));
        bands.add(new Pair(Float.valueOf(uvTop), Float.valueOf(getUvH())));
        if (getHasVis()) {
            bands.add(new Pair(Float.valueOf(visTop), Float.valueOf(getVisH())));
        }
        bands.checkIsMutable();
        bands.isReadOnly = true;
        if (bands.length <= 0) {
            bands = GrowableList.EMPTY;
        }
        float density = this.density;
        // All band backgrounds are painted first, so later lines and curves are never covered by
        // another band's rectangle.
        ListIterator backgroundIterator = bands.listIterator(0);
        while (true) {
            GrowableListIterator rows = (GrowableListIterator) backgroundIterator;
            if (!rows.hasNext()) {
                break;
            }
            Pair band = (Pair) rows.next();
            float bandTop = ((Number) band.first).floatValue();
            float bandBottom = ((Number) band.second).floatValue() + bandTop;
            float inset = 2.0F * density;
            float outset = 3.0F * density;
            // Each rectangle reaches 3 dp above and below its band and stays 2 dp inside the
            // content width on both sides.
            RectF rect = new RectF(inset, bandTop - outset, getContentW() - inset, outset + bandBottom);
            float corner = 12.0F * density;
            Paint fillPaint = new Paint(1);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(withAlpha(12));
            canvas.drawRoundRect(rect, corner, corner, fillPaint);
            Paint borderPaint = new Paint(1);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(withAlpha(42));
            borderPaint.setStrokeWidth(1.0F * density);
            canvas.drawRoundRect(rect, corner, corner, borderPaint);
        }
        // Second pass per band: night shading for hours not flagged as day, then hour lines by
        // importance.
        ListIterator gridIterator = bands.listIterator(0);
        while (true) {
            GrowableListIterator rows = (GrowableListIterator) gridIterator;
            if (!rows.hasNext()) {
                break;
            }
            Pair band = (Pair) rows.next();
            float bandTop = ((Number) band.first).floatValue();
            float bandBottom = ((Number) band.second).floatValue() + bandTop;
            int size = this.entries.size();
            Paint nightPaint = new Paint();
            nightPaint.setColor(268435456);
            Paint threeHourPaint = new Paint(1);
            threeHourPaint.setColor(withAlpha(18));
            float thinStroke = 1.0F * density;
            threeHourPaint.setStrokeWidth(thinStroke);
            Paint sixHourPaint = new Paint(1);
            sixHourPaint.setColor(withAlpha(32));
            sixHourPaint.setStrokeWidth(thinStroke);
            Paint midnightPaint = new Paint(1);
            midnightPaint.setColor(withAlpha(60));
            midnightPaint.setStrokeWidth(1.2F * density);
            Paint sunEdgePaint = new Paint(1);
            sunEdgePaint.setColor(1728037127);
            sunEdgePaint.setStrokeWidth(thinStroke);
            for (int i = 0; i < size; i++) {
                if (!((Hour) this.entries.get(i)).isDay) {
                    canvas.drawRect(xOf(i), bandTop, xOf(i + 1), bandBottom, nightPaint);
                }
                int hourOfDay = hourOf(i);
                float x = xOf(i);
                // Midnight gets the strongest line except at the left edge; otherwise six-hour
                // marks beat three-hour marks.
                if (hourOfDay == 0 && i != 0) {
                    canvas.drawLine(x, bandTop, x, bandBottom, midnightPaint);
                } else if (hourOfDay % 6 == 0) {
                    canvas.drawLine(x, bandTop, x, bandBottom, sixHourPaint);
                } else if (hourOfDay % 3 == 0) {
                    canvas.drawLine(x, bandTop, x, bandBottom, threeHourPaint);
                }
            }
            for (SunDay sunDay : (List<SunDay>) sunDays) {
                Iterator hourIterator = this.entries.iterator();
                int dayIndex = 0;
                while (true) {
                    if (hourIterator.hasNext()) {
                        // The day index counts hours until the first entry with the day's
                        // date, so sunrise and sunset minutes are placed relative to that hour. A
                        // date not in entries gives -1 and draws nothing.
                        if (!((Hour) hourIterator.next()).date.equals(sunDay.date)) {
                            dayIndex++;
                            continue;
                        }
                    } else {
                        dayIndex = -1;
                    }
                    if (dayIndex >= 0) {
                        int[] minutes = {sunDay.sunriseMin, sunDay.sunsetMin};
                        for (int k = 0; k < 2; k++) {
                            double at = minutes[k] / 60.0 + dayIndex;
                            canvas.drawLine(xOf(at), bandTop, xOf(at), bandBottom, sunEdgePaint);
                        }
                    }
                    break;
                }
            }
            // The "now" line is drawn in each band only when the current time lies within the
            // chart's hours.
            double now = (nowMillis - startMillis) / 3.6E06;
            if (0.0 <= now && now <= size) {
                float nowX = xOf(now);
                float nowX2 = xOf(now);
                Paint nowPaint = new Paint(1);
                nowPaint.setColor(-44462);
                nowPaint.setStrokeWidth(1.5F * density);
                nowPaint.setAlpha(200);
                canvas.drawLine(nowX, bandTop, nowX2, bandBottom, nowPaint);
            }
        }
        Paint dayPaint = new Paint(1);
        dayPaint.setColor(textColor);
        dayPaint.setTextSize(textSize(12.0F));
        dayPaint.setFakeBoldText(true);
        Paint hourPaint = new Paint(1);
        hourPaint.setColor(withAlpha(170));
        hourPaint.setTextSize(textSize(10.0F));
        hourPaint.setTextAlign(Paint.Align.CENTER);
        int hourCount = this.entries.size();
        for (int i = 0; i < hourCount; i++) {
            int hourOfDay = hourOf(i);
            float x = xOf(i);
            // A day label goes at each midnight and at the first entry, so a chart starting
            // mid-day still names its first day.
            if (hourOfDay == 0 || i == 0) {
                Object dayLabel;
                try {
                    dayLabel = dayFormatter.format(LocalDate.parse(((Hour) this.entries.get(i)).date));
                } catch (Throwable e) {
                    dayLabel = new Failure(e);
                }
                String date = ((Hour) this.entries.get(i)).date;
                if (dayLabel instanceof Failure) {
                    dayLabel = date;
                }
                canvas.drawText((String) dayLabel, 4.0F * density + x, getDayStripH() - 15.0F * density, dayPaint);
                String iconDate = ((Hour) this.entries.get(i)).date;
                float iconX = 40.0F * density + x;
                float iconY = getDayStripH() - 25.0F * density;
                Object drawable;
                try {
                    // A failure to load the moon icon for the date is swallowed and no icon is
                    // drawn.
                    drawable = getContext().getDrawable(WeatherCalc.moonIconForDate(iconDate));
                } catch (Throwable e) {
                    drawable = new Failure(e);
                }
                if (drawable instanceof Failure) {
                    drawable = null;
                }
                Drawable icon = (Drawable) drawable;
                if (icon != null) {
                    int iconSize = (int) textSize(12.0F);
                    int left = (int) iconX;
                    int iconTop = (int) iconY;
                    icon.setBounds(left, iconTop, left + iconSize, iconSize + iconTop);
                    icon.draw(canvas);
                }
            }
            // Hour numbers every six hours, drawn both under the day strip and below the last
            // band.
            if (hourOfDay % 6 == 0) {
                String hourText = String.format("%02d", hourOfDay);
                canvas.drawText(hourText, x, getDayStripH() + getHourTopH() - 5.0F * density, hourPaint);
                canvas.drawText(hourText, x, getAxisH() * 0.9F + chartBottom, hourPaint);
            }
        }

        // Temperature
        float tempH = getTempH();
        int tempCount = this.entries.size();
        float bottomPad = 4.0F * density;
        float tempBottom = tempTop + tempH - bottomPad;
        float topPad = 16.0F * density;
        float tempCurveTop = topPad + tempTop;
        Iterable hours = this.entries;
        ArrayList temps = new ArrayList<>(ListUtils.collectionSizeOrDefault(hours));
        for (Hour hour : (Iterable<Hour>) hours) {
            temps.add(Integer.valueOf(hour.temp));
        }
        // Lowest temperature over all hours; the class returns early on an empty list, so a first
        // element always exists.
        Iterator tempIterator = temps.iterator();
        if (!tempIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        Comparable lowest = (Comparable) tempIterator.next();
        while (tempIterator.hasNext()) {
            Comparable candidate = (Comparable) tempIterator.next();
            if (lowest.compareTo(candidate) > 0) {
                lowest = candidate;
            }
        }
        int minTemp = ((Number) lowest).intValue();
        int maxTemp = ((Number) ListUtils.maxOf(temps)).intValue();
        // When every hour has the same temperature the span becomes 1, avoiding division by zero
        // and putting the curve on the bottom line.
        if (maxTemp == minTemp) {
            maxTemp++;
        }
        Path tempLine = new Path();
        Path tempFill = new Path();
        for (int i = 0; i < tempCount; i++) {
            float x = xOf(i + 0.5);
            float y = tempBottom - (tempBottom - tempCurveTop)
                    * ((float) (((Number) temps.get(i)).intValue() - minTemp) / (maxTemp - minTemp));
            if (i == 0) {
                tempLine.moveTo(x, y);
                tempFill.moveTo(x, tempBottom);
                tempFill.lineTo(x, y);
            } else {
                tempLine.lineTo(x, y);
                tempFill.lineTo(x, y);
            }
        }
        tempFill.lineTo(xOf(tempCount - 0.5), tempBottom);
        tempFill.close();
        // The colour range is chosen in Celsius so the same temperature gets the same colour in
        // every unit. Example: 68 in "F" becomes 20.
        double warmest = toCelsius(maxTemp);
        double coldest = toCelsius(minTemp);
        // Gradient colours from the warmest value at the top to the coldest at the bottom
        int[] colors = new int[10];
        for (int i = 0; i < 10; i++) {
            Pair[] stops = tempColorStops;
            // Sample 0 is the warmest value at the top of the gradient and sample 9 the coldest at
            // the bottom, evenly spaced between them.
            double value = i / 9.0 * (coldest - warmest) + warmest;
            if (stops.length == 0) {
                throw new NoSuchElementException("Array is empty.");
            }
            int color;
            lookup: {
                if (value <= ((Number) stops[0].first).doubleValue()) {
                    if (stops.length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    color = ((Number) stops[0].second).intValue();
                } else if (!(value >= ((Number) ((Pair) ArrayOps.last(stops)).first).doubleValue())) {
                    int length = stops.length;
                    for (int stop = 1; stop < length; stop++) {
                        Pair upper = stops[stop];
                        double upperValue = ((Number) upper.first).doubleValue();
                        int upperColor = ((Number) upper.second).intValue();
                        if (value <= upperValue) {
                            Pair lower = stops[stop - 1];
                            double lowerValue = ((Number) lower.first).doubleValue();
                            int lowerColor = ((Number) lower.second).intValue();
                            // Channels are blended linearly by position between the two stops, and
                            // the result is forced opaque. Example: 16 lies halfway between the 12
                            // and 20 stops, so each channel is their average.
                            float ratio = WeatherCalc.coerceInFloat(
                                    (float) ((value - lowerValue) / (upperValue - lowerValue)), 0.0F, 1.0F);
                            float inverse = 1.0F - ratio;
                            color = (int) ((upperColor & 0xff) * ratio + (lowerColor & 0xff) * inverse) | (0xff000000
                                    | (int) ((upperColor >>> 16 & 0xff) * ratio + (lowerColor >>> 16 & 0xff) * inverse) << 16
                                    | (int) ((upperColor >>> 8 & 0xff) * ratio + (lowerColor >>> 8 & 0xff) * inverse) << 8);
                            break lookup;
                        }
                    }
                    color = ((Number) ((Pair) ArrayOps.last(stops)).second).intValue();
                } else {
                    color = ((Number) ((Pair) ArrayOps.last(stops)).second).intValue();
                }
            }
            colors[i] = color;
        }
        float[] positions = new float[10];
        for (int i = 0; i < 10; i++) {
            positions[i] = (float) (i / 9.0);
        }
        int[] fillColors = new int[10];
        for (int i = 0; i < 10; i++) {
            // The fill reuses the line colours with the alpha byte replaced by 0x3a, so fill and
            // line share the gradient.
            fillColors[i] = colors[i] & 0xffffff | 0x3a000000;
        }
        Paint tempFillPaint = new Paint(1);
        tempFillPaint.setStyle(Paint.Style.FILL);
        Shader.TileMode mode = Shader.TileMode.CLAMP;
        tempFillPaint.setShader(new LinearGradient(0.0F, tempCurveTop, 0.0F, tempBottom, fillColors, positions, mode));
        canvas.drawPath(tempFill, tempFillPaint);
        Paint tempLinePaint = new Paint(1);
        tempLinePaint.setStyle(Paint.Style.STROKE);
        tempLinePaint.setStrokeWidth(2.5F * density);
        tempLinePaint.setStrokeJoin(Paint.Join.ROUND);
        tempLinePaint.setStrokeCap(Paint.Cap.ROUND);
        tempLinePaint.setShader(new LinearGradient(0.0F, tempCurveTop, 0.0F, tempBottom, colors, positions, mode));
        canvas.drawPath(tempLine, tempLinePaint);
        Paint tempLabelPaint = new Paint(1);
        tempLabelPaint.setColor(textColor);
        tempLabelPaint.setTextSize(textSize(11.0F));
        tempLabelPaint.setTextAlign(Paint.Align.CENTER);
        tempLabelPaint.setFakeBoldText(true);
        int dayEnd = this.entries.size();
        // For each day the first hour with the highest and the first with the lowest temperature
        // are labelled; the maximum goes above the curve and the minimum 13 dp below, omitted when
        // both are the same hour.
        if (1 <= dayEnd) {
            int dayStart = 0;
            int i = 1;
            while (true) {
                if (i == this.entries.size() || hourOf(i) == 0) {
                    IntProgressionIterator maxRange = (IntProgressionIterator) WeatherCalc.rangeUntil(dayStart, i)
                            .iterator();
                    if (!maxRange.hasNext) {
                        throw new NoSuchElementException();
                    }
                    int maxIndex = maxRange.nextInt();
                    if (maxRange.hasNext) {
                        int best = ((Number) temps.get(maxIndex)).intValue();
                        do {
                            int candidate = maxRange.nextInt();
                            int value = ((Number) temps.get(candidate)).intValue();
                            if (best < value) {
                                best = value;
                                maxIndex = candidate;
                            }
                        } while (maxRange.hasNext);
                    }
                    IntProgressionIterator minRange = (IntProgressionIterator) WeatherCalc.rangeUntil(dayStart, i)
                            .iterator();
                    if (!minRange.hasNext) {
                        throw new NoSuchElementException();
                    }
                    int minIndex = minRange.nextInt();
                    if (minRange.hasNext) {
                        int best = ((Number) temps.get(minIndex)).intValue();
                        do {
                            int candidate = minRange.nextInt();
                            int value = ((Number) temps.get(candidate)).intValue();
                            if (best > value) {
                                minIndex = candidate;
                                best = value;
                            }
                        } while (minRange.hasNext);
                    }
                    String maxLabel = UnitsKt.formatTemperature(((Number) temps.get(maxIndex)).intValue(), this.tempUnit);
                    float x = xOf(maxIndex + 0.5);
                    float maxOffset = ((Number) temps.get(maxIndex)).intValue() - minTemp;
                    float span = maxTemp - minTemp;
                    float curveHeight = tempBottom - tempCurveTop;
                    canvas.drawText(maxLabel, x, tempBottom - maxOffset / span * curveHeight - 5.0F * density,
                            tempLabelPaint);
                    if (minIndex != maxIndex) {
                        canvas.drawText(UnitsKt.formatTemperature(((Number) temps.get(minIndex)).intValue(), this.tempUnit),
                                xOf(minIndex + 0.5),
                                13.0F * density + (tempBottom
                                        - (((Number) temps.get(minIndex)).intValue() - minTemp) / span * curveHeight),
                                tempLabelPaint);
                    }
                    dayStart = i;
                }
                if (i == dayEnd) {
                    break;
                }
                i++;
            }
        }

        // Clouds and sunshine
        float cloudH = getCloudH();
        int cloudCount = this.entries.size();
        float cloudBottom = cloudTop + cloudH - bottomPad;
        float cloudCurveTop = topPad + cloudTop;
        float cloudSpan = cloudBottom - cloudCurveTop;
        List hourList = this.entries;
        boolean hasSun = false;
        if (hourList == null || !hourList.isEmpty()) {
            Iterator sunIterator = hourList.iterator();
            while (sunIterator.hasNext()) {
                if (((Hour) sunIterator.next()).sunMin > 0) {
                    hasSun = true;
                    break;
                }
            }
        }
        float sunBarWidth = getPxPerHour() * 0.6F;
        Paint sunBarPaint = new Paint(1);
        sunBarPaint.setColor(-855654137);
        for (int i = 0; i < cloudCount; i++) {
            if (((Hour) this.entries.get(i)).sunMin > 0) {
                // Sun minutes scale to the curve height, so a full 60 minutes reaches the top of
                // the curve area.
                float barHeight = ((Hour) this.entries.get(i)).sunMin / 60.0F * cloudSpan;
                float x = xOf(i + 0.5);
                float half = sunBarWidth / 2.0F;
                canvas.drawRect(x - half, cloudBottom - barHeight, x + half, cloudBottom, sunBarPaint);
            }
        }
        // Two percentage fills hang from the top of the curve area; the second is painted over the
        // first.
        drawPercentFill(this, cloudCurveTop, cloudCount, cloudSpan, canvas, new GraphFieldGetter(0), 1521532613);
        drawPercentFill(this, cloudCurveTop, cloudCount, cloudSpan, canvas, new GraphFieldGetter(1), 1786286236);
        int averageCloud;
        if (cloudCount > 0) {
            Iterator cloudIterator = this.entries.iterator();
            int cloudSum = 0;
            while (cloudIterator.hasNext()) {
                cloudSum += ((Hour) cloudIterator.next()).cloud;
            }
            // Integer mean, truncated. Example: 10, 20 and 25 give 55 / 3 = 18.
            averageCloud = cloudSum / cloudCount;
        } else {
            averageCloud = 0;
        }
        Iterator sunMinIterator = this.entries.iterator();
        int sunMinutes = 0;
        while (sunMinIterator.hasNext()) {
            sunMinutes += ((Hour) sunMinIterator.next()).sunMin;
        }
        // Total sunshine in whole hours, truncated; it appears in the title only when some hour
        // has sun.
        int sunHours = sunMinutes / 60;
        String cloudSummary = hasSun
                ? String.format("\u2601\ufe0e %d%%  \u2600\ufe0e %d h  \u00b7  ", averageCloud, sunHours)
                : String.format("\u2601\ufe0e %d%%  \u00b7  ", averageCloud);
        String cloudTitle = getContext().getString(R.string.g_cloud_sun);
        String cloudLabel = new StringBuilder(cloudSummary).append(cloudTitle).toString();
        Paint cloudTitlePaint = new Paint(1);
        cloudTitlePaint.setColor(withAlpha(170));
        cloudTitlePaint.setTextSize(textSize(10.0F));
        canvas.drawText(cloudLabel, xOf(0.2), cloudCurveTop - 5.0F * density, cloudTitlePaint);
        // Info badge after the cloud title; its touch area is kept in hitRect
        float cloudLabelX = xOf(0.2);
        // The badge sits 14 dp past the end of the drawn title text, so its position follows the
        // title length and font size.
        float infoX = 14.0F * density + (cloudTitlePaint.measureText(cloudLabel) + cloudLabelX);
        float infoY = cloudCurveTop - 8.5F * density;
        Paint infoCirclePaint = new Paint(1);
        infoCirclePaint.setStyle(Paint.Style.STROKE);
        infoCirclePaint.setColor(withAlpha(170));
        infoCirclePaint.setStrokeWidth(1.2F * density);
        canvas.drawCircle(infoX, infoY, 6.5F * density, infoCirclePaint);
        float infoTextY = textSize(3.5F) + infoY;
        Paint infoTextPaint = new Paint(1);
        infoTextPaint.setColor(withAlpha(204));
        infoTextPaint.setTextSize(textSize(10.0F));
        infoTextPaint.setTextAlign(Paint.Align.CENTER);
        infoTextPaint.setFakeBoldText(true);
        canvas.drawText("i", infoX, infoTextY, infoTextPaint);
        float hitRadius = 18.0F * density;
        // The touch area is a square 18 dp out from the badge centre, larger than the drawn
        // circle.
        this.hitRect.set(infoX - hitRadius, infoY - hitRadius, infoX + hitRadius, infoY + hitRadius);

        // Rain
        float precipH = getPrecipH();
        int precipCount = this.entries.size();
        float precipBottom = precipTop + precipH;
        float precipCurveTop = bottomPad + precipTop;
        Iterator rainIterator = this.entries.iterator();
        if (!rainIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        double wettest = ((Hour) rainIterator.next()).precip;
        while (rainIterator.hasNext()) {
            wettest = Math.max(wettest, ((Hour) rainIterator.next()).precip);
        }
        // Bars and the title use a scale of at least 1, so the title prints 1.0 whenever no hour
        // exceeds 1.
        double maxRain = Math.max(wettest, 1.0);
        Path probabilityPath = new Path();
        probabilityPath.moveTo(xOf(0.0), precipBottom);
        // The precipitation probability is an area rising from the band bottom, with 100 reaching
        // the curve top; the amount bars are drawn over it.
        for (int i = 0; i < precipCount; i++) {
            probabilityPath.lineTo(xOf(i + 0.5),
                    precipBottom - (precipBottom - precipCurveTop) * (((Hour) this.entries.get(i)).precipProb / 100.0F));
        }
        probabilityPath.lineTo(xOf(precipCount - 0.5), precipBottom);
        probabilityPath.close();
        Paint probabilityPaint = new Paint(1);
        probabilityPaint.setStyle(Paint.Style.FILL);
        probabilityPaint.setColor(865433037);
        canvas.drawPath(probabilityPath, probabilityPaint);
        Paint rainPaint = new Paint(1);
        rainPaint.setColor(-14043402);
        float rainBarWidth = getPxPerHour() * 0.6F;
        for (int i = 0; i < precipCount; i++) {
            if (!(((Hour) this.entries.get(i)).precip <= 0.0)) {
                float barHeight = (precipBottom - precipCurveTop) * (float) (((Hour) this.entries.get(i)).precip / maxRain);
                float x = xOf(i + 0.5);
                float half = rainBarWidth / 2.0F;
                canvas.drawRect(x - half, precipBottom - barHeight, half + x, precipBottom, rainPaint);
            }
        }
        String rainSummary = String.format("\u2191 %.1f %s  \u00b7  ", maxRain, this.rainUnit);
        String rainTitle = getContext().getString(R.string.g_rain);
        String rainLabel = new StringBuilder(rainSummary).append(rainTitle).toString();
        float rainLabelX = xOf(0.2);
        float titleOffset = 11.0F * density;
        Paint rainTitlePaint = new Paint(1);
        rainTitlePaint.setColor(withAlpha(170));
        rainTitlePaint.setTextSize(textSize(10.0F));
        canvas.drawText(rainLabel, rainLabelX, titleOffset + precipCurveTop, rainTitlePaint);

        // Wind
        float windH = getWindH();
        int windCount = this.entries.size();
        float windBottom = windTop + windH - bottomPad;
        float windCurveTop = topPad + windTop;
        Iterable windHours = this.entries;
        ArrayList speeds = new ArrayList<>(ListUtils.collectionSizeOrDefault(windHours));
        for (Hour hour : (Iterable<Hour>) windHours) {
            speeds.add(Integer.valueOf(hour.windSpeed));
        }
        // Scale of at least 1 to keep the division defined when every speed is zero.
        int maxSpeed = Math.max(((Number) ListUtils.maxOf(speeds)).intValue(), 1);
        Path windLine = new Path();
        Path windFill = new Path();
        for (int i = 0; i < windCount; i++) {
            float x = xOf(i + 0.5);
            float y = windBottom - (windBottom - windCurveTop) * ((float) ((Number) speeds.get(i)).intValue() / maxSpeed);
            if (i == 0) {
                windLine.moveTo(x, y);
                windFill.moveTo(x, windBottom);
                windFill.lineTo(x, y);
            } else {
                windLine.lineTo(x, y);
                windFill.lineTo(x, y);
            }
        }
        windFill.lineTo(xOf(windCount - 0.5), windBottom);
        windFill.close();
        Paint windFillPaint = new Paint(1);
        windFillPaint.setStyle(Paint.Style.FILL);
        windFillPaint.setColor(862370666);
        canvas.drawPath(windFill, windFillPaint);
        Paint windLinePaint = new Paint(1);
        windLinePaint.setStyle(Paint.Style.STROKE);
        windLinePaint.setColor(-10044566);
        windLinePaint.setStrokeWidth(2.0F * density);
        windLinePaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(windLine, windLinePaint);
        Paint arrowPaint = new Paint(1);
        arrowPaint.setColor(textColor);
        arrowPaint.setStrokeWidth(1.4F * density);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        float arrowY = 0.55F * windH + windTop;
        for (int i = 0; i < windCount; i++) {
            // Direction arrows every three hours of the day, in the middle of the band.
            if (hourOf(i) % 3 == 0) {
                drawWindArrow(canvas, xOf(i + 0.5), arrowY, ((Hour) this.entries.get(i)).windDir + 180.0,
                        6.0F * density, arrowPaint);
            }
        }
        String windSummary = String.format("\u2191 %d %s  \u00b7  ", maxSpeed, this.windUnit);
        String windTitle = getContext().getString(R.string.g_wind);
        String windLabel = new StringBuilder(windSummary).append(windTitle).toString();
        float windLabelX = xOf(0.2);
        Paint windTitlePaint = new Paint(1);
        windTitlePaint.setColor(withAlpha(170));
        windTitlePaint.setTextSize(textSize(10.0F));
        canvas.drawText(windLabel, windLabelX, titleOffset + windCurveTop, windTitlePaint);
        // The pressure, sun and moon, and moon bands are drawn by helpers at their stacked
        // positions.
        drawPressure(canvas, pressTop, getPressH());
        drawSunMoon(canvas, sunTop, getSunH());
        drawMoon(canvas, moonTop, getMoonH());

        // UV index
        float uvH = getUvH();
        int uvCount = this.entries.size();
        float uvBarBottom = uvTop + uvH;
        float uvCurveTop = 14.0F * density + uvTop;
        Iterator uvIterator = this.entries.iterator();
        if (!uvIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        double highestUv = ((Hour) uvIterator.next()).uv;
        while (uvIterator.hasNext()) {
            highestUv = Math.max(highestUv, ((Hour) uvIterator.next()).uv);
        }
        // Scale of at least 3; bars at or below 0.05 are skipped, and colours change at 3, 6, 8
        // and 11.
        double maxUv = Math.max(highestUv, 3.0);
        float uvBarWidth = getPxPerHour() * 0.7F;
        for (int i = 0; i < uvCount; i++) {
            if (!(((Hour) this.entries.get(i)).uv <= 0.05)) {
                float barHeight = (uvBarBottom - uvCurveTop) * (float) (((Hour) this.entries.get(i)).uv / maxUv);
                float x = xOf(i + 0.5);
                float half = uvBarWidth / 2.0F;
                float left = x - half;
                float barTop = uvBarBottom - barHeight;
                float right = half + x;
                Paint uvPaint = new Paint(1);
                double uv = ((Hour) this.entries.get(i)).uv;
                uvPaint.setColor(uv < 3.0 ? -10044566
                        : uv < 6.0 ? -141259 : uv < 8.0 ? -291840 : uv < 11.0 ? -1754827 : -7461718);
                canvas.drawRect(left, barTop, right, uvBarBottom, uvPaint);
            }
        }
        String uvSummary = String.format("\u2191 %.0f  \u00b7  ", maxUv);
        String uvTitle = getContext().getString(R.string.g_uv);
        String uvLabel = new StringBuilder(uvSummary).append(uvTitle).toString();
        float uvLabelX = xOf(0.2);
        Paint uvTitlePaint = new Paint(1);
        uvTitlePaint.setColor(withAlpha(170));
        uvTitlePaint.setTextSize(textSize(10.0F));
        canvas.drawText(uvLabel, uvLabelX, 10.0F * density + uvCurveTop, uvTitlePaint);
        // Tide, wave and visibility are drawn only when their bands were placed in the layout
        // above.
        if (hasTide) {
            drawTide(canvas, tideTop, getTideH());
        }
        if (getHasWave()) {
            drawWave(canvas, waveTop, getWaveH());
        }
        if (getHasVis()) {
            drawVisibility(canvas, visTop, getVisH());
        }
        int count = this.entries.size();
        int selected = this.selectedIndex;
        // The tooltip is drawn last so it covers every band, and only for a valid selected hour.
        if (selected >= 0 && selected < count) {
            drawTooltip(canvas, tideTop, chartBottom);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = entries.size();
        // At least one hour wide, plus 16 dp for the 8 dp margin that xOf adds on each side, all
        // times zoom; the height is contentHeight times zoom.
        float width = (size < 1 ? 1 : size) * getPxPerHour();
        setMeasuredDimension(Math.max((int) ((16.0F * density + width) * zoom), getSuggestedMinimumWidth()),
                (int) (contentHeight * zoom));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // With a second finger down, the parent scrollers are asked not to intercept, so the pinch
        // reaches this view.
        if (event.getPointerCount() > 1) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        ScaleGestureDetector detector = scaleDetector;
        detector.onTouchEvent(event);
        // While a scale gesture is running every event is consumed and the gesture detector is not
        // fed.
        if (detector.isInProgress()) {
            return true;
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Hour of day of the entry, parsed from its time text; 0 when it cannot be parsed.
     */
    public final int hourOf(int index) {
        // Takes the text before the first ':' of the entry's time. Example: "07:00" gives 7.
        Integer hour = IntParsing.toIntOrNull(StringUtils.substringBefore(((Hour) entries.get(index)).time, ':'));
        if (hour != null) {
            return hour;
        }
        return 0;
    }

    /**
     * Illuminated fraction of the moon (0..1) at the given hour index.
     */
    public final double moonIlluminationAt(int hour) {
        double[] phases = this.moonPhases;
        if (phases.length == 0) {
            return 0.0;
        }
        // Maps the phase angle to the lit fraction: 0 gives 0, 90 gives 0.5, 180 gives 1. The hour
        // is clamped to the array, so out-of-range indices use the nearest end.
        return (1.0 - Math.cos(Math.toRadians(phases[WeatherCalc.coerceInInt(hour, 0, phases.length - 1)]))) / 2.0;
    }

    public final long timeAt(int subIndex) {
        long start = this.startMillis;
        // The index is widened to long before multiplying, so large sample counts do not overflow
        // int arithmetic.
        return (long) subIndex * getSubMin() * 60000L + start;
    }

    public final void setData(List entries, long startMillis, ZoneOffset zone, CurveInterpolator tides,
            String tempUnit, String windUnit, String rainUnit, long nowMillis, int textColor, double latitude,
            double longitude, List sunDays, boolean use12Hour, String pressUnit) {
        this.entries = entries;
        this.startMillis = startMillis;
        this.zone = zone;
        this.tides = tides;
        this.tempUnit = tempUnit;
        this.windUnit = windUnit;
        this.rainUnit = rainUnit;
        this.nowMillis = nowMillis;
        this.textColor = textColor;
        this.pressUnit = pressUnit;
        this.sunDays = sunDays;
        this.use12Hour = use12Hour;
        // Earlier selections may not exist in the new entries, so the tooltip is cleared.
        selectedIndex = -1;
        int size = entries.size();
        // size * 4 + 1 quarter-hour samples cover the chart from its first hour to the end of its
        // last.
        int subCount = size * 4 + 1;
        double[] sun = new double[subCount];
        for (int i = 0; i < subCount; i++) {
            // Element 1 of the returned position array is stored as the altitude; the moon loop
            // below does the same.
            sun[i] = WeatherCalc.solarPosition(latitude, longitude, timeAt(i))[1];
        }
        this.sunAltitudes = sun;
        double[] moon = new double[subCount];
        for (int i = 0; i < subCount; i++) {
            moon[i] = WeatherCalc.moonAzimuthAltitude(latitude, longitude, timeAt(i))[1];
        }
        moonAltitudes = moon;
        // One phase per hour boundary, size + 1 values, matching the moon band's point count.
        int phaseCount = size + 1;
        double[] phases = new double[phaseCount];
        for (int i = 0; i < phaseCount; i++) {
            phases[i] = WeatherCalc.moonPhaseAngle(i * 3600000L + startMillis);
        }
        moonPhases = phases;
        long endMillis = size * 3600000L + startMillis;
        ArrayList events = new ArrayList<>(4);
        // For each quarter, the times in the chart span when the phase angle crosses 0, 90, 180 or
        // 270 degrees are collected with that quarter's label resource.
        for (int quarter = 0; quarter < 4; quarter++) {
            for (Number number : (List<Number>) WeatherCalc.findCrossings(startMillis, endMillis, quarter * 90.0)) {
                long millis = number.longValue();
                events.add(new EpochOffset(millis, WeatherCalc.moonQuarterLabelIds[quarter]));
            }
        }
        if (events.size() > 1) {
            Collections.sort(events, new FieldComparator(1));
        }
        astroEvents = events;
        // Last new moon within the past 32 days gives the moon's age
        List newMoons = WeatherCalc.findCrossings(nowMillis - 2764800000L, nowMillis, 0.0);
        // The latest crossing found is the last one in the returned list.
        Long lastNewMoon = (Long) (newMoons.isEmpty() ? null : newMoons.get(newMoons.size() - 1));
        moonAgeDays = lastNewMoon != null
                ? (nowMillis - lastNewMoon.longValue()) / 8.64E07
                : WeatherCalc.moonPhaseAngle(nowMillis) / 360.0 * 29.530588853;
        ArrayList labels = new ArrayList<>();
        addCrossings(labels, this, this.sunAltitudes, "\u2600\ufe0e \u2191", "\u2600\ufe0e \u2193");
        addCrossings(labels, this, moonAltitudes, "\u263e\ufe0e \u2191", "\u263e\ufe0e \u2193");
        CurveInterpolator curve = this.tides;
        if (curve != null) {
            ArrayList extremes = curve.extremes;
            int extremeCount = extremes.size();
            int k = 0;
            while (k < extremeCount) {
                Object item = extremes.get(k);
                k++;
                Extreme extreme = (Extreme) item;
                labels.add(new TimedLabel(extreme.millis,
                        (extreme.high ? "\u25b2 " : "\u25bc ")
                                .concat(String.format("%.1f m", extreme.metres))));
            }
        }
        for (EpochOffset event : (List<EpochOffset>) astroEvents) {
            labels.add(new TimedLabel(event.epochMillis, "\u25d1 " + getContext().getString(event.labelResId)));
        }
        if (labels.size() > 1) {
            Collections.sort(labels, new FieldComparator(0));
        }
        // The timeline is stored sorted, so the tooltip's four-label limit takes the earliest
        // matches.
        timeline = labels;
        boolean hasTide = tides != null;
        // Mirrors the stacking in onDraw, including the optional tide, wave and visibility bands,
        // plus the bottom axis; 8 dp more is added below.
        float height = getDayStripH() + getHourTopH() + (hasTide ? getTideH() + getGap() : 0.0F)
                + (getHasWave() ? getWaveH() + getGap() : 0.0F) + getTempH() + getGap() + getCloudH() + getGap()
                + getPrecipH() + getGap() + getWindH() + getGap() + getPressH() + getGap() + getSunH() + getGap()
                + getMoonH() + getGap() + getUvH() + (getHasVis() ? getGap() + getVisH() : 0.0F) + getAxisH();
        contentHeight = 8.0F * density + height;
        requestLayout();
        invalidate();
    }

    public final void setOnZoomChanged(DaySwipeListener onZoomChanged) {
        this.onZoomChanged = onZoomChanged;
    }

    /**
     * Example: 10 dp at density 2 and font scale 1.2 gives 24 px.
     */
    public final float textSize(float dp) {
        return dp * density * fontScale;
    }

    /**
     * Converts a temperature in the current unit to degrees Celsius.
     */
    public final double toCelsius(int value) {
        // Example: 50 in "F" gives 10; 300 in "K" gives 26.85; any other unit is returned
        // unchanged.
        String unit = this.tempUnit;
        if (WeatherCalc.equalsNullable(unit, "F")) {
            return (value - 32) * 5.0 / 9.0;
        }
        if (WeatherCalc.equalsNullable(unit, "K")) {
            return value - 273.15;
        }
        return value;
    }

    public final float xOf(double hours) {
        // Every x position carries an 8 dp left margin. Example: hour 2 at density 2 gives 2 × 30
        // + 16 = 76.
        double margin = 8.0F * density;
        return (float) (hours * getPxPerHour() + margin);
    }

    /**
     * Zooms around the centre of the visible area and notifies the listener.
     */
    public final void zoomBy(float factor) {
        ViewParent parent = getParent();
        ScrollView vertical = null;
        HorizontalScrollView horizontal;
        if (parent instanceof HorizontalScrollView) {
            horizontal = (HorizontalScrollView) parent;
        } else {
            horizontal = null;
        }
        ViewParent outer;
        if (horizontal != null) {
            outer = horizontal.getParent();
        } else {
            outer = null;
        }
        if (outer instanceof ScrollView) {
            vertical = (ScrollView) outer;
        }
        // The focus is the centre of the visible area in the view's own pixels: the horizontal
        // scroll plus half the scroller width, and the same vertically.
        float scrollX = horizontal != null ? horizontal.getScrollX() : 0;
        float focusX = (horizontal != null ? horizontal.getWidth() : getWidth()) / 2.0F + scrollX;
        float scrollY = vertical != null ? vertical.getScrollY() : 0;
        float focusY = (vertical != null ? vertical.getHeight() : getHeight()) / 2.0F + scrollY;
        zoomTo(zoom * factor, focusX, focusY);
        DaySwipeListener listener = this.onZoomChanged;
        if (listener != null) {
            // The listener receives the zoom after clamping, even when zoomTo found the change too
            // small and left it as it was.
            listener.invoke(zoom);
        }
    }
}
