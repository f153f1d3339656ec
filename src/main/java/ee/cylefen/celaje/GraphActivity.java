/*
 * Shows a forecast graph for the location selected for the widget whose id arrives in the
 * launching intent, and closes itself when that widget has no selected location. onCreate builds
 * the screen, restores the saved zoom from the "ilm" preferences into the graph view, and attaches
 * click handlers to the title, the zoom and settings buttons and two icons, then calls refresh.
 * refresh reads the widget's location, units, model, day count and clock format, and passes them
 * with this activity to a ForecastLoader started on a new thread. refresh writes the title, so it
 * needs the views that onCreate binds.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ForecastLoader;
import unnamed.GraphClickListener;
import unnamed.GeoPoint;
import unnamed.InsetsPaddingListener;
import unnamed.MultiFunction;
import unnamed.UnitSet;
import unnamed.WeatherCalc;

/**
 * Full-screen forecast graph for one widget's selected location.
 * Loads its own data on a background thread and supports zooming.
 */
public final class GraphActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id; every per-widget lookup in this
     * class is keyed by it.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public int accentColor;
    public TextView titleView;
    public TextView subtitleView;
    public GraphView graphView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Checked before setContentView, so an activity with no location finishes without
        // inflating the layout.
        if (WeatherCalc.getSelectedLocation(this, widgetId) == null) { finish(); return; }
        setContentView(R.layout.activity_graph);
        findViewById(R.id.graph_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(5));
        titleView = (TextView) findViewById(R.id.graph_title);
        subtitleView = (TextView) findViewById(R.id.graph_sub);
        graphView = findViewById(R.id.graph);
        TypedValue primary = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, primary, true);
        // The theme attribute is resolved to a resource id and then to a colour, which tints both
        // icons below.
        accentColor = getColor(primary.resourceId);

        titleView.setOnClickListener(new GraphClickListener(this, 0));

        // Restore the saved zoom level, clamped to 1..4.
        SharedPreferences prefs = getSharedPreferences("ilm", MODE_PRIVATE);
        float zoom = WeatherCalc.coerceInFloat(prefs.getFloat("graph_zoom", 1f), 1f, 4f);
        // The view's zoom field is set directly, so a new layout pass and a redraw are requested
        // by hand, and only when the value actually differs.
        if (zoom != graphView.zoom) {
            graphView.zoom = zoom;
            graphView.requestLayout();
            graphView.invalidate();
        }
        graphView.setOnZoomChanged(new MultiFunction(3, this));

        ((TextView) findViewById(R.id.graph_zoom_out)).setOnClickListener(new GraphClickListener(this, 1));
        ((TextView) findViewById(R.id.graph_zoom_in)).setOnClickListener(new GraphClickListener(this, 2));
        ((TextView) findViewById(R.id.graph_settings)).setOnClickListener(new GraphClickListener(this, 3));
        ImageView skyIcon = (ImageView) findViewById(R.id.graph_sky);
        skyIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        skyIcon.setOnClickListener(new GraphClickListener(this, 4));
        ImageView toolsIcon = (ImageView) findViewById(R.id.graph_tools);
        toolsIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        toolsIcon.setOnClickListener(new GraphClickListener(this, 5));

        refresh();
    }

    public final void refresh() {
        // The location is read again on every call, so a later refresh picks up the current
        // selection and finishes if it is gone.
        GeoPoint loc = WeatherCalc.getSelectedLocation(this, widgetId);
        if (loc == null) { finish(); return; }
        int locCount = WeatherCalc.loadLocations(this, widgetId).size();
        // The "  ›" marker is added only when the widget has more than one location, e.g. three
        // stored locations give "Oslo  ›".
        titleView.setText(locCount > 1 ? loc.name.concat("  ›") : loc.name);
        UnitSet units = WeatherCalc.getUnits(this, widgetId);
        String model = WeatherCalc.getModel(this, widgetId);
        int days = getSharedPreferences("ilm", MODE_PRIVATE)
                .getInt("days_" + widgetId, 7);
        boolean is12hr = WeatherCalc.is12HourClock(this, widgetId);
        // Loading runs off the main thread, and the loader is given this activity as well as the
        // settings.
        new Thread(new ForecastLoader(loc, units, model, days, this, is12hr)).start();
    }
}
