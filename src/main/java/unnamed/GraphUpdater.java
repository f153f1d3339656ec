/*
 * Pushes a finished forecast into the graph screen after ForecastLoader posts it to the UI thread.
 * It first sets the subtitle text. It then gives the graph view the hours, the start instant and
 * offset, the curve data, the units, the location, the sun times, the clock format and the
 * pressure setting in one setData call. Both the subtitle and graph views must already exist, or
 * throwUninitialized is called.
 */
package unnamed;

import android.widget.TextView;

import ee.cylefen.celaje.GraphActivity;
import ee.cylefen.celaje.GraphView;

import java.time.ZoneOffset;

public final class GraphUpdater implements Runnable {
    public final GraphActivity activity;
    public final String subtitle;
    public final HourlyResult result;
    public final long startMillis;
    public final ZoneOffset zoneOffset;
    public final CurveInterpolator chartData;
    public final GeoPoint location;
    public final boolean use12Hour;
    public final UnitSet settings;

    public GraphUpdater(GraphActivity graphActivity, String subtitle, HourlyResult hourlyResult, long startMillis, ZoneOffset zoneOffset, CurveInterpolator curveInterpolator, GeoPoint geoPoint, boolean use12Hour, UnitSet unitSet) {
        this.activity = graphActivity;
        this.subtitle = subtitle;
        this.result = hourlyResult;
        this.startMillis = startMillis;
        this.zoneOffset = zoneOffset;
        this.chartData = curveInterpolator;
        this.location = geoPoint;
        this.use12Hour = use12Hour;
        this.settings = unitSet;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GraphActivity graphActivity = this.activity;
        TextView textView = graphActivity.subtitleView;
        // A missing view ends in throwUninitialized throwing; the throw below only satisfies the
        // compiler.
        if (textView == null) {
            WeatherCalc.throwUninitialized("sub");
            throw null;
        }
        // The subtitle is set before the graph check, so a missing graph view still leaves the new
        // text in place.
        textView.setText(this.subtitle);
        GraphView graphView = graphActivity.graphView;
        if (graphView == null) {
            WeatherCalc.throwUninitialized("graph");
            throw null;
        }
        // Temperature, wind and precipitation units come from the fetched result, while pressure
        // comes from the unit set.
        HourlyResult hourlyResult = this.result;
        // startMillis is the start of the first forecast hour, and the current clock is passed
        // separately.
        graphView.setData(hourlyResult.hours, this.startMillis, this.zoneOffset, this.chartData, hourlyResult.tempUnit, hourlyResult.windUnit, hourlyResult.precipUnit, System.currentTimeMillis(), graphActivity.accentColor, this.location.latitude, this.location.longitude, hourlyResult.sun, this.use12Hour, this.settings.pressure);
    }
}
