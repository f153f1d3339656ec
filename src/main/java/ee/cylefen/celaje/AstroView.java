/*
 * Draws a four-panel tide and sky chart for one local day on a custom Android View, driven
 * entirely by public fields that callers set before a redraw. onDraw works out every panel
 * position from the view height and density, then draws the frames, the tide curve, two altitude
 * charts through drawSunOrMoonChart, and a 60-day Moon distance curve worked out inline from a
 * Kepler solution. Sub-day x positions go through hourToX and the 60-day row goes through timeToX,
 * so both share the same horizontal padding from getPadH. Nothing is cached, so every draw samples
 * the tides, Sun and Moon again. Touches go first to a GestureDetector, and a day-swipe listener
 * is stored for later retrieval.
 */
package ee.cylefen.celaje;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ArrayOps;
import unnamed.DaySwipeListener;
import unnamed.Extreme;
import unnamed.GestureListener;
import unnamed.Pair;
import unnamed.TideHarmonics;
import unnamed.WeatherCalc;

/**
 * Four stacked panels for one day:
 *   Row 1 — Tide           (chart + high/low labels)
 *   Row 2 — Sun            (altitude chart + twilight bands + highest altitude + rise/set + sunlight duration)
 *   Row 3 — Moon           (altitude chart + highest altitude + rise/set)
 *   Row 4 — Moon distance  (±30 days around localMidMillis, with perigee/apogee markers)
 * Rows 1–3 share an x-axis from localMidMillis to 24 h later.
 *
 * localMidMillis = local midnight expressed as Unix millis.
 */
public final class AstroView extends View {

    /**
     * Start of the drawn day. Rows 1–3 take their samples and axis from it, and row 4 centres its
     * 60-day window on it.
     */
    public long localMidMillis;
    public double latitude;
    public double longitude;
    /**
     * Tide constituents keyed by name. A null map makes row 1 show a dash instead of a curve. The
     * first component of every pair is also summed to form the baseline offset added to each tide
     * level.
     */
    public Map<String, Pair<Double, Double>> tides;
    /**
     * Only the RGB part is used for grid, frame and text colours; withAlpha replaces its alpha
     * byte per element. The tide extreme labels are the one place it is used as is.
     */
    public int baseColor = 0xFF222222;
    public boolean use12Hour;
    /**
     * Used for every clock-time label and to turn the perigee, apogee and day-label instants into
     * local dates.
     */
    public ZoneOffset zone = ZoneOffset.UTC;
    /**
     * Read in a field initializer, which runs after the View constructor, so getResources is
     * available. Every size below is a dp value multiplied by this.
     */
    public final float density = getResources().getDisplayMetrics().density;

    public DaySwipeListener daySwipeListener;
    public final GestureDetector gestureDetector;
    /**
     * Instant marked by the red cursor line. It is drawn in rows 1–3 only when it falls inside the
     * 24 h day, and in row 4 only when it falls inside the 60-day window.
     */
    public long cursorMillis;
    /**
     * Day-and-month format in the default locale, used for the perigee and apogee labels and the
     * day labels of row 4.
     */
    public final DateTimeFormatter dateFormatter;

