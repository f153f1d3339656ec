/*
 * Shows one forecast day. It reads the widget id and "day" index from the intent and looks up the
 * widget's selected location, finishing if there is none. It collects the units, model and clock
 * setting, then starts a background thread running DayChartRenderer with the title and hours
 * views, so the main thread isn't blocked. makeTextView and dpToPx are helpers for building views.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DayChartRenderer;
import unnamed.GeoPoint;
import unnamed.UnitSet;
import unnamed.WeatherCalc;

public final class DayDetailActivity extends Activity {
    @Override public final void onCreate(Bundle state) {
        super.onCreate(state);

        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        int dayIndex = getIntent().getIntExtra("day", 0);
        GeoPoint location = WeatherCalc.getSelectedLocation(this, widgetId);
        if (location == null) { finish(); return; }

        double latitude  = location.latitude;
        double longitude = location.longitude;

        UnitSet units    = WeatherCalc.getUnits(this, widgetId);
        String  model    = WeatherCalc.getModel(this, widgetId);
        boolean use12h   = WeatherCalc.is12HourClock(this, widgetId);

        setContentView(R.layout.activity_day);

        final TextView   titleView  = findViewById(R.id.day_title);
        final LinearLayout hoursView = findViewById(R.id.hours);

        // Resolve themed text color for chart
        TypedValue primary = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, primary, true);
        final int textCol = getColor(primary.resourceId);

        new Thread(new DayChartRenderer(latitude, longitude, units, model, dayIndex,
                this, widgetId, use12h, textCol, titleView, hoursView)).start();
    }

    /**
     * Flag bits: 4 sets width to WRAP_CONTENT, 8 forces 14 sp, 16 turns off the default bold, and
     * 32 sets weight 0 so width is used. Otherwise weight 1 with width 0 shares the row. For
     * example, flags 36 give bold text that wraps its content.
     */
    public static TextView makeTextView(DayDetailActivity ctx, String text, int color, int width, float size, int flags) { if ((flags & 4) != 0) width = LinearLayout.LayoutParams.WRAP_CONTENT; if ((flags & 8) != 0) size = 14.0f; boolean bold = (flags & 16) == 0; float weight = (flags & 32) != 0 ? 0.0f : 1.0f; TextView tv = new TextView(ctx); tv.setText(text); tv.setTextColor(color); tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size); if (bold) tv.setTypeface(tv.getTypeface(), Typeface.BOLD); tv.setLayoutParams(new LinearLayout.LayoutParams(weight > 0 ? 0 : width, LinearLayout.LayoutParams.WRAP_CONTENT, weight)); return tv; }

    /**
     * Converts dp to pixels with the display density and truncates. For example, 8 dp at density
     * 2.0 gives 16.
     */
    public final int dpToPx(int dp) {
        return (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
