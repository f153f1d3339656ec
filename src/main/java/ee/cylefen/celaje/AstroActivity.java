/*
 * Shows an astronomy view for the location tied to a widget id, paging by whole days. onCreate
 * reads the location and clock format, takes a UTC offset from the cached forecast or estimates it
 * from longitude, wires the prev, next, today and date taps and the day swipe to callbacks, draws
 * once, then starts a background loader thread. refreshView computes the start of the local day
 * for dayOffset and pushes that time, the location, tides, clock format and color into the
 * AstroView before invalidating it. shiftDay moves the offset within a clamped range and redraws.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import unnamed.AstroClickListener;
import unnamed.AstroDataLoader;
import unnamed.GeoPoint;
import unnamed.InsetsPaddingListener;
import unnamed.MultiFunction;
import unnamed.WeatherCalc;
import unnamed.WeatherReport;

/** Astronomy view for the widget's location. */
public final class AstroActivity extends Activity
{
    public Map tides;
    public double latitude;
    public double longitude;
    public ZoneOffset zoneOffset;      // location tz
    public int utcOffsetSeconds;
    public boolean use12Hour;
    public int color;
    public int dayOffset;

    /** paging/initial draw */
    public final void refreshView()
    {
        // start of the current location-local day, shifted by dayOffset days
        long now = System.currentTimeMillis() + (long) utcOffsetSeconds * 1000L;
        // Adding the offset, flooring to whole days and subtracting the offset again gives local
        // midnight as epoch millis. For example, with an offset of 7200 s at 01:00 UTC (03:00
        // local), the result is 00:00 local, which is 22:00 UTC of the previous day; dayOffset
        // whole days are then added.
        long start = now / 86_400_000L * 86_400_000L
                - (long) utcOffsetSeconds * 1000L + (long) dayOffset * 86_400_000L;

        LocalDate date = Instant.ofEpochMilli(start)
                                .atZone(this.zoneOffset)
                                .toLocalDate();
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("EEE, d MMMM yyyy", Locale.getDefault());
        ((TextView) findViewById(R.id.astro_date)).setText(date.format(fmt) + "  ▾");

        AstroView view = findViewById(R.id.astro_view);

        view.localMidMillis = start;
        view.zone = this.zoneOffset;
        view.latitude = this.latitude;
        view.longitude = this.longitude;
        view.tides = this.tides;
        view.use12Hour = this.use12Hour;
        // cursorMillis is the actual current time whatever dayOffset is.
        view.cursorMillis = System.currentTimeMillis();    // cursor
        view.baseColor = this.color;
        view.invalidate();
    }

    public final void shiftDay(int dir)
    {
        // dayOffset stays within -365..365, so repeated taps beyond a year stop moving the date
        // instead of growing without bound.
        this.dayOffset = WeatherCalc.coerceInInt(this.dayOffset + dir, -365, 365);
        refreshView();
    }

    @Override
    public final void onCreate(Bundle state)
    {
        super.onCreate(state);
        WeatherCalc.applyTheme(this);

        int wgt = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                          AppWidgetManager.INVALID_APPWIDGET_ID);
        GeoPoint loc = WeatherCalc.getSelectedLocation(this, wgt);
        // Without a selected location the screen closes before any layout is set.
        if(loc == null) { finish(); return; }

        this.latitude   = loc.latitude;
        this.longitude  = loc.longitude;
        this.use12Hour = WeatherCalc.is12HourClock(this, wgt);

        // Prefer the cached report's UTC offset; otherwise estimate it
        // from the longitude.
        int activeIndex = WeatherCalc.getActiveIndex(this, wgt);
        String cached = WeatherCalc.getCachedForecast(this, wgt, activeIndex);
        WeatherReport lastSync = cached != null ? WeatherCalc.parseWeatherReport(cached) : null;
        // The fallback rounds longitude to the nearest 15-degree zone: a longitude of 24.7 gives
        // round(1.65) = 2, so 7200 seconds, with no daylight-saving adjustment.
        this.utcOffsetSeconds = lastSync != null
                ? lastSync.utcOffsetSeconds
                : (int) (Math.round(this.longitude / 15.0) * 3_600L);
        this.zoneOffset = ZoneOffset.ofTotalSeconds(this.utcOffsetSeconds);

        setContentView(R.layout.activity_astro);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        this.color = getColor(tv.resourceId);

        findViewById(R.id.astro_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(1));
        ((TextView) findViewById(R.id.astro_place)).setText(loc.name);

        findViewById(R.id.astro_prev).setOnClickListener(new AstroClickListener(this, 0));
        findViewById(R.id.astro_next).setOnClickListener(new AstroClickListener(this, 1));
        findViewById(R.id.astro_today).setOnClickListener(new AstroClickListener(this, 2));

        AstroView view = findViewById(R.id.astro_view);
        view.setOnDaySwipe(new MultiFunction(1, this));

        findViewById(R.id.astro_date).setOnClickListener(new AstroClickListener(this, 3));

        // The first draw uses whatever tides holds before the background loader starts.
        refreshView();
        new Thread(new AstroDataLoader(this)).start();
    }
}