    public AstroView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Touch events handled in onTouchEvent are passed to this detector first.
        gestureDetector = new GestureDetector(context, new GestureListener(this, 0));
        dateFormatter = DateTimeFormatter.ofPattern("d MMM", Locale.getDefault());
    }

    public AstroView(Context context) {
        this(context, null);
    }

    public final void setOnDaySwipe(DaySwipeListener daySwipeListener) {
        this.daySwipeListener = daySwipeListener;
    }

    /**
     * Keeps the RGB of baseColor and replaces its alpha. For example, the default 0xFF222222 with
     * alpha 170 (0xAA) gives 0xAA222222. Callers pass alpha in 0..255 so the shift fills only the
     * top byte.
     */
    public final int withAlpha(int alpha) {
        return (alpha << 24) | (baseColor & 0x00FFFFFF);
    }

    /**
     * Horizontal inset on each side of every chart. hourToX and timeToX both subtract twice this
     * from the width.
     */
    private float getPadH() {
        return 8f * density;
    }

    /** Horizontal pixel position for a time on the mainChart x-axis (localMid → localMid + 24 h). */
    public final float hourToX(double hour) {
        // Linear map of 0..24 h onto the padded width. With width 1080 and density 3, padH is 24,
        // so hour 0 maps to 24, hour 12 to 540, and hour 24 to 1056.
        return (float)(getPadH() + (hour / 24.0) * (getWidth() - 2f * getPadH()));
    }

    /** Horizontal pixel position for a time inside the window [start, start + duration]. */
    public static final float timeToX(AstroView view, long start, double duration, long t) {
        // Same mapping as hourToX, but over an arbitrary window. Here t == start gives padH and t
        // == start + duration gives width − padH, so row 4 lines up with rows 1–3.
        double padH = view.getPadH();
        return (float)((t - start) / duration * (view.getWidth() - 2f * view.getPadH()) + padH);
    }

    /** Distance in thousands, e.g. "384k". */
    public static String formatKm(double km) {
        // The format rounds to whole thousands, so 405,500 km gives "406k".
        return String.format("%.0fk", km / 1000.0);
    }

    // ── drawing helpers ───────────────────────────────┐

    public final void drawLabel(Canvas canvas, float panelTop, String text) {
        // Places the title just right of the left padding (0.1 h) and 12 dp below the panel top. A
        // new Paint is built on every call.
        float lx = hourToX(0.1);
        float ly = panelTop + 12f * density;
        canvas.drawText(
            text,
            lx,
            ly,
            new Paint(Paint.ANTI_ALIAS_FLAG) {{
                setColor(withAlpha(170));
                setTextSize(10f * density);
            }}
        );
    }

    public final void drawHourGrid(Canvas canvas, float panelTop, float panelBottom) {
        Paint thinGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
        thinGrid.setColor(withAlpha(10));
        thinGrid.setStrokeWidth(1f * density);
        Paint midGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
        midGrid.setColor(withAlpha(34));
        midGrid.setStrokeWidth(1f * density);
        // Draws steps 1..47, so the lines run from 0.5 h to 23.5 h and skip the edges at 0 and 24.
        // Every sixth step (3, 6 … 21 h) uses the stronger midGrid.
        for (int step = 1; step < 48; step++) {
            double hour = step * 0.5;
            canvas.drawLine(
                hourToX(hour),
                panelTop,
                hourToX(hour),
                panelBottom,
                step % 6 == 0 ? midGrid : thinGrid
            );
        }

        // Converts the cursor to fractional hours since midnight (3.6E06 ms per hour). Outside
        // 0..24 the line is not drawn, so a cursor on another day leaves these rows without one.
        double realHour = (cursorMillis - localMidMillis) / 3.6E06;
        if (0 <= realHour && realHour <= 24) {
            Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursor.setColor(0xFFFF5252);
            cursor.setStrokeWidth(1.5f * density);
            cursor.setAlpha(200);
            canvas.drawLine(
                hourToX(realHour),
                panelTop,
                hourToX(realHour),
                panelBottom,
                cursor
            );
        }
    }

    // ── thin facades ──────────────────────────────────┐

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The View default handling runs only when the gesture detector did not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float panelGap      = 15f * density;
        float dividerGap    = 16f * density;
        float labelHeight   = 10f * density;
        // The layout leaves space for two outer gaps, two divider gaps and two label strips, and
        // the rest becomes four equal panels. For example, with density 3 and height 2000,
        // panelGap is 45, dividerGap 48 and labelHeight 30, so availableH is 1754 and panelH is
        // 438.5.
        float availableH    = getHeight() - panelGap - panelGap - dividerGap - dividerGap - 2f * labelHeight;
        float panelH        = availableH / 4f;

        // The view is rebuilt on each draw, so changes to use12Hour or zone take effect at the
        // next redraw.
        DateTimeFormatter timeFmt = DateTimeFormatter.ofPattern(use12Hour ? "h:mm a" : "HH:mm").withZone(zone);

        // ── panel frames ──────────────────────────────────────────────────────

        float tidePanelBot = panelGap + panelH;
        float sunTop       = tidePanelBot + labelHeight;
        float moonTop      = sunTop + panelH + labelHeight;
        float moonBot      = moonTop + panelH;
        // Continuing the example: sunTop is 513.5, moonTop 982, moonBot 1420.5 and distTop 1513.5.
        // distBot is then 1952, which leaves one dividerGap below row 4 for its day labels.
        float distTop      = moonBot + panelGap + dividerGap;

        // Each of the four panels gets the same rounded background: a faint fill (alpha 12) and
        // then a 1 dp outline (alpha 42), inset 2 dp from both view edges.
        for (float top : Arrays.asList(
            panelGap,
            sunTop,
            moonTop,
            distTop
        )) {
            float panelRight  = getWidth() - 2 * density;
            float panelBottom = top + panelH;
            RectF bg = new RectF(2 * density, top, panelRight, panelBottom);
            float cr = 12 * density;
            canvas.drawRoundRect(
                bg,
                cr,
                cr,
                new Paint(Paint.ANTI_ALIAS_FLAG) {{
                    setStyle(Style.FILL);
                    setColor(withAlpha(12));
                }}
            );
            canvas.drawRoundRect(
                bg,
                cr,
                cr,
                new Paint(Paint.ANTI_ALIAS_FLAG) {{
                    setStyle(Style.STROKE);
                    setColor(withAlpha(42));
                    setStrokeWidth(1f * density);
                }}
            );
        }

        // ── Row 1: Tide ───────────────────────────────────────────────────────

        float tideBot = tidePanelBot - dividerGap;
        // The curve area starts 18 dp below the panel top to clear the title. It ends one
        // dividerGap above the panel bottom, which leaves room for low-tide labels drawn up to 20
        // dp below their dot.
        float tideTop = panelGap + 18f * density;
        drawHourGrid(canvas, panelGap, tidePanelBot);
        drawLabel(canvas, panelGap, getContext().getString(R.string.w_tide));

        if (tides != null) {
            // baseline offset = sum of the first components, divided by 100
            double mslM = 0;
            for (Pair<Double, Double> tc : tides.values()) {
                mslM += tc.first;
            }
            mslM /= 100;

            // 97 samples at 900,000 ms (15 min) cover both ends of the day: sample 0 is midnight
            // and sample 96 is the next midnight.
            double[] h = new double[97];
            for (int kk = 0; kk < 97; kk++) {
                h[kk] = TideHarmonics.tideLevel(tides, kk * 900000L + localMidMillis) + mslM;
            }

            double min = ArrayOps.min(h), max = ArrayOps.max(h);
            // Each side gets 15 % of the range plus 0.05 m of headroom. For example, min −1.2 and
            // max 1.8 give pad 0.5, so the scale runs from −1.7 to 2.3 and yRange is 4.
            double pad   = (max - min) * 0.15 + 50 / 1000.0;
            double yMin  = min - pad, yMax = max + pad;
            double yRange = yMax - yMin;
            // Lower bound on the divisor used in the y mapping below.
            if (yRange < 1 / 1000.0) yRange = 1 / 1000.0;

            Path linePath = new Path(), fillPath = new Path();
            for (int k = 0; k < 97; k++) {
                float px = hourToX(k * 0.25);
                float py = (float)(tideBot - ((h[k] - yMin) / yRange) * (tideBot - tideTop));
                // The fill path starts on the bottom edge, follows the same points as the line,
                // and is closed back to the bottom at hour 24. This shades the area under the
                // curve.
                if (k == 0) { linePath.moveTo(px, py); fillPath.moveTo(px, tideBot); fillPath.lineTo(px, py); }
                else        { linePath.lineTo(px, py); fillPath.lineTo(px, py); }
            }
            fillPath.lineTo(hourToX(24), tideBot);
            fillPath.close();
            canvas.drawPath(
                fillPath,
                new Paint(Paint.ANTI_ALIAS_FLAG) {{
                    setStyle(Style.FILL);
                    setColor(0x3300BCD4);
                }}
            );
            canvas.drawPath(
                linePath,
                new Paint(Paint.ANTI_ALIAS_FLAG) {{
                    setStyle(Style.STROKE);
                    setColor(0xFF00BCD4);
                    setStrokeWidth(2f * density);
                    setStrokeJoin(Paint.Join.ROUND);
                }}
            );

            // high/low dots + labels
            Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG); dot.setColor(0xFF00838F);
            Paint dotLabel = new Paint(Paint.ANTI_ALIAS_FLAG);
            dotLabel.setColor(baseColor);
            dotLabel.setTextSize(labelHeight);
            dotLabel.setTextAlign(Paint.Align.CENTER);
            // The extrema come back without the baseline offset, so mslM is added below to put
            // them on the same scale as the plotted curve.
            List<Extreme> extremes = TideHarmonics.findExtrema(tides, localMidMillis, 24);
            for (Extreme extreme : extremes) {
                float x = hourToX((extreme.millis - localMidMillis) / 3.6E06);
                // Uses the same y mapping as the curve, so each dot sits on the line.
                float y = (float)(tideBot - ((extreme.metres + mslM - yMin) / yRange) * (tideBot - tideTop));
                canvas.drawCircle(WeatherCalc.coerceInFloat(x, hourToX(0), hourToX(24)), y, 2.5f * density, dot);
                String t = timeFmt.format(Instant.ofEpochMilli(extreme.millis));
                String v = String.format("%.1f", extreme.metres + mslM) + "m";
                // The dot is bounded by the chart edges, but the label centre is kept inside
                // 1.2..22.8 h so centred text near midnight is not cut off.
                float xCl = WeatherCalc.coerceInFloat(x, hourToX(1.2), hourToX(22.8));
                // High-tide labels go above the dot (time at −12 dp, height at −3 dp), and
                // low-tide labels go below it, so they stay off the curve.
                if (extreme.high) {
                    canvas.drawText(t, xCl, y - 12f * density, dotLabel);
                    canvas.drawText(v, xCl, y - 3f * density,  dotLabel);
                } else {
                    canvas.drawText(t, xCl, y + 11f * density, dotLabel);
                    canvas.drawText(v, xCl, y + 20f * density, dotLabel);
                }
            }
        } else {
            Paint noData = new Paint(Paint.ANTI_ALIAS_FLAG);
            noData.setColor(withAlpha(136));
            noData.setTextSize(14f * density);
            noData.setTextAlign(Paint.Align.CENTER);
            // Without tide data, a dash is centred at hour 12, about halfway down the tide panel.
            canvas.drawText("—", hourToX(12), tidePanelBot / 2f + 4f * density, noData);
        }

        // ── Row 2: Sun — altitude chart ───────────────────────────────────────

        drawSunOrMoonChart(
            canvas,
            sunTop,
            panelH,
            timeFmt,
            true
        );

        // ── Row 3: Moon — altitude chart ─────────────────────────────────────

        drawSunOrMoonChart(
            canvas,
            moonTop,
            panelH,
            timeFmt,
            false
        );

        // ── Row 4: Moon distance ─────────────────────────────────────────────
        // x-axis: localMidMillis − 30d → localMidMillis + 30d  (60 days)

        long MOON_DIST_STEP_MS = 6 * 60 * 60 * 1000L; // 6-hour resolution
        long windowStart = localMidMillis - 30L * 24 * 60 * 60 * 1000L;
        long windowEnd   = localMidMillis + 30L * 24 * 60 * 60 * 1000L;
        double windowDurMs = windowEnd - windowStart;

        float distBot = distTop + panelH;
        float tBot  = distBot - 4f * density;
        float tTop  = distTop + 20f * density;
        float tH    = tBot - tTop;

        // With a 60-day window and a 6-hour step this gives 240 intervals, so 241 samples
        // including both ends.
        int moonDistCount = (int)(windowDurMs / MOON_DIST_STEP_MS) + 1;
        double[] moonDist = new double[moonDistCount];
        for (int kk = 0; kk < moonDistCount; kk++) {
            // mean anomaly of the Moon in degrees
            double meanAnomaly = (((windowStart + kk * MOON_DIST_STEP_MS - 9.465984E11) / 8.64E07 * 13.0649929509 + 115.3654) % 360.0 + 360.0) % 360.0;
            // eccentric anomaly: first guess, then one Newton step of Kepler's equation
            double eccDeg = Math.toDegrees(0.0549);
            // Starting guess for the eccentric anomaly in degrees: M + e·sin M·(1 + e·cos M). The
            // eccentricity 0.0549 is converted to degrees as eccDeg so the equation stays in
            // degree units.
            double guess = (Math.cos(Math.toRadians(meanAnomaly)) * 0.0549 + 1.0) * (Math.sin(Math.toRadians(meanAnomaly)) * eccDeg) + meanAnomaly;
            // One Newton step on E − e·sin E − M = 0, with f′ = 1 − e·cos E. This small
            // eccentricity needs no further iteration.
            double eccAnomaly = guess - (guess - Math.sin(Math.toRadians(guess)) * eccDeg - meanAnomaly)
                / (1.0 - Math.cos(Math.toRadians(guess)) * 0.0549);
            // orbit position in Earth radii, distance in km
            double ox = (Math.cos(Math.toRadians(eccAnomaly)) - 0.0549) * 60.2666;
            // 0.99698599 equals 1 − 0.0549², so this is the semi-minor axis factor √(1 − e²)
            // applied to the sine term of the ellipse.
            double oy = Math.sin(Math.toRadians(eccAnomaly)) * Math.sqrt(0.99698599) * 60.2666;
            moonDist[kk] = Math.sqrt(oy * oy + ox * ox) * 6371.0;
        }
        double distMin   = ArrayOps.min(moonDist);
        double distMax   = ArrayOps.max(moonDist);
        // The scale gets 18 % of the range plus 1 km of headroom above and below.
        double distPad   = (distMax - distMin) * 0.18 + 1.0;
        double yMinD     = distMin - distPad;
        double yMaxD     = distMax + distPad;
        double yRangeD   = yMaxD - yMinD;
        if (yRangeD < 0.001) yRangeD = 0.001;

        // day gridlines every 10 days
        Paint mGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGrid.setColor(withAlpha(24)); mGrid.setStrokeWidth(1f * density);
        // Draws lines at days 0, 10 … 60, seven in all, including both window edges.
        for (int dayOff = 0; dayOff <= 60; dayOff += 10) {
            long t = windowStart + dayOff * 86400000L;
            float gx = timeToX(this, windowStart, windowDurMs, t);
            canvas.drawLine(gx, distTop, gx, distBot, mGrid);
        }

        // window center line (local midnight today)
        float centerX = timeToX(this, windowStart, windowDurMs, localMidMillis);
        // Day 30 is localMidMillis, so this stronger line (alpha 64) sits over the day-30
        // gridline.
        Paint cen = new Paint(Paint.ANTI_ALIAS_FLAG);
        cen.setColor(withAlpha(64)); cen.setStrokeWidth(1f * density);
        canvas.drawLine(centerX, distTop, centerX, distBot, cen);

        // cursor line
        if (windowStart <= cursorMillis && cursorMillis <= windowEnd) {
            // Cursor in row 4, using the same red paint settings as drawHourGrid.
            float pX = timeToX(this, windowStart, windowDurMs, cursorMillis), cursorX = timeToX(this, windowStart, windowDurMs, cursorMillis);
            Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorPaint.setColor(0xFFFF5252);
            cursorPaint.setStrokeWidth(1.5f * density);
            cursorPaint.setAlpha(200);
            canvas.drawLine(
                pX,
                distTop,
                cursorX,
                distBot,
                cursorPaint
            );
        }

        // filled area + line
        Path mPath = new Path(), mFill = new Path();
        for (int k = 0; k < moonDistCount; k++) {
            // Points are spaced 6 h apart through timeToX, and the fill is built the same way as
            // the tide fill.
            float px = timeToX(this, windowStart, windowDurMs, windowStart + k * MOON_DIST_STEP_MS);
            float py = (float)(tBot - ((moonDist[k] - yMinD) / yRangeD) * tH);
            if (k == 0) { mPath.moveTo(px, py); mFill.moveTo(px, tBot); mFill.lineTo(px, py); }
            else        { mPath.lineTo(px, py); mFill.lineTo(px, py); }
        }
        // windowEnd is the time of the last sample, so the fill closes exactly under the last
        // point.
        float fRight = timeToX(this, windowStart, windowDurMs, windowEnd);
        mFill.lineTo(fRight, tBot); mFill.close();
        Paint mFillPt = new Paint(Paint.ANTI_ALIAS_FLAG); mFillPt.setStyle(Paint.Style.FILL);
        mFillPt.setShader(new LinearGradient(0, tTop, 0, tBot, new int[]{0x33B0BEC5, 0x08B0BEC5}, null, Shader.TileMode.CLAMP));
        canvas.drawPath(mFill, mFillPt);
        Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLine.setStyle(Paint.Style.STROKE); mLine.setColor(0xFFB0BEC5); mLine.setStrokeWidth(2f * density); mLine.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(mPath, mLine);

        // subtitle: "Moon distance  min–max km"
        String subtitle = getContext().getString(R.string.g_moon_distance) +
            "   " + formatKm(distMin) +
            "–" + formatKm(distMax) + " km";
        Paint sub = new Paint(Paint.ANTI_ALIAS_FLAG);
        sub.setColor(withAlpha(170)); sub.setTextSize(10f * density);
        canvas.drawText(subtitle, getPadH(), distTop + 12f * density, sub);

        // apogee / perigee markers
        Paint extTxt = new Paint(Paint.ANTI_ALIAS_FLAG);
        extTxt.setColor(0xFFB0BEC5); extTxt.setTextSize(10f * density); extTxt.setTextAlign(Paint.Align.CENTER);
        Paint extDot = new Paint(Paint.ANTI_ALIAS_FLAG); extDot.setColor(0xFFB0BEC5);

        // Samples 0 and 241 − 1 are skipped because each needs a neighbour on both sides. As a
        // result, an extreme at the very edge of the window gets no marker.
        for (int k = 1; k < moonDistCount - 1; k++) {
            // The test is strict against the previous sample and non-strict against the next. Two
            // equal samples at a minimum or maximum therefore mark only the first, not both.
            boolean isMin = moonDist[k] < moonDist[k - 1] && moonDist[k] <= moonDist[k + 1];
            boolean isMax = moonDist[k] > moonDist[k - 1] && moonDist[k] >= moonDist[k + 1];
            if (!isMax && !isMin) continue;
            long extMs = windowStart + k * MOON_DIST_STEP_MS;
            // The centred label is kept 34 dp inside the padding on each side so the text stays
            // within the panel. The dot moves with it.
            float extX = WeatherCalc.coerceInFloat(timeToX(this, windowStart, windowDurMs, extMs), getPadH() + 34 * density, getWidth() - getPadH() - 34 * density);
            float extY = (float)(tBot - ((moonDist[k] - yMinD) / yRangeD) * tH);
            canvas.drawCircle(extX, extY, 2.5f * density, extDot);
            LocalDate extDate = Instant.ofEpochMilli(extMs).atZone(zone).toLocalDate();
            String extLabel = (isMin ? "▼ " : "▲ ") + dateFormatter.format(extDate) + "  " + formatKm(moonDist[k]);
            // Perigee (▼) labels go 6 dp above the dot and apogee (▲) labels 14 dp below it, so
            // the text stays off the curve. The date has 6-hour resolution from the sample.
            canvas.drawText(extLabel, extX, isMin ? extY - 6f * density : extY + 14f * density, extTxt);
        }

        // day labels every 15 days
        Paint mDayLb = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDayLb.setColor(withAlpha(187)); mDayLb.setTextSize(10f * density);
        float mDayY = distBot + 0.85f * dividerGap;
        // Five labels at days 0, 15, 30, 45 and 60.
        for (int dayOff = 0; dayOff <= 60; dayOff += 15) {
            long t = windowStart + dayOff * 86400000L;
            String dayLbl = dateFormatter.format(Instant.ofEpochMilli(t).atZone(zone).toLocalDate());
            // The end labels are aligned to the padded edges, which are the same x values timeToX
            // gives for windowStart and windowEnd, so they do not run past the view. The shared
            // paint's alignment is reset on every pass.
            if (dayOff == 0) {
                mDayLb.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(dayLbl, getPadH(), mDayY, mDayLb);
            } else if (dayOff == 60) {
                mDayLb.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(dayLbl, getWidth() - getPadH(), mDayY, mDayLb);
            } else {
                mDayLb.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(dayLbl, timeToX(this, windowStart, windowDurMs, t), mDayY, mDayLb);
            }
        }

        // ── hour labels every 3 hours, above the tide panel and below the moon panel ──
        Paint hrLb = new Paint(Paint.ANTI_ALIAS_FLAG);
        hrLb.setColor(withAlpha(187));
        hrLb.setTextSize(10f * density);
        hrLb.setTextAlign(Paint.Align.CENTER);
        // The top row sits just above the tide panel. The bottom row sits in the gap between the
        // Moon panel and the distance panel.
        float hTop = panelGap - 4f * density,
              hBot = moonBot + 0.85f * panelGap;
        // Draws 00, 03 … 24, nine labels, each centred on its hourToX position.
        for (int hr = 0; hr <= 24; hr += 3) {
            canvas.drawText(String.format("%02d", hr), hourToX(hr), hTop, hrLb);
            canvas.drawText(String.format("%02d", hr), hourToX(hr), hBot, hrLb);
        }
    }

    // ── draw Sun/Moon chart ──────────────────────────────────────────────┐
    public final void drawSunOrMoonChart(
        Canvas canvas,
        float panelTop,
        float panelH,
        DateTimeFormatter timeFmt,
        boolean isSun
    ) {
        float panelBottom = panelTop + panelH;
        // The curve baseline is 14 dp above the panel bottom, which leaves room for the rise and
        // set labels drawn at the baseline.
        float baseY = panelBottom - 14f * density;
        float slTop = panelTop + 18f * density;
        drawHourGrid(canvas, panelTop, panelBottom);
        drawLabel(
            canvas,
            panelTop,
            getContext().getString(isSun ? R.string.w_sun : R.string.w_moon)
        );

        // Same 97 samples at 15-minute steps as the tide row. Element 1 of the returned array is
        // taken as the altitude.
        double[] alt = new double[97];
        for (int kk = 0; kk < 97; kk++) {
            long t = localMidMillis + kk * 900000L;
            double[] pos = isSun ? WeatherCalc.solarPosition(latitude, longitude, t) : WeatherCalc.moonAzimuthAltitude(latitude, longitude, t);
            alt[kk] = pos[1]; // [azimuth, altitude]
        }
        // A floor of 5° keeps the scale usable when the body barely rises or stays below the
        // horizon all day.
        double yMax = Math.max(ArrayOps.max(alt), 5);

        // twilight color bands
        if (isSun) {
            // Each of the 96 quarter-hour segments is coloured by the mean of its two end
            // altitudes, and a band is drawn down the full panel height.
            for (int k = 0; k < 96; k++) {
                double midAlt = (alt[k] + alt[k + 1]) / 2; // midpoint altitude of the segment
                int color = 0;
                // An altitude of exactly −4° matches the first test, so it is drawn amber.
                // Midpoints below −6° or above 6° get no band.
                if(-4.0 <= midAlt && midAlt <=  6.0) color = 0x22FFB300; // amber
                else if(-6.0 <= midAlt && midAlt <= -4.0) color = 0x333F51B5; // indigo
                if (color != 0) {
                    float bx0 = hourToX(k * 0.25), bx1 = hourToX((k + 1) * 0.25);
                    Paint band = new Paint();
                    band.setColor(color);
                    canvas.drawRect(bx0, panelTop, bx1, panelBottom, band);
                }
            }
        }

        // line and fill colours
        int lineColor;
        int[] fillColors;
        if(isSun) {
            lineColor = 0xFFFFB300;
            fillColors = new int[]{0x66FFB300, 0x11FFB300};
        } else { // moon
            lineColor = 0xFFB0BEC5;
            fillColors = new int[]{0x33B0BEC5, 0x08B0BEC5};
        }

        // positive-altitude fill between horizon and curve
        Path linePath = new Path(), fillPath = new Path();
        for (int k = 0; k < 97; k++) {
            float px = hourToX(k * 0.25);
            // Negative altitudes are clamped to 0, so the time below the horizon lies on the
            // baseline. For example, with yMax 62°, an altitude of 31° plots halfway between baseY
            // and slTop.
            float py = (float)(baseY - (Math.max(0, alt[k]) / yMax) * (baseY - slTop));
            if (k == 0) { linePath.moveTo(px, py); fillPath.moveTo(px, baseY); fillPath.lineTo(px, py); }
            else        { linePath.lineTo(px, py); fillPath.lineTo(px, py); }
        }
        fillPath.lineTo(hourToX(24), baseY);
        fillPath.close();
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(new LinearGradient(0, slTop, 0, baseY, fillColors, null, Shader.TileMode.CLAMP));
        canvas.drawPath(fillPath, fillPaint);
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE); linePaint.setColor(lineColor); linePaint.setStrokeWidth(2f * density); linePaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(linePath, linePaint);
        // transit (max altitude) label — shifted away from chart edges
        Paint labelText = new Paint(Paint.ANTI_ALIAS_FLAG); labelText.setColor(lineColor); labelText.setTextSize(10f * density); labelText.setTextAlign(Paint.Align.CENTER);
        // First index of the highest sample, with 15-minute resolution. A later equal value does
        // not replace it.
        int maxK = 0; for (int k = 1; k < 97; k++) { if (alt[k] > alt[maxK]) maxK = k; }
        // The label is drawn only when the peak is above the horizon, as "altitude° time", for
        // example "62° 13:15".
        if (alt[maxK] > 0) {
            long transitMs = localMidMillis + maxK * 900000L;
            float tX = hourToX(maxK * 0.25);
            tX = WeatherCalc.coerceInFloat(tX, hourToX(1.5), hourToX(22.5));
            float tY = (float)(baseY - (Math.max(0, alt[maxK]) / yMax) * (baseY - slTop));
            canvas.drawText(String.format("%.0f°", alt[maxK]) + " " +
                timeFmt.format(Instant.ofEpochMilli(transitMs)),
                tX, tY - 4f * density, labelText);
        }
        // horizon crossing markers — arrows shifted away from chart edges
        for (int k = 1; k <= 96; k++) {
            // A rise or set is found where the altitude changes sign between neighbouring samples.
            // The two sides have opposite signs, so the divisor below is never zero.
            boolean rises = alt[k - 1] < 0 && alt[k] >= 0;
            boolean sets  = alt[k - 1] >= 0 && alt[k] < 0;
            if (!rises && !sets) continue;
            // Linear interpolation inside the quarter hour. For example, −2° then 3° gives frac
            // 0.4, so the crossing is 0.4 × 15 = 6 minutes after sample k−1.
            double frac = -alt[k - 1] / (alt[k] - alt[k - 1]);
            long crossMs = localMidMillis + (long)(15.0 * (k - 1 + frac) * 60000.0);
            float crossX = hourToX((k - 1 + frac) * 0.25);
            // Same 1.2..22.8 h bound as the tide labels. The text sits just above the baseline,
            // lifted by the stroke width.
            crossX = WeatherCalc.coerceInFloat(crossX, hourToX(1.2), hourToX(22.8));
            String arrow = rises ? "↑" : "↓";
            String timeStr = timeFmt.format(Instant.ofEpochMilli(crossMs));
            canvas.drawText(arrow + timeStr, crossX, baseY - linePaint.getStrokeWidth(), labelText);
        }
        // sunlight duration (sun chart only), right-aligned, with change versus the previous day
        if(isSun) {
            // Yesterday is computed the same way from a start one day earlier, so the change
            // compares like with like.
            int sunlit = sunlightMinutes(localMidMillis);
            int sunlitYesterday = sunlightMinutes(localMidMillis - 86400000L);
            int deltaM = sunlit - sunlitYesterday;
            String durLabel = String.format("%dh %02dm", sunlit / 60, sunlit % 60);
            // Negative changes use the U+2212 minus sign. For example, 735 minutes today and 720
            // yesterday give "12h 15m  (+15m)".
            durLabel += "  (" + (deltaM >= 0 ? "+" : "\u2212") + Math.abs(deltaM) + "m)";
            float durX = hourToX(23.9);
            Paint durPt = new Paint(Paint.ANTI_ALIAS_FLAG);
            durPt.setColor(withAlpha(170));
            durPt.setTextSize(10f * density);
            durPt.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(durLabel, durX, panelTop + 12f * density, durPt);
        }
    }

    /**
     * The parameter shadows the field, so this can be run for any day start. Rise and set are
     * taken at the first sample at or past the crossing rather than interpolated, so every result
     * here is a whole multiple of 15 minutes.
     */
    public final int sunlightMinutes(long localMidMillis) {
        double prevAlt = WeatherCalc.solarPosition(latitude, longitude, localMidMillis)[1]; // [azimuth, altitude]
        long riseMs = -1, setMs = -1;
        boolean hasPositive = false;
        // Samples 1..96 are compared with the previous altitude, starting from midnight's value
        // read before the loop.
        for (int kk = 1; kk < 97; kk++) {
            long t = kk * 15 * 60000L + localMidMillis;
            double[] pos = WeatherCalc.solarPosition(latitude, longitude, t);
            if (pos[1] > 0) hasPositive = true;
            // Only the first sunrise of the day is kept.
            if (riseMs < 0 && prevAlt < 0 && pos[1] >= 0) riseMs = t;
            // Each later set overwrites the earlier one, so setMs ends as the last set of the day.
            // For example, a rise at sample 24 (06:00) and a set at sample 73 (18:15) give 735
            // minutes.
            if (prevAlt >= 0 && pos[1] < 0) setMs = t;
            prevAlt = pos[1];
        }
        // sun rises and sets within the day
        if (riseMs >= 0 && setMs >= 0 && setMs > riseMs)
            return (int)((setMs - riseMs) / 60000L);
        // sunrise with no sunset → counted until next midnight
        else if (riseMs >= 0 && setMs < 0)
            return (int)((localMidMillis + 86400000L - riseMs) / 60000L);
        // up at midnight, sets and does not rise again → counted from midnight to the set
        else if (riseMs < 0 && setMs >= 0)
            return (int)((setMs - localMidMillis) / 60000L);
        // up at midnight, sets, then rises again → both stretches counted
        else if (riseMs >= 0 && setMs >= 0)
            return (int)((setMs - localMidMillis + (localMidMillis + 86400000L - riseMs)) / 60000L);
        // positive altitude throughout → midnight sun (24 h)
        else if (hasPositive && riseMs < 0 && setMs < 0)
            return 24 * 60;
        // no sun → polar night
        return 0;
    }

    // ── swipe listener ────────────────────────────────┐

    public final DaySwipeListener getOnDaySwipe() { return daySwipeListener; }

} // end of 'ee.cylefen.celaje.AstroView'
