package unnamed;

import ee.cylefen.celaje.GraphActivity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Background task that fetches the forecast, works out the start time, tide data and subtitle,
 * then hands everything to the UI thread.
 */
public final class ForecastLoader implements Runnable {
    public final GeoPoint location;
    public final UnitSet settings;
    public final String modelId;
    public final int days;
    public final GraphActivity activity;
    public final boolean use12Hour;

    public ForecastLoader(GeoPoint location, UnitSet unitSet, String str, int days, GraphActivity graphActivity, boolean use12Hour) {
        this.location = location;
        this.settings = unitSet;
        this.modelId = str;
        this.days = days;
        this.activity = graphActivity;
        this.use12Hour = use12Hour;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GeoPoint geoPoint = this.location;
        UnitSet unitSet = this.settings;
        String str = this.modelId;
        HourlyResult hourlyResultFetchForecast = WeatherApi.fetchForecast(geoPoint.latitude, geoPoint.longitude, unitSet, str, this.days);
        List list2 = hourlyResultFetchForecast.hours;
        // With no hourly data nothing is posted, so the graph keeps its current contents.
        if (list2.isEmpty()) {
            return;
        }
        ZoneOffset zoneOffsetOfTotalSeconds = ZoneOffset.ofTotalSeconds(hourlyResultFetchForecast.utcOffsetSeconds);
        Hour hour = (Hour) ListUtils.first(list2);
        long millis = System.currentTimeMillis();
        long j;
        try {
            // Hour times are local to the forecast location, so the first hour is turned into an
            // instant using the offset the API returned.
            j = LocalDateTime.parse(hour.date + "T" + hour.time).toInstant(zoneOffsetOfTotalSeconds).toEpochMilli();
        } catch (Throwable unused) {
            // fall back to the current time when the first hour can't be parsed
            j = millis;
        }
        GraphActivity graphActivity = this.activity;
        // The index of the active saved location for this widget; the default is 0.
        int activeIndex = graphActivity.getSharedPreferences("ilm", 0).getInt("active_" + graphActivity.widgetId, 0);
        CurveInterpolator curveInterpolatorLoadTideData = WeatherCalc.loadTideData(graphActivity, graphActivity.widgetId, activeIndex, geoPoint.latitude, geoPoint.longitude, j, list2.size());
        String str2 = ((Hour) ListUtils.first(list2)).date;
        String str3 = ((Hour) ListUtils.last(list2)).date;
        String str4;
        try {
            DateTimeFormatter dateTimeFormatterOfPattern = DateTimeFormatter.ofPattern("d MMM", Locale.getDefault());
            String strFormat = dateTimeFormatterOfPattern.format(LocalDate.parse(str2));
            String strFormat2 = dateTimeFormatterOfPattern.format(LocalDate.parse(str3));
            IdLabelPair idLabelPair = null;
            Iterator it = WeatherApi.forecastModels.iterator();
            while (it.hasNext()) {
                IdLabelPair next = (IdLabelPair) it.next();
                if (next.modelId.equals(str)) {
                    idLabelPair = next;
                    break;
                }
            }
            // An empty model id matches the "Best match" entry; the literal fallback covers ids
            // not found in the list.
            str4 = strFormat + " – " + strFormat2 + "   ·   " + (idLabelPair != null ? idLabelPair.modelLabel : "Best match");
        } catch (Throwable unused2) {
            // Any date-parsing or formatting failure leaves the subtitle blank instead of stopping
            // the update.
            str4 = "";
        }
        // Views may only be touched on the UI thread.
        graphActivity.runOnUiThread(new GraphUpdater(graphActivity, str4, hourlyResultFetchForecast, j, zoneOffsetOfTotalSeconds, curveInterpolatorLoadTideData, geoPoint, this.use12Hour, unitSet));
    }
}
