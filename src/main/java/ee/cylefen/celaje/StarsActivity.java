/*
 * Shows the current sky for the widget's selected location. The activity closes when no location
 * is selected. Otherwise refresh builds sun and moon markers, plus markers for planets above the
 * horizon. It also projects the star catalog and constellation lines into azimuth and altitude for
 * the present moment, then hands all three to a StarsView. refresh reads fields assigned in
 * onCreate, so it can run again only after those views are bound.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ListUtils;
import unnamed.DispatchClickListener;
import unnamed.GeoPoint;
import unnamed.InsetsPaddingListener;
import unnamed.PlanetPositions;
import unnamed.SkyMarker;
import unnamed.SkyObject;
import unnamed.WeatherCalc;

public final class StarsActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Checked before setContentView, so with no location the activity ends without inflating
        // anything; refresh repeats the check on every later call.
        if (WeatherCalc.getSelectedLocation(this, widgetId) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_stars);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        // Resolves the theme's primary text color through its resource id and uses it as the chart
        // tint.
        tintColor = getColor(tv.resourceId);

        findViewById(R.id.stars_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(11));

        placeLabel = (TextView) findViewById(R.id.stars_place);
        starsView = findViewById(R.id.stars_view);
        starsView.setTint(tintColor);
        noteView = (TextView) findViewById(R.id.stars_note);

        placeLabel.setOnClickListener(new DispatchClickListener(3, this));
        refresh();
    }

    public final void refresh() {
        final GeoPoint loc = WeatherCalc.getSelectedLocation(this, widgetId);
        if (loc == null) {
            finish();
            return;
        }
        int count = WeatherCalc.loadLocations(this, widgetId).size();
        // The arrow is appended only when more than one location is saved for this widget.
        placeLabel.setText(count > 1 ? loc.name + "  ›" : loc.name);

        // One timestamp is shared by every position computed below, so sun, moon, planets and
        // stars all describe the same instant.
        final long nowMs = System.currentTimeMillis();

        List markers = new ArrayList();

        double[] sun = WeatherCalc.solarPosition(loc.latitude, loc.longitude, nowMs);
        String sunName = getString(R.string.w_sun);

        // Elements 0 and 1 of the returned array are used as azimuth and altitude. Sun and moon
        // are added even below the horizon, and StarsView skips them when drawing.
        markers.add(new SkyMarker(sunName, sun[0], sun[1], -19712));

        double[] moon = WeatherCalc.moonAzimuthAltitude(loc.latitude, loc.longitude, nowMs);
        String moonName = getString(R.string.w_moon);
        markers.add(new SkyMarker(moonName, moon[0], moon[1], -1249295));

        for (SkyObject planet : (List<SkyObject>) PlanetPositions.computePlanets(loc.latitude, loc.longitude, nowMs)) {
            double altitude = planet.altitude;

            int nameRes = planet.nameRes;

            // Only planets are filtered here, at altitude above 0.
            if (altitude > 0.0) {
                String name = getString(planet.nameRes);

                // Venus, Mars, Jupiter and Saturn get fixed colors, and every other planet falls
                // through to the last color.
                int color = nameRes == R.string.pl_venus ? -3132
                        : (nameRes == R.string.pl_mars ? -36797
                                : (nameRes == R.string.pl_jupiter ? -2639719
                                        : (nameRes == R.string.pl_saturn ? -995232 : -5194043)));

                markers.add(new SkyMarker(name, planet.azimuth, planet.altitude, color));
            }
        }

        StarsView view = starsView;
        double lat = loc.latitude;
        double lon = loc.longitude;

        // Catalog entries are triples of equatorial coordinates and magnitude;
        // the projected ones keep the magnitude next to azimuth and altitude.
        WeatherCalc.loadSkyTable(view.getContext());
        double[] catalog = WeatherCalc.skyValues;
        // Each input triple becomes one output triple, so the lengths match; for example, 300
        // catalog values give 100 stars. The loop reads src + 2, so the catalog length must be a
        // multiple of 3.
        double[] stars = new double[catalog.length];
        int dst = 0;
        for (int src = 0; src < catalog.length; src += 3) {
            double[] azAlt = WeatherCalc.azimuthAltitude(catalog[src], catalog[src + 1], lat, lon, nowMs);
            stars[dst] = azAlt[0];
            stars[dst + 1] = azAlt[1];
            stars[dst + 2] = catalog[src + 2];
            dst += 3;
        }
        view.stars = stars;

        // Constellation lines are flat lists of coordinate pairs.
        WeatherCalc.loadSkyTable(view.getContext());
        ArrayList lineSource = WeatherCalc.skyEntries;
        // Presized to the number of source lines.
        ArrayList<double[]> lines = new ArrayList<>(ListUtils.collectionSizeOrDefault(lineSource));
        int lineCount = lineSource.size();
        for (int k = 0; k < lineCount; k++) {
            double[] points = (double[]) lineSource.get(k);
            double[] projected = new double[points.length];
            // Reads j + 1, so each point list must have even length; 2n values project to n points
            // in the same order.
            for (int j = 0; j < points.length; j += 2) {
                double[] azAlt = WeatherCalc.azimuthAltitude(points[j], points[j + 1], lat, lon, nowMs);
                projected[j] = azAlt[0];
                projected[j + 1] = azAlt[1];
            }
            lines.add(projected);
        }
        view.lines = lines;
        // All three fields are set before invalidate, so the next draw sees one consistent
        // snapshot.
        view.markers = markers;
        view.invalidate();

        noteView.setText(getString(R.string.stars_note));
    }

    /**
     * Starts as INVALID_APPWIDGET_ID until onCreate reads the intent.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public TextView placeLabel;
    public StarsView starsView;
    public TextView noteView;

    public int tintColor;
}
