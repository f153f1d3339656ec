/*
 * Sets up the sky hub screen: applies the theme, reads the widget id from the launching intent,
 * inflates the layout, pads the root for window insets, and gives the stars, planets and almanac
 * buttons each a SkyNavListener built with this activity and index 0, 1 or 2.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import unnamed.InsetsPaddingListener;
import unnamed.SkyNavListener;
import unnamed.WeatherCalc;

public final class SkyActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        // Replaces the field's initial 0 with the intent's widget id, or with INVALID_APPWIDGET_ID
        // when the intent carries none.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        setContentView(R.layout.activity_sky);
        findViewById(R.id.sky_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(10));
        findViewById(R.id.sky_stars).setOnClickListener(new SkyNavListener(this, 0));
        findViewById(R.id.sky_planets).setOnClickListener(new SkyNavListener(this, 1));
        findViewById(R.id.sky_almanac).setOnClickListener(new SkyNavListener(this, 2));
    }

    public int widgetId = 0;
}
