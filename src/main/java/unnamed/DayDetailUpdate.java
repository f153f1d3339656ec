package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.cylefen.celaje.DayDetailActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * UI-thread half of the day detail screen: shows the date, the tide chart and tide times when
 * there are any, then one row per forecast hour (time, temperature, precipitation, wind).
 */
public final class DayDetailUpdate implements Runnable {
    public final TextView title;
    public final LocalDate date;
    public final ValueHolder tideBitmap;
    public final LinearLayout container;
    public final DayDetailActivity activity;
    public final ValueHolder tideTimes;
    public final int color;
    public final ArrayList hours;
    public final HourlyResult forecast;
    public final boolean use12h;

    public DayDetailUpdate(TextView title, LocalDate date, ValueHolder tideBitmap, LinearLayout container, DayDetailActivity activity, ValueHolder tideTimes, int color, ArrayList hours, HourlyResult forecast, boolean use12h) {
        this.title = title;
        this.date = date;
        this.tideBitmap = tideBitmap;
        this.container = container;
        this.activity = activity;
        this.tideTimes = tideTimes;
        this.color = color;
        this.hours = hours;
        this.forecast = forecast;
        this.use12h = use12h;
    }

    @Override
    public final void run() {
        DayDetailActivity activity = this.activity;
        LinearLayout container = this.container;
        int color = this.color;
        // The day and month names follow the device locale, and the day has no leading zero, e.g.
        // "Monday, 3 March" in English.
        title.setText(date.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.getDefault())));
        // Old views are cleared first, so running this again replaces the rows instead of adding a
        // second set.
        container.removeAllViews();
        // The tide chart and tide times are independent and optional. A place without tide data
        // gets only the hourly rows.
        if (tideBitmap.value != null) {
            ImageView chart = new ImageView(activity);
            chart.setImageBitmap((Bitmap) tideBitmap.value);
            // Keeps the bitmap's aspect ratio when the screen padding makes the view narrower.
            chart.setAdjustViewBounds(true);
            chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(chart);
        }
        if (tideTimes.value != null) {
            // Full width with flag 32, so the vertical container does not give it weight.
            container.addView(DayDetailActivity.makeTextView(activity, tideTimes.value.toString(), color, LinearLayout.LayoutParams.MATCH_PARENT, 14.0F, 32 | 16));
        }
        // 4 dp of padding above and below each row, converted to pixels for this screen's density.
        int padding = activity.dpToPx(4);
        // hours is a raw list; every element must be an Hour or the cast throws.
        for (Object item : hours) {
            Hour hour = (Hour) item;
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, padding, 0, padding);
            // Time and temperature have fixed widths so the columns line up; precipitation and
            // wind share the rest of the row.
            row.addView(DayDetailActivity.makeTextView(activity, WeatherCalc.formatClockTime(hour.time, use12h), color, activity.dpToPx(72), 14.0F, 32));
            row.addView(DayDetailActivity.makeTextView(activity, UnitsKt.formatTemperature(hour.temp, forecast.tempUnit), color, activity.dpToPx(56), 14.0F, 32));
            // String.format uses the default locale, so the decimal mark may be a comma. %d needs
            // an integer probability: 0.4 mm and 40 give "0.4 mm  40%".
            row.addView(DayDetailActivity.makeTextView(activity, String.format("%.1f %s  %d%%", hour.precip, forecast.precipUnit, hour.precipProb), color, 0, 14.0F, 16));
            // Same 8-point compass mapping as the widget: normalise to 0..359, then 45° sectors
            // centred on each point.
            String direction = WeatherApi.compassPoints[((hour.windDir % 360 + 360) % 360 + 22) / 45 % 8];
            row.addView(DayDetailActivity.makeTextView(activity, hour.windSpeed + " " + forecast.windUnit + " " + direction, color, 0, 14.0F, 16));
            container.addView(row);
        }
    }
}
