/*
 * Fetches an hourly forecast for one location and hands the prepared result to the UI thread. run
 * downloads the forecast through WeatherApi.fetchForecast, works out the start instant of the
 * first hour from its local date and time plus the response's UTC offset, and loads curve data for
 * the widget's active location from that instant. It then builds a subtitle from the date range
 * and model label. Everything goes to a GraphUpdater posted with runOnUiThread, so views are
 * touched only there.
 */
package unnamed;

import ee.cylefen.celaje.GraphActivity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ForecastLoader implements Runnable {
    public final GeoPoint location;
    public final UnitSet settings;
    public final String modelId;
    public final int days;
    public final GraphActivity activity;
    public final boolean use12Hour;

    public ForecastLoader(GeoPoint location, UnitSet unitSet, String modelId, int days, GraphActivity graphActivity, boolean use12Hour) {
        this.location = location;
        this.settings = unitSet;
        this.modelId = modelId;
        this.days = days;
        this.activity = graphActivity;
        this.use12Hour = use12Hour;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GeoPoint geoPoint = this.location;
        UnitSet unitSet = this.settings;
        String modelId = this.modelId;
        HourlyResult forecast = WeatherApi.fetchForecast(geoPoint.latitude, geoPoint.longitude, unitSet, modelId, this.days);
        List hours = forecast.hours;
        // With no hours there is nothing to draw, so the run ends without posting any UI update.
        if (hours.isEmpty()) {
            return;
        }
        // Forecast times are local to the location; this offset from the response turns them into
        // instants.
        ZoneOffset zoneOffset = ZoneOffset.ofTotalSeconds(forecast.utcOffsetSeconds);
        Hour hour = (Hour) ListUtils.first(hours);
        long nowMillis = System.currentTimeMillis();
        long startMillis;
        try {
            // Date and time joined by T form an ISO local date-time, which the offset turns into
            // epoch milliseconds.
            startMillis = LocalDateTime.parse(hour.date + "T" + hour.time).toInstant(zoneOffset).toEpochMilli();
        } catch (Throwable unused) {
            // fall back to the current time when the first hour can't be parsed
            startMillis = nowMillis;
        }
        GraphActivity graphActivity = this.activity;
        // The active location index is stored per widget in the "ilm" preferences under active_
        // plus the widget id, defaulting to 0.
        int activeIndex = graphActivity.getSharedPreferences("ilm", 0).getInt("active_" + graphActivity.widgetId, 0);
        // Gets the forecast start and hour count along with the location; the result is passed on
        // to the graph as its curve data.
        CurveInterpolator tideData = WeatherCalc.loadTideData(graphActivity, graphActivity.widgetId, activeIndex, geoPoint.latitude, geoPoint.longitude, startMillis, hours.size());
        String firstDate = ((Hour) ListUtils.first(hours)).date;
        String lastDate = ((Hour) ListUtils.last(hours)).date;
        String subtitle;
        try {
            // Any parse or format failure in this block leaves the subtitle empty rather than
            // stopping the update.
            DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("d MMM", Locale.getDefault());
            String firstLabel = dateFormat.format(LocalDate.parse(firstDate));
            String lastLabel = dateFormat.format(LocalDate.parse(lastDate));
            IdLabelPair model = null;
            // Linear search for the model with a matching id; an unknown id falls back to the Best
            // match label.
            Iterator it = WeatherApi.forecastModels.iterator();
            while (it.hasNext()) {
                IdLabelPair next = (IdLabelPair) it.next();
                if (next.modelId.equals(modelId)) {
                    model = next;
                    break;
                }
            }
            subtitle = firstLabel + " – " + lastLabel + "   ·   " + (model != null ? model.modelLabel : "Best match");
        } catch (Throwable unused2) {
            subtitle = "";
        }
        graphActivity.runOnUiThread(new GraphUpdater(graphActivity, subtitle, forecast, startMillis, zoneOffset, tideData, geoPoint, this.use12Hour, unitSet));
    }
}
