/*
 * Fetches a seven-day hourly forecast and keeps the hours of the chosen day. When tide data exists
 * for the widget, it draws a 24-hour tide chart into a bitmap as wide as the screen and 150 dp
 * high. The chart has a shaded curve, hour ticks at 0, 6, 12, 18 and 24, a line at the current
 * time if it lies in that day, and a labelled dot at each tide extreme. Forecast rows, the bitmap
 * and a text line of extreme times go back to the UI thread through DayDetailUpdate.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.cylefen.celaje.DayDetailActivity;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public final class DayChartRenderer implements Runnable {
    public final double latitude;
    public final double longitude;
    public final UnitSet units;
    public final String modelId;
    /**
     * Days added to today's date in the forecast's offset, so 0 is today.
     */
    public final int dayOffset;
    public final DayDetailActivity activity;
    /**
     * Used both for the tide lookup and to build the "active_" preference key.
     */
    public final int widgetId;
    public final boolean use12h;
    /**
     * Full ARGB colour for the curve and labels; its RGB part is reused with fixed alphas for the
     * fill and grid.
     */
    public final int color;
    public final TextView label;
    public final LinearLayout container;

    public DayChartRenderer(double latitude, double longitude, UnitSet units, String modelId, int dayOffset, DayDetailActivity activity, int widgetId, boolean use12h, int color, TextView label, LinearLayout container) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.units = units;
        this.modelId = modelId;
        this.dayOffset = dayOffset;
        this.activity = activity;
        this.widgetId = widgetId;
        this.use12h = use12h;
        this.color = color;
        this.label = label;
        this.container = container;
    }

    @Override
    public final void run() {
        double latitude = this.latitude;
        double longitude = this.longitude;
        HourlyResult forecast = WeatherApi.fetchForecast(latitude, longitude, this.units, this.modelId, 7);
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(forecast.utcOffsetSeconds);
        // The day is taken in the forecast's own UTC offset, not the device zone, so it lines up
        // with the forecast's date strings.
        LocalDate day = LocalDate.now(offset).plusDays(this.dayOffset);
        Iterable hours = forecast.hours;
        ArrayList rows = new ArrayList<>();
        // Hour.date is compared with LocalDate.toString(), ISO yyyy-MM-dd text; hours whose date
        // string is formatted otherwise never match.
        for (Object t : hours) {
            if (((Hour) t).date.equals(day.toString())) {
                rows.add(t);
            }
        }
        long dayStartMillis = day.atStartOfDay(offset).toInstant().toEpochMilli();
        DayDetailActivity dayDetailActivity = this.activity;
        SharedPreferences sharedPreferences = dayDetailActivity.getSharedPreferences("ilm", 0);
        int widgetId = this.widgetId;
        // The "active_<widgetId>" preference defaults to 0 when missing; a null result skips the
        // whole chart and leaves both holders empty.
        CurveInterpolator tideData = WeatherCalc.loadTideData(dayDetailActivity, widgetId, sharedPreferences.getInt("active_" + widgetId, 0), latitude, longitude, dayStartMillis, 24);
        // The holders are filled only when a chart is drawn, but DayDetailUpdate receives them
        // either way.
        ValueHolder tideBitmapHolder = new ValueHolder();
        ValueHolder tideTimesHolder = new ValueHolder();
        boolean use12h = this.use12h;
        int color = this.color;
        if (tideData != null) {
            ArrayList extremes = tideData.extremes;
            // Both filter bounds are inclusive, so an extreme exactly at the next midnight still
            // counts for this day.
            long dayEndMillis = dayStartMillis + 0x5265C00L;
            ArrayList dayExtremes = new ArrayList<>();
            int size = extremes.size();
            int index = 0;
            while (index < size) {
                Object next = extremes.get(index);
                index++;
                long millis = ((Extreme) next).millis;
                if (dayStartMillis <= millis && millis <= dayEndMillis) {
                    dayExtremes.add(next);
                }
            }
            // With no extreme inside the day, neither the chart nor the time text is produced,
            // even though tideData exists.
            if (!dayExtremes.isEmpty()) {
                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(use12h ? "h:mm a" : "HH:mm").withZone(offset);
                // Joins the day's extremes with four spaces, each formatted through MultiFunction
                // with the 12- or 24-hour formatter.
                tideTimesHolder.value = ListUtils.joinToString(dayExtremes, "    ", new MultiFunction(2, timeFormatter), 30);
                // One text unit is 12 sp in pixels; every padding, stroke width and font size
                // below scales from it, so the chart keeps its proportions across screen
                // densities.
                float textUnit = dayDetailActivity.getResources().getDisplayMetrics().scaledDensity * 12.0f;
                int width = dayDetailActivity.getResources().getDisplayMetrics().widthPixels;
                int height = dayDetailActivity.dpToPx(150);
                long now = System.currentTimeMillis();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas tideCanvas = new Canvas(bitmap);
                float chartPadX = textUnit * 0.4f;
                float chartTop = textUnit * 2.4f;
                float chartRight = (float) width - chartPadX;
                float chartHeightPx = (float) height;
                // Leaves 2.6 text units below the plot for ticks and hour labels, and 2.4 above it
                // for the labels of high tides.
                float chartBottom = chartHeightPx - 2.6f * textUnit;
                float chartHeight = chartBottom - chartTop;
                // Tide level sampled every 10 minutes over the day
                double[] series = new double[145];
                // Sample i sits at i × 600,000 ms, so 144 steps reach 1,440 minutes and both
                // midnights are included.
                for (int i = 0; i < 145; ++i) {
                    series[i] = tideData.valueAt((long) i * 600_000L + dayStartMillis);
                }
                double valMin = ArrayOps.min(series);
                double valMax = ArrayOps.max(series);
                // The range is padded by 14% plus 0.05 on each side; for example, levels 0.2 to
                // 1.2 give a pad of 0.19 and a scale from 0.01 to 1.39.
                double pad = (valMax - valMin) * 0.14 + 0.05;
                double scaleMin = valMin - pad;
                double rawSpan = valMax + pad - scaleMin;
                // The floor keeps the divisor positive; a flat series already gets a span of 0.1
                // from the 0.05 pad on both sides.
                double scaleSpan = rawSpan < 0.001 ? 0.001 : rawSpan;
                Path strokePath = new Path();
                Path fillPath = new Path();
                int i = 0;
                while (i <= 144) {
                    float x = WeatherCalc.lerp(chartPadX, chartRight, (float) i / 144.0f);
                    double level = series[i];
                    // Maps scaleMin to chartBottom and scaleMin + scaleSpan to chartTop, because
                    // screen y grows downward.
                    float y = (float) ((double) chartBottom - (level - scaleMin) / scaleSpan * (double) chartHeight);
                    if (i == 0) {
                        strokePath.moveTo(x, y);
                        // The fill path starts on the baseline below the first point and, after
                        // the loop, returns to the baseline at the right edge, so closing it
                        // shades the area under the curve.
                        fillPath.moveTo(x, chartBottom);
                        fillPath.lineTo(x, y);
                    } else {
                        strokePath.lineTo(x, y);
                        fillPath.lineTo(x, y);
                    }
                    ++i;
                }
                fillPath.lineTo(WeatherCalc.lerp(chartPadX, chartRight, 1.0f), chartBottom);
                fillPath.close();
                // Dropping the alpha of color lets fixed alphas be applied: 0x33 for the fill and
                // grid ticks, 0xAA for axis text.
                int rgb = 0xFFFFFF & color;
                Paint fillPaint = new Paint(1);
                fillPaint.setStyle(Paint.Style.FILL);
                int fillColor = 0x33000000 | rgb;
                fillPaint.setColor(fillColor);
                tideCanvas.drawPath(fillPath, fillPaint);
                Paint strokePaint = new Paint(1);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                strokePaint.setStrokeWidth(textUnit * 0.14f);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                tideCanvas.drawPath(strokePath, strokePaint);
                Paint gridPaint = new Paint(1);
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setColor(fillColor);
                gridPaint.setStrokeWidth(1.0f);
                Paint axisPaint = new Paint(1);
                axisPaint.setColor(0xAA000000 | rgb);
                axisPaint.setTextSize(0.85f * textUnit);
                axisPaint.setTextAlign(Paint.Align.CENTER);
                int[] tickHours = new int[]{0, 6, 12, 18, 24};
                for (int t = 0; t < 5; t++) {
                    int h = tickHours[t];
                    float gx = WeatherCalc.lerp(chartPadX, chartRight, (float) h / 24.0f);
                    tideCanvas.drawLine(gx, chartBottom, gx, 0.3f * textUnit + chartBottom, gridPaint);
                    // Hours below 24 are zero-padded, so 6 shows as "06"; labels sit 0.5 text
                    // units above the bitmap's bottom edge.
                    tideCanvas.drawText(h == 24 ? "24" : String.format("%02d", h), gx, chartHeightPx - 0.5f * textUnit, axisPaint);
                }
                if (dayStartMillis <= now && now <= dayEndMillis) {
                    // X is the elapsed fraction of the day; for example, 18:00 gives 64,800,000 /
                    // 86,400,000 = 0.75 of the chart width.
                    float nowX = WeatherCalc.lerp(chartPadX, chartRight, (float) ((now - dayStartMillis) / 8.64E07));
                    Paint nowPaint = new Paint(1);
                    nowPaint.setStyle(Paint.Style.STROKE);
                    nowPaint.setColor(color);
                    nowPaint.setStrokeWidth(0.08f * textUnit);
                    nowPaint.setAlpha(150);
                    tideCanvas.drawLine(nowX, chartTop, nowX, chartBottom, nowPaint);
                }
                // Extreme labels always use 24-hour time, unlike the joined text above, which
                // follows use12h.
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm").withZone(offset);
                Paint dotPaint = new Paint(1);
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(color);
                Paint labelPaint = new Paint(1);
                labelPaint.setColor(color);
                labelPaint.setTextSize(0.9f * textUnit);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                // Walks all extremes again, not dayExtremes, so the same inclusive day filter is
                // repeated below.
                int sampleCount = extremes.size();
                int sampleIndex = 0;
                while (sampleIndex < sampleCount) {
                    Object element = extremes.get(sampleIndex);
                    sampleIndex++;
                    Extreme extreme = (Extreme) element;
                    long eventMillis = extreme.millis;
                    double metres = extreme.metres;
                    if (eventMillis >= dayStartMillis && eventMillis <= dayEndMillis) {
                        float frac = (float) ((eventMillis - dayStartMillis) / 8.64E07);
                        float ex = WeatherCalc.lerp(chartPadX, chartRight, frac);
                        float labelInset = 1.6f * textUnit;
                        // The dot keeps the raw x, but label centres are clamped 1.6 text units
                        // inside the edges so text near midnight stays within the bitmap.
                        float exLabel = WeatherCalc.coerceInFloat(ex, chartPadX + labelInset, chartRight - labelInset);
                        float ey = (float) ((double) chartBottom - (metres - scaleMin) / scaleSpan * (double) chartHeight);
                        tideCanvas.drawCircle(WeatherCalc.lerp(chartPadX, chartRight, frac), ey, 0.18f * textUnit, dotPaint);
                        String timeText = dtf.format(Instant.ofEpochMilli(extreme.millis));
                        String heightText = String.format("%.1f", metres).concat("m");
                        // High tides are labelled above the dot and low tides below it, keeping
                        // the text off the curve.
                        if (extreme.high) {
                            tideCanvas.drawText(timeText, exLabel, ey - 1.25f * textUnit, labelPaint);
                            tideCanvas.drawText(heightText, exLabel, ey - 0.35f * textUnit, labelPaint);
                        } else {
                            tideCanvas.drawText(timeText, exLabel, textUnit * 1.0f + ey, labelPaint);
                            tideCanvas.drawText(heightText, exLabel, 1.9f * textUnit + ey, labelPaint);
                        }
                    }
                }
                tideBitmapHolder.value = bitmap;
            }
        }
        // Posted even without tide data, so the forecast rows are shown whether or not a chart
        // exists.
        dayDetailActivity.runOnUiThread(new DayDetailUpdate(this.label, day, tideBitmapHolder, this.container, dayDetailActivity, tideTimesHolder, color, rows, forecast, use12h));
    }
}
