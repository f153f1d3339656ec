/*
 * Static helpers behind a home-screen weather widget. They read and migrate per-widget settings in
 * the "ilm" SharedPreferences file and render a RemoteViews layout from a cached forecast. They
 * also load a tide curve, either from a web tide service with a 24-hour preferences cache or from
 * a bundled binary harmonic grid, and compute Sun and Moon positions and phases. Most preference
 * keys end with the widget id, and keys built with HashUtil.formatPair also take a location slot,
 * so each widget and each of its saved places keep separate state. scheduleWidgetUpdate re-arms
 * the refresh alarm, renders the cached forecast through parseWeatherReport and updateWidget, then
 * starts a background fetch. The astronomy methods build on sunCoordinates and moonPosition, which
 * take a day count from a fixed reference instant; moonPhaseAngle feeds the icons, labels and
 * findCrossings.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import ee.cylefen.celaje.ConfigActivity;
import ee.cylefen.celaje.DayDetailActivity;
import ee.cylefen.celaje.GraphActivity;
import ee.cylefen.celaje.R;
import ee.cylefen.celaje.WeatherWidget;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

// Widget rendering, per-widget preferences, tide loading and sun/moon astronomy helpers.
public abstract class WeatherCalc {

    /**
     * Filled by loadSkyTable with the entries its line parser collects; it stays null until a load
     * succeeds, and loadSkyTable uses that null as its not-yet-loaded test.
     */
    public static ArrayList skyEntries;

    /**
     * Numbers collected alongside skyEntries, unboxed by loadSkyTable into a primitive array in
     * the order the parser added them; null until the first successful load.
     */
    public static double[] skyValues;

    /**
     * Shared zero-length result that toObjectArray returns for an empty collection, so no new
     * array is allocated for that case.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Eight phase names indexed by the octant (int)(angle / 360 * 8 + 0.5) % 8, so index 0 is new
     * moon and 4 is full. An angle of 100 gives 2.72, so index 2 and the first-quarter label. An
     * angle of 350 gives 8.28, which wraps to index 0.
     */
    public static final int[] moonPhaseLabelIds = {R.string.moon_new, R.string.moon_waxing_crescent, R.string.moon_first_quarter,
            R.string.moon_waxing_gibbous, R.string.moon_full, R.string.moon_waning_gibbous, R.string.moon_last_quarter,
            R.string.moon_waning_crescent};

    /**
     * Icons parallel to moonPhaseLabelIds: the same octant index picks both, so the two arrays
     * must keep eight entries in matching order.
     */
    public static final int[] moonPhaseIconIds = {R.drawable.ic_moon_0, R.drawable.ic_moon_1, R.drawable.ic_moon_2,
            R.drawable.ic_moon_3, R.drawable.ic_moon_4, R.drawable.ic_moon_5, R.drawable.ic_moon_6,
            R.drawable.ic_moon_7};

    /**
     * Four quarter names in the order new, first quarter, full, last quarter.
     */
    public static final int[] moonQuarterLabelIds = {R.string.moon_new, R.string.moon_first_quarter, R.string.moon_full,
            R.string.moon_last_quarter};

    // Moon phase icon at noon UTC of the given ISO date; an unparsable date falls back to the phase at the epoch.
    public static int moonIconForDate(String isoDate) {
        int[] icons = moonPhaseIconIds;
        Object result;
        try {
            // The date is taken at 12:00 UTC and turned into epoch milliseconds before the phase
            // is computed; a string LocalDate.parse rejects throws here and is caught below, as is
            // anything else thrown on the way.
            result = icons[(int) (moonPhaseAngle(LocalDate.parse(isoDate).atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000L) / 360.0 * 8.0 + 0.5)
                    % 8];
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // The fallback icon is computed on every call, even when parsing succeeded, because it is
        // evaluated before the Failure check; it uses the phase at epoch millisecond 0.
        Integer fallback = icons[(int) (moonPhaseAngle(0L) / 360.0 * 8.0 + 0.5) % 8];
        return ((Number) (result instanceof Failure ? fallback : result)).intValue();
    }

    // Reads the raw sky table once, line by line, into skyEntries and skyValues.
    public static void loadSkyTable(Context context) {
        try {
            // Once skyEntries is set the resource is not read again; if an earlier attempt threw,
            // both fields are still null and the next call tries again.
            if (skyEntries != null) {
                return;
            }
            ArrayList entries = new ArrayList<>();
            ArrayList values = new ArrayList<>();
            InputStream stream = context.getResources().openRawResource(R.raw.sky);
            InputStreamReader streamReader = new InputStreamReader(stream, Charsets.UTF_8);
            BufferedReader reader = new BufferedReader(streamReader, 8192);
            // The parser is given both lists and is invoked once per line, appending to them; the
            // lists reach the static fields only after the whole resource has been read.
            PathDataParser parser = new PathDataParser(entries, values);
            try {
                LineSource lines = new LineSource(reader);
                Iterator iterator = new OnceSequence(lines).iterator();
                while (iterator.hasNext()) {
                    parser.invoke(iterator.next());
                }
            } catch (Throwable e) {
                // On failure the reader is closed, any close error is attached to the original
                // exception, and the original is rethrown; the normal path closes the reader right
                // after the loop instead.
                closeSuppressed(reader, e);
                throw e;
            }
            reader.close();
            skyEntries = entries;
            // Boxed values are copied into a double array of the same size, in list order, so
            // skyValues[i] is the i-th value the parser added.
            double[] array = new double[values.size()];
            int size = values.size();
            int i = 0;
            int index = 0;
            while (index < size) {
                Object value = values.get(index);
                index++;
                array[i] = ((Number) value).doubleValue();
                i++;
            }
            skyValues = array;
        } catch (Throwable e) {
            // Checked exceptions from reading are rethrown as they are but undeclared, so callers
            // see the original exception type, such as an IOException.
            throw sneakyThrow(e);
        }
    }

    // Per-location data, backed by prefs; falls back to the legacy single city_/lat_/lon_ slot and migrates it.
    public static List loadLocations(Context context, int widgetId) {
        // Settings live in the private "ilm" preferences file (mode 0). Locations are stored under
        // "locs_<id>" as a JSON array of objects with keys n, lat and lon.
        SharedPreferences prefs = context.getSharedPreferences("ilm", 0);
        String key = "locs_" + widgetId;
        Double lon = null;
        String json = prefs.getString(key, null);
        // When the JSON key exists it decides the result alone: a malformed array yields an empty
        // list and the legacy keys are not consulted.
        if (json != null) {
            Object parsed;
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                ArrayList result = new ArrayList<>(length);
                parsed = result;
                for (int i = 0; i < length; i++) {
                    JSONObject entry = array.getJSONObject(i);
                    // A missing n, lat or lon in any entry throws, which discards the whole list
                    // and not just that entry.
                    result.add(new GeoPoint(Objects.requireNonNull(entry.getString("n")), entry.getDouble("lat"),
                            entry.getDouble("lon")));
                }
            } catch (Throwable e) {
                parsed = new Failure(e);
            }
            ArrayList empty = new ArrayList<>();
            return (List) (parsed instanceof Failure ? empty : parsed);
        }
        // Legacy path: all three keys must be present and both coordinates must parse as numbers,
        // otherwise the result is empty. A city with lat "59.9" and lon "x" yields no location.
        String city = context.getSharedPreferences("ilm", 0).getString("city_" + widgetId, null);
        String latString = context.getSharedPreferences("ilm", 0).getString("lat_" + widgetId, null);
        Double lat;
        if (latString != null) {
            lat = NumericParser.toDoubleOrNull(latString);
        } else {
            lat = null;
        }
        String lonString = context.getSharedPreferences("ilm", 0).getString("lon_" + widgetId, null);
        if (lonString != null) {
            lon = NumericParser.toDoubleOrNull(lonString);
        }
        ArrayList single;
        if (city != null && lat != null && lon != null) {
            GeoPoint[] points = {new GeoPoint(city, lat, lon)};
            single = new ArrayList<>(ListUtils.listOf(points));
        } else {
            single = new ArrayList<>();
        }
        // A complete legacy entry is written back in JSON form so later calls take the first
        // branch; the old city_, lat_ and lon_ keys are left as they are.
        if (!single.isEmpty()) {
            saveLocations(context, widgetId, single);
        }
        return single;
    }

    public static String getModel(Context context, int widgetId) {
        // With the default "", null only comes back if a null string was stored; callers always
        // get a non-null model name, which is empty when none is set.
        String model = context.getSharedPreferences("ilm", 0).getString("model_" + widgetId, "");
        if (model == null) {
            return "";
        }
        return model;
    }

    // Geocentric ecliptic longitude and latitude of the Moon (degrees) for day number d,
    // given the Sun's ecliptic longitude and mean anomaly.
    public static double[] moonPosition(double d, double sunLon, double sunAnomaly) {
        // Moon orbital elements (degrees).
        double node = 125.1228 - 0.0529538083 * d;
        // Each element is linear in the day count d, so d must be counted from the same reference
        // instant that moonAzimuthAltitude and moonPhaseAngle use.
        double perigee = 0.1643573223 * d + 318.0634;
        double anomaly = normalizeDegrees(13.0649929509 * d + 115.3654);
        double eccDeg = Math.toDegrees(0.0549);
        double eSinM = sinDeg(anomaly) * eccDeg;
        // First guess of the eccentric anomaly E from the mean anomaly M: E0 = M + e·sin M·(1 +
        // e·cos M), with e·sin M taken in degrees so it can be added to an angle.
        double ecc0 = (cosDeg(anomaly) * 0.0549 + 1.0) * eSinM + anomaly;
        // One Newton step on Kepler's equation E − e·sin E = M refines E0; only this single step
        // is taken.
        double eccentric = ecc0 - (ecc0 - sinDeg(ecc0) * Math.toDegrees(0.0549) - anomaly) / (1.0 - cosDeg(ecc0) * 0.0549);
        // xv and yv place the Moon in its orbital plane, scaled by 60.2666. The scale cancels in
        // the longitude and latitude returned, which depend only on ratios of xh, yh and zh.
        double xv = (cosDeg(eccentric) - 0.0549) * 60.2666;
        // 0.99698599 equals 1 − 0.0549², so this is the √(1 − e²) factor that turns the eccentric
        // anomaly into the ellipse's second axis.
        double axisRatio = Math.sqrt(0.99698599);
        double yv = sinDeg(eccentric) * axisRatio * 60.2666;
        double trueAnomaly = normalizeDegrees(Math.toDegrees(Math.atan2(yv, xv)));
        double distance = Math.sqrt(yv * yv + xv * xv);
        double cosNode = cosDeg(node);
        // Angle along the orbit from the node: true anomaly plus the perigee term.
        double argument = trueAnomaly + perigee;
        double xTerm1 = cosDeg(argument) * cosNode;
        double sinNode = sinDeg(node);
        double xTerm2 = sinDeg(argument) * sinNode;
        // xh, yh and zh rotate the orbital-plane position into ecliptic coordinates using the node
        // angle and a tilt of 5.1454 degrees.
        double xh = (xTerm1 - cosDeg(5.1454) * xTerm2) * distance;
        double yTerm1 = cosDeg(argument) * sinDeg(node);
        double yTerm2 = sinDeg(argument) * cosDeg(node);
        double yh = (cosDeg(5.1454) * yTerm2 + yTerm1) * distance;
        double sinArgument = sinDeg(argument);
        double zh = sinDeg(5.1454) * sinArgument * distance;
        // Unperturbed ecliptic longitude, normalised to [0, 360), and latitude from the rotated
        // vector; the perturbations below are added to these.
        double lonLo = normalizeDegrees(Math.toDegrees(Math.atan2(yh, xh)));
        double latLo = Math.toDegrees(Math.atan2(zh, Math.sqrt(yh * yh + xh * xh)));
        // Longitude and latitude perturbations.
        double meanLon = normalizeDegrees(perigee + node + anomaly);
        // elongation is the Moon's mean longitude minus the Sun longitude passed in, and
        // latArgument is the mean longitude minus the node. These two angles, with both mean
        // anomalies, drive the periodic corrections.
        double elongation = normalizeDegrees(meanLon - sunLon);
        double latArgument = normalizeDegrees(meanLon - node);
        double twoD = 2.0 * elongation;
        double mMinus2D = anomaly - twoD;
        // Longitude corrections are summed step by step through lon1..lon6 and lonHi. Each term is
        // an amplitude in degrees times the sine of a combination of these angles, and
        // −1.274·sin(M − 2D) is the largest.
        double lon1 = sinDeg(mMinus2D) * -1.274;
        double lon2 = sinDeg(twoD) * 0.658 + lon1 - sinDeg(sunAnomaly) * 0.186;
        double twoM = 2.0 * anomaly;
        double lon3 = lon2 - sinDeg(twoM - twoD) * 0.059 - sinDeg(mMinus2D + sunAnomaly) * 0.057;
        double lon4 = sinDeg(anomaly + twoD) * 0.053 + lon3;
        double lon5 = sinDeg(twoD - sunAnomaly) * 0.046 + lon4;
        double lon6 = sinDeg(anomaly - sunAnomaly) * 0.041 + lon5 - sinDeg(elongation) * 0.035
                - sinDeg(anomaly + sunAnomaly) * 0.031 - sinDeg(2.0 * latArgument - twoD) * 0.015;
        double lonHi = sinDeg(anomaly - 4.0 * elongation) * 0.011 + lon6 + lonLo;
        // Latitude corrections are built the same way and added to the unperturbed latitude; only
        // the longitude is normalised on return.
        double lat1 = sinDeg(latArgument - twoD) * -0.173 - sinDeg(anomaly - latArgument - twoD) * 0.055
                - sinDeg(anomaly + latArgument - twoD) * 0.046;
        double lat2 = sinDeg(twoD + latArgument) * 0.033 + lat1;
        double latHi = sinDeg(twoM + latArgument) * 0.017 + lat2 + latLo;
        return new double[]{normalizeDegrees(lonHi), latHi};
    }

    public static final String readAll(BufferedReader reader) throws IOException {
        // Copies the reader into a string in 8 KB chunks until read returns −1. It does not close
        // the reader, so the caller keeps ownership of it.
        StringWriter out = new StringWriter();
        char[] buf = new char[8192];
        for (int n = reader.read(buf); n >= 0; n = reader.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toString();
    }

    public static PendingIntent refreshPendingIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WeatherWidget.class);
        intent.setAction("ee.cylefen.celaje.REFRESH_ONE");
        intent.putExtra("appWidgetId", appWidgetId);
        // Request codes follow widgetId × 16 + k, so each widget owns codes 16·id to 16·id + 15:
        // 0–4 for day tiles, 5 cycle, 6 this periodic refresh, 7 manual refresh, 8 the alarm
        // clock. For widget 3 this refresh uses 54. Rebuilding the same intent and code lets
        // AlarmManager treat a re-armed alarm as the old one and replace it.
        return PendingIntent.getBroadcast(context, (appWidgetId * 16) + 6, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // ======== widget update ========

    // Renders one widget: "updating" state or cached data; wires all click targets.
    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, WeatherReport report, boolean refreshing) {
        // updateAppWidget replaces the whole previous RemoteViews, so views not set in this call,
        // such as the forecast fields when report is null, fall back to what the layout defines.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        int active = getActiveIndex(context, widgetId);
        // Widget transparency — root background alpha from per-widget "opacity" (0..100%).
        int opacity = context.getSharedPreferences("ilm", 0).getInt("opacity_" + widgetId, 40);
        // The percentage becomes an alpha byte in the top 8 bits of a colour whose RGB part is 0,
        // so black. The default 40 gives 40·255/100 = 102, i.e. 0x66000000, and 100 gives fully
        // opaque black.
        int color = (opacity * 255 / 100) << 24;
        remoteViews.setInt(R.id.root, "setBackgroundColor", color);
        boolean use12h = is12HourClock(context, widgetId);
        // The same pattern is set as both the 12- and 24-hour format, so the clock follows the
        // widget setting and not the system clock setting.
        String clockFormat = use12h ? "h:mm a" : "HH:mm";
        remoteViews.setCharSequence(R.id.clock, "setFormat12Hour", clockFormat);
        remoteViews.setCharSequence(R.id.clock, "setFormat24Hour", clockFormat);
        DateTimeFormatter dateFmt = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.getDefault());
        String date = LocalDate.now().format(dateFmt);
        if (context.getSharedPreferences("ilm", 0).getBoolean("week_" + widgetId, false)) {
            // Optional ISO week number, appended as " · W" plus the number; it uses the week-based
            // year, so early January can report week 52 or 53.
            date = date + " · W" + LocalDate.now().get(WeekFields.ISO.weekOfWeekBasedYear());
        }

        remoteViews.setTextViewText(R.id.date, date);
        GeoPoint loc = getSelectedLocation(context, widgetId);
        int count = loadLocations(context, widgetId).size();
        // With no saved location the city line invites setup. With two or more, "  ›" is appended,
        // and the city view is wired to the cycle broadcast further down.
        String label = loc == null ? context.getString(R.string.tap_to_configure) : (count > 1 ? loc.name.concat("  ›") : loc.name);
        remoteViews.setTextViewText(R.id.city, label);
        // Tide text is read per widget and slot; a null or blank value leaves the tide part off
        // the sun line.
        String tide = context.getSharedPreferences("ilm", 0).getString(HashUtil.formatPair("tide_", widgetId, "_", active), null);
        String tideLine;
        if (tide != null && !StringUtils.isBlank(tide)) {
            tideLine = "   " + context.getString(R.string.w_tide) + " " + tide;
        } else {
            tideLine = "";
        }

        // Last successful fetch time for the active slot, written by saveLastFetch only on
        // success.
        long lastFetchMs = context.getSharedPreferences("ilm", Context.MODE_PRIVATE).getLong(HashUtil.formatPair("lf_", widgetId, "_", active), 0L);
        // A fetch older than 4 h is drawn in the warning colour. lastFetchMs == 0 means the widget was
        // never fetched and shows "—" instead.
        boolean stale = lastFetchMs > 0 && System.currentTimeMillis() - lastFetchMs > 14400000L;
        // While refreshing, the time label reads "updating" in white whether or not the data is
        // stale.
        if (refreshing) {
            remoteViews.setTextViewText(R.id.refresh_time, context.getString(R.string.w_updating));
            remoteViews.setTextColor(R.id.refresh_time, Color.WHITE);
        } else {
            // DateFormat.format renders the fetch time in the device's default time zone, not the
            // forecast location's offset.
            String timeStr = lastFetchMs > 0 ? DateFormat.format("HH:mm", lastFetchMs).toString() : "—";
            remoteViews.setTextViewText(R.id.refresh_time, timeStr);
            remoteViews.setTextColor(R.id.refresh_time, stale ? -19712 : Color.WHITE);
        }

        if (report != null) {
            // The location's UTC offset from the report is used below both for the moon-time
            // formatter and for the local-day boundary of the moon scan.
            int offsetSec = report.utcOffsetSeconds;
            int code = report.currentCode;
            String tempUnit = report.tempUnit;
            remoteViews.setTextViewText(R.id.cur_temp, UnitsKt.formatTemperature(report.currentTemp, tempUnit));
            // WMO code to text: 0 clear, 1 mainly clear, 2 partly cloudy, 3 overcast, 45/48 fog,
            // 51–57 drizzle, 61–67 rain, 71–77 snow, 80–82 rain showers, 85/86 snow showers, 95–99
            // thunderstorm, anything else unknown. So 81 gives rain showers and 84 gives unknown.
            String condition = context.getString(code == 0 ? R.string.wmo_clear
                    : code == 1 ? R.string.wmo_mainly_clear
                    : code == 2 ? R.string.wmo_partly_cloudy
                    : code == 3 ? R.string.wmo_overcast
                    : code != 45 && code != 48
                    ? 51 <= code && code < 58 ? R.string.wmo_drizzle
                    : 61 <= code && code < 68 ? R.string.wmo_rain
                    : 71 <= code && code < 78 ? R.string.wmo_snow
                    : 80 <= code && code < 83 ? R.string.wmo_rain_showers
                    : code != 85 && code != 86 ? 95 <= code && code < 100 ? R.string.wmo_thunderstorm : R.string.wmo_unknown
                    : R.string.wmo_snow_showers : R.string.wmo_fog);
            String feels = context.getString(R.string.w_feels);
            String feelsTemp = UnitsKt.formatTemperature(report.feelsLikeTemp, tempUnit);
            remoteViews.setTextViewText(R.id.feels, condition + " · " + feels + " " + feelsTemp);
            long nowMs = System.currentTimeMillis();
            boolean isDay = report.isDay;
            // Clear or mainly clear nights show the current moon phase instead of a weather icon.
            remoteViews.setImageViewResource(R.id.cur_icon, !isDay && code >= 0 && code < 2
                    ? moonPhaseIconIds[(int) (moonPhaseAngle(nowMs) / 360.0 * 8.0 + 0.5) % 8]
                    : weatherIconFor(code));
            String rainLabel = context.getString(R.string.w_rain);
            double precipitation;
            String precip;
            // A measured amount wins over probability: 0.4 prints as "Rain 0.4" with the unit, and
            // String.format uses the default locale, so the decimal mark may be a comma. With no
            // amount, a probability of 20% or more prints as a percentage, and anything lower
            // prints nothing.
            if ((precipitation = report.precipitation) > 0.0) {
                precip = "   " + rainLabel + " " + String.format("%.1f", precipitation) + " " + report.precipUnit;
            } else {
                int precipProb = report.precipProbability;
                precip = precipProb >= 20 ? "   " + rainLabel + " " + precipProb + "%" : "";
            }

            // The pressure unit comes from the widget's unit settings, not from the report, and a
            // pressure of zero or less hides the field.
            String pressureUnit = getUnits(context, widgetId).pressure;
            double pressure = report.pressure;
            String pressureText = pressure > 0.0 ? "   ".concat(UnitsKt.formatPressure(pressure, pressureUnit)) : "";
            String humLabel = context.getString(R.string.w_hum);
            int humidity = report.humidity;
            String windLabel = context.getString(R.string.w_wind);
            int windSpeed = report.windSpeed;
            String windUnit = report.windUnit;
            int windDirection = report.windDirection;
            // Wind direction is brought into 0–359 and mapped to eight sectors by adding 22 and
            // dividing by 45. 350° gives 372/45 = 8, which wraps to 0; −10° first becomes 350°;
            // 100° gives 122/45 = 2.
            remoteViews.setTextViewText(R.id.detail1,
                    humLabel + " " + humidity + "%   " + windLabel + " " + windSpeed + " " + windUnit + " "
                    + WeatherApi.compassPoints[((windDirection % 360 + 360) % 360 + 22) / 45 % 8] + precip + pressureText);
            remoteViews.setImageViewResource(R.id.moon_icon, moonPhaseIconIds[(int) (moonPhaseAngle(nowMs) / 360.0 * 8.0 + 0.5) % 8]);
            // Sunrise and sunset are stored as text and only reformatted when the 12-hour clock is
            // on; the tide text, if any, is appended to this line.
            remoteViews.setTextViewText(R.id.sun_line, context.getString(R.string.w_sun) + " " + formatClockTime(report.sunrise, use12h) + "–" + formatClockTime(report.sunset, use12h) + tideLine);
            ZoneOffset zoneOffset = ZoneOffset.ofTotalSeconds(offsetSec);
            // Moon rise and set are formatted in the location's UTC offset, unlike the fetch time
            // above.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(use12h ? "h:mm a" : "HH:mm").withZone(zoneOffset);
            Pair crossings;
            if (loc != null) {
                double lat = loc.latitude;
                double lon = loc.longitude;
                // dayStart is the start of the local calendar day in UTC milliseconds: shift now
                // by the offset, floor to whole days, shift back. With offset +2 h and now at
                // 23:30 UTC, local time is 01:30 the next day, so dayStart is 22:00 UTC.
                long offsetMs = offsetSec * 1000L;
                // Scan the local day in 10-minute steps for moon horizon crossings.
                long dayStart = (nowMs + offsetMs) / 86400000L * 86400000L - offsetMs;
                double prevAlt = moonAzimuthAltitude(lat, lon, dayStart)[1];
                int step = 1;
                Long riseMs = null;
                Long setMs = null;
                // Steps 1 to 144 sample every 10 minutes up to exactly 24 h after dayStart. Only
                // the first rise and the first set are kept, each placed 5 minutes before the
                // sample that crossed, i.e. midway through its interval.
                while (step < 145) {
                    long t = step * 600000L + dayStart;
                    double alt = moonAzimuthAltitude(lat, lon, t)[1];
                    if (riseMs == null && prevAlt < 0.0 && alt >= 0.0) {
                        riseMs = t - 300000L;
                    }
                    if (setMs == null && prevAlt >= 0.0 && alt < 0.0) {
                        setMs = t - 300000L;
                    }
                    step++;
                    prevAlt = alt;
                }
                crossings = new Pair(riseMs, setMs);
            } else {
                crossings = new Pair(null, null);
            }
            Number rise = (Long) crossings.first;
            Number set = (Long) crossings.second;
            String riseLabel;
            // A day with no rise, or no set, within the scan shows "—" for that time.
            if (rise == null || (riseLabel = formatter.format(Instant.ofEpochMilli(rise.longValue()))) == null) {
                riseLabel = "—";
            }

            String setLabel;
            if (set == null || (setLabel = formatter.format(Instant.ofEpochMilli(set.longValue()))) == null) {
                setLabel = "—";
            }

            remoteViews.setTextViewText(R.id.moon_times, context.getString(R.string.w_moon) + " " + riseLabel + "–" + setLabel);
            // Same octant index as the icons: the phase angle scaled to eighths and rounded, with
            // 360° folding back to index 0.
            int phaseIndex = (int) (moonPhaseAngle(nowMs) / 360.0 * 8.0 + 0.5) % 8;
            String phaseLabel = context.getString(moonPhaseLabelIds[phaseIndex]);
            // Illuminated fraction from the phase angle: (1 - cos) / 2, in percent.
            int illum = (int) Math.round((1.0 - cosDeg(moonPhaseAngle(nowMs))) / 2.0 * 100.0);
            remoteViews.setTextViewText(R.id.moon_line, phaseLabel + " " + illum + "%");
            // Per-day moon icons are optional; when off they are set to GONE, which removes them
            // from the layout.
            boolean showMoonPhases = context.getSharedPreferences("ilm", 0).getBoolean("moonw_" + widgetId, false);

            // There are always five forecast slots. A missing day blanks the texts and hides its
            // moon icon, but its weather icon is not touched.
            for (int i = 0; i < 5; i++) {
                ArrayList days = report.days;
                DaySummary day = (DaySummary) (i >= 0 && i < days.size() ? days.get(i) : null);
                if (day == null) {
                    remoteViews.setTextViewText(WeatherWidget.DAY_IDS[i], "");
                    remoteViews.setTextViewText(WeatherWidget.HI_IDS[i], "");
                    remoteViews.setTextViewText(WeatherWidget.LO_IDS[i], "");
                    remoteViews.setViewVisibility(WeatherWidget.MOON_IDS[i], View.GONE);
                } else {
                    String dayDate = day.date;
                    String dayName;
                    // Slot 0 is today and shows a bullet. Other slots show the short localised
                    // weekday of the ISO date, or part of the raw date string if it does not
                    // parse.
                    if (i == 0) {
                        dayName = "•";
                    } else {
                        Object displayName;
                        try {
                            displayName = LocalDate.parse(dayDate).getDayOfWeek()
                                    .getDisplayName(TextStyle.SHORT, Locale.getDefault());
                        } catch (Throwable e) {
                            displayName = new Failure(e);
                        }
                        String fallback = StringUtils.substringFrom(2, dayDate);
                        if (displayName instanceof Failure) {
                            displayName = fallback;
                        }
                        dayName = (String) displayName;
                    }
                    remoteViews.setTextViewText(WeatherWidget.DAY_IDS[i], dayName);
                    remoteViews.setImageViewResource(WeatherWidget.ICON_IDS[i], weatherIconFor(day.weatherCode));
                    remoteViews.setTextViewText(WeatherWidget.HI_IDS[i], UnitsKt.formatTemperature(day.high, tempUnit));
                    remoteViews.setTextViewText(WeatherWidget.LO_IDS[i], UnitsKt.formatTemperature(day.low, tempUnit));
                    if (showMoonPhases) {
                        remoteViews.setViewVisibility(WeatherWidget.MOON_IDS[i], View.VISIBLE);
                        remoteViews.setImageViewResource(WeatherWidget.MOON_IDS[i], moonIconForDate(dayDate));
                    } else {
                        remoteViews.setViewVisibility(WeatherWidget.MOON_IDS[i], View.GONE);
                    }
                }
            }
        }

        Intent tapIntent;
        // Tapping the widget body opens setup until a location exists, and the graph screen after
        // that.
        if (loc == null) {
            // PendingIntent equality ignores extras, so the widget-specific action keeps intents
            // apart even where request codes coincide: for widget 0 this tap and the first day
            // tile both use code 0 and differ only in target and action.
            tapIntent = new Intent(context, ConfigActivity.class).putExtra("appWidgetId", widgetId).setAction("setup_" + widgetId);
        } else {
            tapIntent = new Intent(context, GraphActivity.class).putExtra("appWidgetId", widgetId).setAction("graph_" + widgetId);
        }

        PendingIntent tapPi = PendingIntent.getActivity(context, widgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.root, tapPi);
        // The clock area opens the system alarm list only when some app handles SHOW_ALARMS;
        // otherwise no click handler is attached to it.
        Intent alarmIntent = new Intent("android.intent.action.SHOW_ALARMS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (alarmIntent.resolveActivity(context.getPackageManager()) != null) {
            PendingIntent alarmPi = PendingIntent.getActivity(context, (widgetId * 16) + 8, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.clock_group, alarmPi);
        }

        Intent cycleIntent = new Intent(context, WeatherWidget.class).setAction("ee.cylefen.celaje.CYCLE").putExtra("appWidgetId", widgetId);
        PendingIntent cyclePi = PendingIntent.getBroadcast(context, (widgetId * 16) + 5, cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.city, cyclePi);
        // The "manual" extra marks a user tap; the scheduled refresh from refreshPendingIntent
        // uses the same action without it, and a different request code.
        Intent refreshIntent = new Intent(context, WeatherWidget.class).setAction("ee.cylefen.celaje.REFRESH_ONE").putExtra("appWidgetId", widgetId).putExtra("manual", true);
        PendingIntent refreshPi = PendingIntent.getBroadcast(context, (widgetId * 16) + 7, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.refresh_group, refreshPi);

        for (int dayIndex = 0; dayIndex < 5; dayIndex++) {
            // Day tiles pass their index 0–4 and use request codes 16·id + 0 to 4; the action
            // holds both ids, so each tile gets its own PendingIntent.
            Intent dayIntent = new Intent(context, DayDetailActivity.class).putExtra("appWidgetId", widgetId).putExtra("day", dayIndex).setAction("day_" + widgetId + "_" + dayIndex);
            PendingIntent pi = PendingIntent.getActivity(context, (widgetId * 16) + dayIndex, dayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(WeatherWidget.FORECAST_IDS[dayIndex], pi);
        }

        manager.updateAppWidget(widgetId, remoteViews);
    }

    public static double normalizeDegrees(double v) {
        // Java's % keeps the sign of the dividend, so 360 is added before a second modulo: −30
        // gives 330 and 725 gives 5.
        return (v % 360.0 + 360.0) % 360.0;
    }

    public static int roundToInt(double d) {
        // Saturating round: NaN throws, values past the int range clamp, e.g. 3e9 gives
        // 2147483647, and the rest go through Math.round, which rounds halves up (−2.5 becomes
        // −2).
        if (Double.isNaN(d)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else if (d > 2.147483647E9) {
            return Integer.MAX_VALUE;
        } else {
            return d < -2.147483648E9 ? Integer.MIN_VALUE : (int) Math.round(d);
        }
    }

    // ======== tides ========

    // Tide curve for the given window: the WorldTides API (cached for 24 h) when selected and keyed,
    // otherwise the bundled harmonic grid. Curves with a range below 0.3 are discarded.
    public static CurveInterpolator loadTideData(Context context, int widgetId, int slot, double lat, double lon, long startMs, int hours) {
        try {
            // hours is multiplied as a long, so large windows do not overflow int arithmetic; 48 h
            // gives 172,800,000 ms.
            long endMs = hours * 3600000L + startMs;
            // Only the value "wt" selects the live source. The default "eot20", or any other
            // value, goes straight to the bundled grid.
            String src = context.getSharedPreferences("ilm", 0).getString("tideSrc_" + widgetId, "eot20");
            if ((src != null ? src : "eot20").equals("wt")) {
                String apiKey = context.getSharedPreferences("ilm", 0).getString("tide_api_key", "");
                if (!StringUtils.isBlank(apiKey == null ? "" : apiKey)) {
                    // Cached JSON and its save time are kept per widget and slot under the tapi_
                    // and tapit_ keys. A missing time reads as 0, which makes that cache count as
                    // expired.
                    String cacheString = context.getSharedPreferences("ilm", 0).getString(HashUtil.formatPair("tapi_", widgetId, "_", slot), null);
                    Pair cache;
                    if (cacheString == null) {
                        cache = null;
                    } else {
                        Long cacheTimestamp = context.getSharedPreferences("ilm", 0).getLong(HashUtil.formatPair("tapit_", widgetId, "_", slot), 0L);
                        cache = new Pair(cacheString, cacheTimestamp);
                    }

                    CurveInterpolator curve = null;
                    // Cached live JSON is reused while younger than 24 h.
                    if (cache != null && System.currentTimeMillis() - ((Number) cache.second).longValue() < 86400000L) {
                        String cacheStr = (String) cache.first;
                        Object parsed;
                        try {
                            // Cache format, written further down: {"h": [[ms, height], …], "e":
                            // [[ms, 1 for high or 0, metres], …]}. An empty h array or any parse
                            // error means no cached curve and leads to a fresh request.
                            JSONObject root = new JSONObject(cacheStr);
                            JSONArray hArr = root.getJSONArray("h");
                            ArrayList pts = new ArrayList<>(hArr.length());
                            int length = hArr.length();
                            for (int i = 0; i < length; i++) {
                                JSONArray p = hArr.getJSONArray(i);
                                Long time = p.getLong(0);
                                Double height = p.getDouble(1);
                                pts.add(new Pair(time, height));
                            }
                            if (pts.isEmpty()) {
                                parsed = null;
                            } else {
                                JSONArray eArr = root.getJSONArray("e");
                                ArrayList exts = new ArrayList<>(eArr.length());
                                int eLength = eArr.length();
                                for (int i = 0; i < eLength; i++) {
                                    JSONArray ext = eArr.getJSONArray(i);
                                    exts.add(new Extreme(ext.getLong(0), ext.getInt(1) == 1, ext.getDouble(2)));
                                }
                                parsed = new CurveInterpolator(pts, exts);
                            }
                        } catch (Throwable e) {
                            parsed = new Failure(e);
                        }
                        curve = (CurveInterpolator) (parsed instanceof Failure ? null : parsed);
                    }

                    if (curve == null) {
                        // The request always starts at the current UTC midnight and asks for 7
                        // days (coerceInInt(7, 1, 7) is 7), whatever startMs and hours are; the
                        // coverage check below decides whether that is enough.
                        long today = System.currentTimeMillis() / 86400000L * 86400000L;
                        String key = context.getSharedPreferences("ilm", 0).getString("tide_api_key", "");
                        if (key == null) {
                            key = "";
                        }

                        if (!StringUtils.isBlank(key)) {
                            String apiUrl = "https://www.worldtides.info/api/v3?heights&extremes&datum=LAT&date="
                                    + DateTimeFormatter.ofPattern("yyyy-MM-dd")
                                    .format(Instant.ofEpochMilli(today).atZone(ZoneOffset.UTC)) + "&days="
                                    + coerceInInt(7, 1, 7) + "&lat=" + lat + "&lon=" + lon + "&key=" + key;
                            Object response;
                            try {
                                // The URL passes through WeatherApi.serviceUrl before the
                                // connection opens. A non-200 HTTP status or a network error gives
                                // no body, and the connection is disconnected either way.
                                HttpURLConnection conn = (HttpURLConnection) new URL(WeatherApi.serviceUrl(apiUrl)).openConnection();
                                conn.setRequestMethod("GET");
                                conn.setConnectTimeout(12000);
                                conn.setReadTimeout(12000);
                                conn.setRequestProperty("User-Agent", "SkyWidget/1.0 (Example)");
                                try {
                                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        InputStream inputStream = conn.getInputStream();
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                                        String text;
                                        try {
                                            text = readAll(reader);
                                        } catch (Throwable e) {
                                            closeSuppressed(reader, e);
                                            throw e;
                                        }
                                        reader.close();
                                        response = text;
                                    } else {
                                        response = null;
                                    }
                                } finally {
                                    conn.disconnect();
                                }
                            } catch (Throwable e) {
                                response = new Failure(e);
                            }
                            String body = (String) (response instanceof Failure ? null : response);

                            if (body != null) {
                                Object parsed = null;
                                try {
                                    JSONObject json = new JSONObject(body);
                                    // The JSON also carries its own status, and only 200 there is
                                    // accepted. Times arrive in seconds and are turned into
                                    // milliseconds.
                                    if (json.optInt("status", 0) == 200) {
                                        JSONArray hArr = json.optJSONArray("heights");
                                        if (hArr != null) {
                                            ArrayList pts = new ArrayList<>(hArr.length());
                                            int length = hArr.length();
                                            for (int i = 0; i < length; i++) {
                                                JSONObject p = hArr.getJSONObject(i);
                                                Long time = p.getLong("dt") * 1000L;
                                                Double height = p.getDouble("height");
                                                pts.add(new Pair(time, height));
                                            }

                                            if (!pts.isEmpty()) {
                                                JSONArray eArr = json.optJSONArray("extremes");
                                                ArrayList exts = new ArrayList<>(eArr != null ? eArr.length() : 0);
                                                if (eArr != null) {
                                                    int eLength = eArr.length();
                                                    for (int i = 0; i < eLength; i++) {
                                                        JSONObject ext = eArr.getJSONObject(i);
                                                        String type;
                                                        // An extreme is high only when its type equals
                                                        // "High", ignoring case; anything else, including an
                                                        // absent type, counts as low.
                                                        exts.add(new Extreme(ext.getLong("dt") * 1000L,
                                                                (type = ext.optString("type")) == null ? false
                                                                : type.equalsIgnoreCase("High"),
                                                                ext.getDouble("height")));
                                                    }
                                                }
                                                parsed = new CurveInterpolator(pts, exts);
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    parsed = new Failure(e);
                                }
                                curve = (CurveInterpolator) (parsed instanceof Failure ? null : parsed);
                            }
                        }

                        // Only a parsed live curve is written back, together with the current
                        // time, so a failed request leaves the earlier cache and its age in place.
                        if (curve != null) {
                            JSONArray pArr = new JSONArray();
                            ArrayList points = curve.points;
                            int size = points.size();
                            int i = 0;
                            while (i < size) {
                                Object o = points.get(i);
                                i++;
                                Pair p = (Pair) o;
                                long tMs = ((Number) p.first).longValue();
                                double h = ((Number) p.second).doubleValue();
                                pArr.put(new JSONArray().put(tMs).put(h));
                            }

                            JSONArray eArr = new JSONArray();
                            ArrayList extremes = curve.extremes;
                            int extremeCount = extremes.size();
                            int j = 0;
                            while (j < extremeCount) {
                                Object o = extremes.get(j);
                                j++;
                                Extreme e = (Extreme) o;
                                eArr.put(new JSONArray().put(e.millis).put(e.high ? 1 : 0).put(e.metres));
                            }

                            String cacheJson = new JSONObject().put("h", pArr).put("e", eArr).toString();
                            long now = System.currentTimeMillis();
                            context.getSharedPreferences("ilm", 0).edit().putString(HashUtil.formatPair("tapi_", widgetId, "_", slot), cacheJson)
                                    .putLong(HashUtil.formatPair("tapit_", widgetId, "_", slot), now).apply();
                        }
                    }

                    // Use the live curve only when it covers the requested window (with an hour of slack).
                    if (curve != null) {
                        ArrayList points = curve.points;
                        // Live data is used when the window lies within the first and last sample,
                        // each widened by an hour. If it does, the method returns here even when
                        // the range is too small, so the grid is skipped; if not, control falls
                        // through to the grid.
                        if (startMs >= ((Number) ((Pair) ListUtils.first(points)).first).longValue() - 3600000L
                                && endMs <= ((Number) ((Pair) ListUtils.last(points)).first).longValue() + 3600000L) {
                            return curve.range() >= 0.3 ? curve : null;
                        }
                    }
                }
            }

            // Grid path, also reached when the live source is chosen but no key is set, no usable
            // curve was obtained, or the curve does not cover the window.
            Map harmonics = loadTideStations(context, lat, lon);
            if (harmonics == null) {
                return null;
            }
            Iterator iterator = harmonics.values().iterator();
            double ampSum = 0.0;
            while (iterator.hasNext()) {
                ampSum += ((Number) ((Pair) iterator.next()).first).doubleValue();
            }

            // The harmonic curve is lifted by the summed constituent amplitudes (scaled by 1/100).
            double offset = ampSum / 100.0;
            // Samples every 15 minutes from startMs with both ends included: 24 hours gives 96
            // quarters and 97 points. A negative hours value gives no samples.
            int totalQuarters = hours * 4;
            ArrayList shifted = new ArrayList<>(totalQuarters + 1);
            if (totalQuarters >= 0) {
                int i = 0;
                while (true) {
                    long ts = i * 900000L + startMs;
                    Long time = ts;
                    Double height = TideHarmonics.tideLevel(harmonics, ts) + offset;
                    shifted.add(new Pair(time, height));
                    if (i == totalQuarters) {
                        break;
                    }
                    i++;
                }
            }

            // The harmonic extremes get the same offset as the samples, so their heights line up
            // with the curve.
            ArrayList extremes = TideHarmonics.findExtrema(harmonics, startMs, hours);
            ArrayList shiftedExtremes = new ArrayList<>(ListUtils.collectionSizeOrDefault(extremes));
            int size = extremes.size();
            int i = 0;
            while (i < size) {
                Object o = extremes.get(i);
                i++;
                Extreme e = (Extreme) o;
                shiftedExtremes.add(new Extreme(e.millis, e.high, e.metres + offset));
            }

            CurveInterpolator result = new CurveInterpolator(shifted, shiftedExtremes);
            return result.range() >= 0.3 ? result : null;
        } catch (Throwable e) {
            // Exceptions that escape the inner handlers, for example from reading preferences or
            // building the cache JSON, are rethrown unchanged and undeclared.
            throw sneakyThrow(e);
        }
    }

    public static void setActiveLocation(Context context, int widgetId, int index) {
        // Saved asynchronously with apply(). The index is not range-checked here;
        // getSelectedLocation clamps it and cycleActiveLocation wraps it.
        context.getSharedPreferences("ilm", 0).edit().putInt("active_" + widgetId, index).apply();
    }

    public static void saveLastFetch(Context context, int widgetId, int slot, long timestamp, boolean success) {
        // A failed fetch leaves the previous timestamp in place, so the widget keeps the last good
        // time and turns to the warning colour once it is over 4 h old.
        if (success) {
            context.getSharedPreferences("ilm", 0).edit().putLong(HashUtil.formatPair("lf_", widgetId, "_", slot), timestamp).apply();
        }
    }

    // Stores at most 25 locations as a JSON array and resets the active index when it falls out of range.
    public static void saveLocations(Context context, int widgetId, ArrayList locations) {
        try {
            JSONArray array = new JSONArray();
            // Only the first 25 entries are written.
            for (GeoPoint loc : (List<GeoPoint>) ListUtils.take(locations, 25)) {
                JSONObject object = new JSONObject();
                object.put("n", loc.name);
                object.put("lat", loc.latitude);
                object.put("lon", loc.longitude);
                array.put(object);
            }
            context.getSharedPreferences("ilm", 0).edit().putString("locs_" + widgetId, array.toString()).apply();
            // Resetting to 0 keeps the stored index on a saved place after deletions: active 3
            // with 3 locations left becomes 0.
            if (getActiveIndex(context, widgetId) >= locations.size()) {
                setActiveLocation(context, widgetId, 0);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static double sinDeg(double d) {
        return Math.sin(Math.toRadians(d));
    }

    public static final String collectionToString(Object[] array, int offset, int length, AbstractIndexedList self) {
        // Renders array[offset, offset + length) the way AbstractCollection.toString does. An
        // element that is the collection itself prints "(this Collection)" instead of recursing
        // without end.
        StringBuilder builder = new StringBuilder(length * 3 + 2);
        builder.append("[");

        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(", ");
            }

            Object element = array[offset + i];
            if (element == self) {
                builder.append("(this Collection)");
            } else {
                builder.append(element);
            }
        }

        return builder.append("]").toString();
    }

    // Sun elements for day number d: [longitude of perihelion, mean anomaly, mean longitude].
    public static double[] sunCoordinates(double d) {
        // The Sun elements grow linearly with d: the perihelion term changes slowly, while the
        // mean anomaly advances just under a degree per day.
        double perihelion = 4.70935e-05 * d + 282.9404;
        double anomaly = normalizeDegrees(d * 0.9856002585 + 356.047);
        return new double[]{perihelion, anomaly, normalizeDegrees(perihelion + anomaly)};
    }

    public static void throwUninitialized(String propertyName) {
        // The error is an AstroException with a lateinit-style message, thrown unchecked through
        // sneakyThrow.
        String message = "lateinit property " + propertyName + " has not been initialized";
        Throwable error = new AstroException(message);
        String name = WeatherCalc.class.getName();
        StackTraceElement[] stackTrace = error.getStackTrace();
        int length = stackTrace.length;
        int idx = -1;
        // idx ends at the last frame belonging to WeatherCalc. For frames
        // [WeatherCalc.throwUninitialized, WeatherCalc.x, Other.y], idx ends at 1 and becomes 2,
        // leaving [Other.y]. With no such frame, idx goes from −1 to 0 and the whole trace is
        // kept.
        for (int i = 0; i < length; i++) {
            if (name.equals(stackTrace[i].getClassName())) {
                idx = i;
            }
        }
        // Drop this helper's own frames from the reported trace.
        idx++;
        error.setStackTrace(Arrays.copyOfRange(stackTrace, idx, length));
        throw sneakyThrow(error);
    }

    public static String getTideSource(ConfigActivity activity, int id) {
        // Same "tideSrc_" key and "eot20" default that loadTideData reads, so the configuration
        // screen and the loader agree on the source.
        String source = activity.getSharedPreferences("ilm", 0).getString("tideSrc_" + id, "eot20");
        if (source == null) {
            return "eot20";
        }
        return source;
    }

    public static final Object[] toObjectArray(Collection collection) {
        // Copies by iteration and does not trust size(): if the iterator yields fewer elements the
        // array is trimmed, and if it yields more the array grows. A size of 0 or an empty
        // iterator returns EMPTY_ARRAY.
        int size = collection.size();
        if (size != 0) {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result = new Object[size];
                int i = 0;
                while (true) {
                    int next = i + 1;
                    result[i] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        // The collection grew while copying: enlarge by half, capped near the array size limit.
                        int newSize = next * 3 + 1 >>> 1;
                        // Growth example: after 4 slots newSize is (4·3 + 1) >>> 1 = 6. If next·3
                        // + 1 overflows, the unsigned shift can give a value no larger than next,
                        // so the size jumps to the cap; at or past the cap, OutOfMemoryError is
                        // thrown.
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!iterator.hasNext()) {
                        return Arrays.copyOf(result, next);
                    }
                    i = next;
                }
            }
        }
        return EMPTY_ARRAY;
    }

    public static final Object[] toTypedArray(Collection collection, Object[] target) {
        // Follows the Collection.toArray(T[]) contract. A target big enough is reused, with the
        // slot after the last element set to null; otherwise a new array of the target's component
        // type is made by reflection.
        int size = collection.size();
        int i = 0;
        if (size == 0) {
            if (target.length > 0) {
                // Empty collection: only the first slot is nulled and the same target returned, so
                // [a, b] becomes [null, b].
                target[0] = null;
                return target;
            }
        } else {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result;
                if (size <= target.length) {
                    result = target;
                } else {
                    result = (Object[]) Array.newInstance(target.getClass().getComponentType(), size);
                }
                while (true) {
                    int next = i + 1;
                    result[i] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        int newSize = next * 3 + 1 >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!iterator.hasNext()) {
                        // Reused target with fewer elements than its length: 2 elements into a
                        // length-4 array fill [0] and [1] and null [2], leaving [3] untouched.
                        if (result == target) {
                            target[next] = null;
                            return target;
                        }
                        // A reflectively created array is trimmed when the iterator stopped early.
                        return Arrays.copyOf(result, next);
                    }
                    i = next;
                }
            }
            // Reached when size() was nonzero but the iterator had no elements.
            if (target.length > 0) {
                target[0] = null;
            }
        }
        return target;
    }

    // Unit choices per widget; the legacy "f_" flag picks imperial defaults.
    public static UnitSet getUnits(Context context, int id) {
        // Each unit falls back on its own: with f_ set and only windU stored as "kmh", the result
        // is F, kmh, inch, inhg.
        SharedPreferences prefs = context.getSharedPreferences("ilm", 0);
        boolean useImperial = prefs.getBoolean("f_" + id, false);
        String temp = prefs.getString("tempU_" + id, null);
        if (temp == null) {
            temp = useImperial ? "F" : "C";
        }

        String wind = prefs.getString("windU_" + id, null);
        if (wind == null) {
            wind = useImperial ? "mph" : "kmh";
        }

        String precip = prefs.getString("precU_" + id, null);
        if (precip == null) {
            precip = useImperial ? "inch" : "mm";
        }

        String pres = prefs.getString("presU_" + id, null);
        if (pres == null) {
            pres = useImperial ? "inhg" : "hpa";
        }

        return new UnitSet(temp, wind, precip, pres);
    }

    public static IntProgression rangeUntil(int start, int end) {
        // Half-open range [start, end) as the closed progression start..end−1 with step 1, so
        // rangeUntil(0, 3) covers 0, 1, 2. end at Integer.MIN_VALUE would underflow end − 1, so
        // the empty progression is returned instead.
        if (end <= Integer.MIN_VALUE) {
            return IntProgression.EMPTY;
        }
        return new IntProgression(start, end - 1, 1);
    }

    // Re-arms the repeating refresh alarm, renders from cache and starts a background fetch.
    public static void scheduleWidgetUpdate(Context context, int widgetId, boolean refreshing) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int active = getActiveIndex(context, widgetId);
        AlarmManager alarm = (AlarmManager) context.getSystemService("alarm");
        // The interval is in minutes, default 60, so 3,600,000 ms. The first alarm fires one
        // interval from now and then repeats inexactly; AlarmManager.RTC does not wake a sleeping
        // device.
        long intervalMs = context.getSharedPreferences("ilm", 0).getInt("refm_" + widgetId, 60) * 60000L;
        // refreshPendingIntent is the same on every call for this widget, so rescheduling replaces
        // the earlier alarm and does not add a second one.
        alarm.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMs, intervalMs, refreshPendingIntent(context, widgetId));
        String cached = getCachedForecast(context, widgetId, active);
        // The cached forecast for the active slot is drawn first so something shows at once; a
        // missing or unparsable cache draws only the parts that need no forecast.
        updateWidget(context, manager, widgetId, cached != null ? parseWeatherReport(cached) : null, refreshing);

        GeoPoint loc = getSelectedLocation(context, widgetId);
        if (loc == null) {
            return;
        }
        UnitSet units = getUnits(context, widgetId);
        String model = getModel(context, widgetId);
        int days = context.getSharedPreferences("ilm", 0).getInt("days_" + widgetId, 7);
        // The slot index read at the start is passed to the task along with the location, units,
        // model and day count (default 7), so these values are fixed for this fetch.
        new Thread(new WeatherFetchTask(loc, units, model, days, context, widgetId, active)).start();
    }

    public static GeoPoint getSelectedLocation(Context context, int widgetId) {
        // Parses the stored list each call and clamps the active index into range: with 3
        // locations an index of 5 picks the last one. Returns null when none are saved.
        List locs = loadLocations(context, widgetId);
        if (locs.isEmpty()) {
            return null;
        }
        return (GeoPoint) locs.get(coerceInInt(getActiveIndex(context, widgetId), 0, locs.size() - 1));
    }

    public static int getActiveIndex(Context context, int widgetId) {
        return context.getSharedPreferences("ilm", 0).getInt("active_" + widgetId, 0);
    }

    // Applies the app theme chosen in prefs; "system" keeps the manifest theme.
    public static final void applyTheme(Activity activity) {
        // setTheme affects only views inflated after it, so this must run before the activity sets
        // its content. Any value other than "dark" or "light" leaves the manifest theme.
        SharedPreferences prefs = activity.getSharedPreferences("ilm", 0);
        String mode = "system";
        String stored = prefs.getString("app_theme", "system");
        if (stored != null) {
            mode = stored;
        }
        if (mode.equals("dark")) {
            activity.setTheme(R.style.Theme_Ilm_Dark);
            return;
        }
        if (mode.equals("light")) {
            activity.setTheme(R.style.Theme_Ilm_Light);
        }
    }

    public static boolean equalsNullable(Object a, Object b) {
        // Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
        // a.equals(b) decides.
        return a == null ? b == null : a.equals(b);
    }

    // Harmonic constants (amplitude, phase) per constituent for the nearest grid cell of tides.eot
    // that has M2 data; null when nothing is found or M2 is below 5.0.
    public static HashMap loadTideStations(Context context, double lat, double lon) {
        boolean loaded;
        // The parsed asset is kept in TideGrid and shared by all callers. The lock makes sure it
        // is read and published only once.
        synchronized (TideGrid.INSTANCE) {
            // A previous failure leaves buffer null, so the next call tries to read the asset
            // again.
            if (TideGrid.buffer != null) {
                loaded = true;
            } else {
                Object result;
                try {
                    InputStream stream = context.getAssets().open("tides.eot");
                    byte[] bytes;
                    try {
                        // The whole asset is read into memory, starting with a buffer of at least
                        // 8 KB or the stream's available() estimate if larger.
                        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, stream.available()));
                        byte[] buf = new byte[8192];
                        for (int read = stream.read(buf); read >= 0; read = stream.read(buf)) {
                            out.write(buf, 0, read);
                        }
                        bytes = out.toByteArray();
                    } catch (Throwable e) {
                        closeSuppressed(stream, e);
                        throw e;
                    }
                    stream.close();
                    // Every multi-byte header field and grid value is read as little-endian.
                    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    // Magic bytes 'E', 'O', 'T', 'G'.
                    if (buffer.get() != 69 || buffer.get() != 79 || buffer.get() != 84 || buffer.get() != 71) {
                        throw new IllegalArgumentException("bad magic");
                    }
                    // Grid size, then origin and step for latitude, then for longitude.
                    TideGrid.rows = buffer.getShort();
                    TideGrid.cols = buffer.getShort();
                    TideGrid.latOrigin = buffer.getFloat();
                    TideGrid.latStep = buffer.getFloat();
                    TideGrid.lonOrigin = buffer.getFloat();
                    TideGrid.lonStep = buffer.getFloat();
                    // One signed byte gives the constituent count; each name is a length byte
                    // followed by that many bytes, decoded as ISO-8859-1.
                    IntProgression range = rangeUntil(0, buffer.get());
                    ArrayList names = new ArrayList<>(ListUtils.collectionSizeOrDefault(range));
                    Iterator iterator = range.iterator();
                    while (((IntProgressionIterator) iterator).hasNext) {
                        ((IntProgressionIterator) iterator).nextInt();
                        byte[] nameBytes = new byte[buffer.get()];
                        buffer.get(nameBytes);
                        names.add(new String(nameBytes, Charsets.ISO_8859_1));
                    }
                    TideGrid.constituentNames = names;
                    // Constituent data starts right after the name table; the grid has rows × columns
                    // cells.
                    TideGrid.dataOffset = buffer.position();
                    // Each constituent block is 4·cellCount bytes: two shorts per cell.
                    TideGrid.cellCount = TideGrid.rows * TideGrid.cols;
                    // buffer is assigned after every other TideGrid field because it is the field
                    // tested for "already loaded".
                    TideGrid.buffer = buffer;
                    result = Boolean.TRUE;
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                loaded = (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
            }
        }

        HashMap data = null;
        if (loaded) {
            // The nearest row and column come from rounding and are clamped to the grid edge;
            // longitude is first brought into [0, 360). For instance, with a longitude origin of 0
            // and step 0.5, −10.2° becomes 349.8° and column 700.
            int row = coerceInInt((int) Math.round((lat - TideGrid.latOrigin) / TideGrid.latStep), 0, TideGrid.rows - 1);
            int col = coerceInInt((int) Math.round(((lon % 360.0 + 360.0) % 360.0 - TideGrid.lonOrigin) / TideGrid.lonStep), 0, TideGrid.cols - 1);
            int m2 = TideGrid.constituentNames.indexOf("M2");
            // If no constituent is named M2, the first one is used for the search, but the final
            // M2 check then rejects the result.
            int m2Index = m2 >= 0 ? m2 : 0;
            // Nearest cell with an M2 value, searching square rings of radius 0..8.
            int cell = -1;
            search:
            for (int r = 0; r < 9; r++) {
                // Rings grow by Chebyshev distance: r = 0 tests only the centre cell, and each
                // later r tests only cells on that square's border, so the first hit is nearest in
                // that metric, with ties going to the smallest di, then dj. Off-grid cells are
                // skipped, with no wrap-around in longitude.
                for (int di = -r; di <= r; di++) {
                    for (int dj = -r; dj <= r; dj++) {
                        if (r <= 0 || Math.max(Math.abs(di), Math.abs(dj)) == r) {
                            int ni = row + di;
                            int nj = col + dj;
                            if (ni >= 0 && ni < TideGrid.rows && nj >= 0) {
                                int cols = TideGrid.cols;
                                if (nj < cols) {
                                    ByteBuffer buffer = TideGrid.buffer;
                                    int dataOffset = TideGrid.dataOffset;
                                    // Constituent k's block starts at dataOffset + k * cellCount *
                                    // 4 bytes. It holds cellCount amplitude shorts followed by
                                    // cellCount phase shorts. The value -32768 marks a cell with
                                    // no data.
                                    if (buffer.getShort((cols * ni + nj) * 2 + (TideGrid.cellCount * m2Index * 4 + dataOffset))
                                            != -32768) {
                                        // Linear cell index, row-major, matching the layout of
                                        // each constituent's amplitude block.
                                        cell = ni * TideGrid.cols + nj;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // No valid cell within 8 rings leaves data null, and the method returns null.
            if (cell >= 0) {
                data = new HashMap<>(TideGrid.constituentNames.size());
                int size = TideGrid.constituentNames.size();
                for (int k = 0; k < size; k++) {
                    ByteBuffer buffer = TideGrid.buffer;
                    int dataOffset = TideGrid.dataOffset;
                    // Byte offsets: with cellCount 1000, constituent 2 and cell 10, the amplitude
                    // is at dataOffset + 8000 + 20 and the phase at dataOffset + 8000 + 2000 + 20.
                    int base = TideGrid.cellCount * k * 4 + dataOffset;
                    int cellOffset = cell * 2;
                    short amp = buffer.getShort(base + cellOffset);
                    // Constituents with no data at this cell are left out of the map and not
                    // stored as zero.
                    if (amp != -32768) {
                        Object name = TideGrid.constituentNames.get(k);
                        // Stored shorts are tenths: a raw 1234 becomes 123.4.
                        Double amplitude = amp / 10.0;
                        int cellCount = TideGrid.cellCount;
                        // Phases follow the amplitudes of the same constituent.
                        Double phase = TideGrid.buffer.getShort(cellCount * 2 + (k * cellCount * 4 + TideGrid.dataOffset) + cellOffset) / 10.0;
                        data.put(name, new Pair(amplitude, phase));
                    }
                }
            }
        }

        if (data != null) {
            Pair m2Pair = (Pair) data.get("M2");
            // A missing M2 counts as 0.0, so the grid result is used only when the M2 amplitude is
            // at least 5.0 in these tenth-scaled units.
            if (!((m2Pair != null ? ((Number) m2Pair.first).doubleValue() : 0.0) < 5.0)) {
                return data;
            }
        }
        return null;
    }

    // Azimuth and altitude (degrees) of an object at right ascension/declination for an observer at lat/lon.
    public static double[] azimuthAltitude(double ra, double dec, double lat, double lon, long msSinceEpoch) {
        // Local hour angle from Greenwich mean sidereal time.
        double ha = (((((msSinceEpoch - 9.46728E11) / 8.64E07 * 360.98564736629 + 280.46061837) % 360.0 + lon) % 360.0 - ra) % 360.0
                + 360.0) % 360.0;
        // Altitude comes from sin(alt) = sin(dec)·sin(lat) + cos(dec)·cos(lat)·cos(ha); the value
        // is clamped to [−1, 1] before asin because rounding can push it just outside.
        double sinLat = Math.sin(Math.toRadians(lat));
        double sinTerm = Math.sin(Math.toRadians(dec)) * sinLat;
        double cosLat = Math.cos(Math.toRadians(lat));
        double cosTerm = Math.cos(Math.toRadians(dec)) * cosLat;
        double sinAlt = Math.cos(Math.toRadians(ha)) * cosTerm + sinTerm;
        double alt = Math.toDegrees(Math.asin(coerceInDouble(sinAlt, -1.0, 1.0)));
        double cosAlt = Math.cos(Math.toRadians(alt));
        double azimuth;
        // At the zenith or nadir cos(alt) is near zero and the azimuth formula would divide by it,
        // so the azimuth is set to 0.
        if (cosAlt < 1e-09) {
            azimuth = 0.0;
        } else {
            azimuth = Math.toDegrees(Math.acos(coerceInDouble((Math.sin(Math.toRadians(dec)) - Math.sin(Math.toRadians(lat)) * sinAlt)
                    / (Math.cos(Math.toRadians(lat)) * cosAlt), -1.0, 1.0)));
        }

        // acos only gives 0–180° from north. When sin(ha) > 0 the object is west of the meridian
        // and the azimuth is mirrored to 360 − A, so A = 100 becomes 260.
        double az = ((Math.sin(Math.toRadians(ha)) > 0.0 ? 360.0 - azimuth : azimuth) % 360.0 + 360.0) % 360.0;
        return new double[]{az, alt};
    }

    // Azimuth and altitude (degrees) of the Moon for an observer at lat/lon.
    public static double[] moonAzimuthAltitude(double lat, double lon, long msSinceEpoch) {
        // The same day count as moonPhaseAngle, so the Sun and Moon elements agree between the two
        // methods.
        double days = (msSinceEpoch - 9.465984E11) / 8.64E07;
        double[] sun = sunCoordinates(days);
        double sunLon = sun[2];
        double[] moon = moonPosition(days, sunLon, sun[1]);
        double moonLon = moon[0];
        double moonLat = moon[1];
        // Ecliptic unit vector of the Moon, rotated about the x axis by the obliquity into
        // equatorial coordinates to get right ascension and declination.
        double xe = cosDeg(moonLon) * cosDeg(moonLat);
        double sinLon = sinDeg(moonLon);
        double ye = cosDeg(moonLat) * sinLon;
        double ze = sinDeg(moonLat);
        double obliquity = 23.4393 - days * 3.563e-07;
        double yeq = cosDeg(obliquity) * ye - sinDeg(obliquity) * ze;
        double zTerm = sinDeg(obliquity) * ye;
        double zeq = cosDeg(obliquity) * ze + zTerm;
        double ra = normalizeDegrees(Math.toDegrees(Math.atan2(yeq, xe)));
        double decl = Math.toDegrees(Math.atan2(zeq, Math.sqrt(yeq * yeq + xe * xe)));
        // Hour angle: sidereal time approximated from UTC time of day and the Sun's mean longitude.
        double ha = normalizeDegrees((msSinceEpoch % 86400000L + 86400000L) % 86400000L / 3.6E06 * 15.0 + normalizeDegrees(sunLon + 180.0) + lon - ra);
        // From here the altitude and azimuth follow the same formulas as azimuthAltitude, written
        // with the degree helpers.
        double sinLat = sinDeg(lat);
        double sinTerm = sinDeg(decl) * sinLat;
        double cosLat = cosDeg(lat);
        double cosTerm = cosDeg(decl) * cosLat;
        double sinAlt = cosDeg(ha) * cosTerm + sinTerm;
        double altitude = Math.toDegrees(Math.asin(coerceInDouble(sinAlt, -1.0, 1.0)));
        double cosAlt = cosDeg(altitude);
        double azimuth;
        if (cosAlt < 1e-09) {
            azimuth = 0.0;
        } else {
            azimuth = Math.toDegrees(Math.acos(coerceInDouble((sinDeg(decl) - sinDeg(lat) * sinAlt) / (cosDeg(lat) * cosAlt), -1.0, 1.0)));
        }
        // Same west-of-meridian mirroring as in azimuthAltitude, normalised to [0, 360).
        return new double[]{normalizeDegrees(sinDeg(ha) > 0.0 ? 360.0 - azimuth : azimuth), altitude};
    }

    // Geometric solar position (no atmospheric refraction): [azimuth, altitude] in degrees.
    public static double[] solarPosition(double lat, double lon, long msSinceEpoch) {
        // Uses its own day count and linear terms, independent of sunCoordinates; days is
        // fractional, so time of day enters every term.
        double days = (msSinceEpoch - 946728000000L) / 8.64E07;
        double meanAnom = (0.98560028 * days + 357.529) % 360.0;
        // Java's % can return a negative value, and the sign test adds one period when it does:
        // −10 % 360 = −10 becomes 350. Zero is left as it is.
        double meanAnomRad = Math.toRadians(meanAnom != 0.0 && Math.signum(meanAnom) != Math.signum(360.0) ? meanAnom + 360.0 : meanAnom);
        double meanLon0 = (0.98564736 * days + 280.459) % 360.0;
        double meanLon = meanLon0 != 0.0 && Math.signum(meanLon0) != Math.signum(360.0) ? meanLon0 + 360.0 : meanLon0;
        // Ecliptic longitude is the mean longitude plus two equation-of-centre terms in sin M and
        // sin 2M.
        double eclLon0 = Math.sin(meanAnomRad) * 1.915 + meanLon;
        double eclLon = (Math.sin(2.0 * meanAnomRad) * 0.02 + eclLon0) % 360.0;
        double eclLonRad = Math.toRadians(eclLon != 0.0 && Math.signum(eclLon) != Math.signum(360.0) ? eclLon + 360.0 : eclLon);
        double obliquity = Math.toRadians(23.439 - 3.6e-07 * days);
        double sinObl = Math.sin(obliquity);
        double decl = Math.asin(Math.sin(eclLonRad) * sinObl);
        double cosObl = Math.cos(obliquity);
        // Right ascension in hours from atan2 can be negative, which is harmless because only the
        // hour angle's sine and cosine are used.
        double raHours = Math.toDegrees(Math.atan2(Math.sin(eclLonRad) * cosObl, Math.cos(eclLonRad))) / 15.0;
        // Sidereal time in hours, reduced to [0, 24) the same way; the next line's (lon/15 + gmst
        // − ra)·15 turns the hour angle back into degrees.
        double gmst = (days * 24.06570982441908 + 18.697374558) % 24.0;
        double lha = Math.toRadians((lon / 15.0
                + (gmst != 0.0 && Math.signum(gmst) != Math.signum(24.0) ? gmst + 24.0 : gmst) - raHours) * 15.0);
        double latRad = Math.toRadians(lat);
        double sinLat = Math.sin(latRad);
        double sinTerm = Math.sin(decl) * sinLat;
        double cosLat = Math.cos(latRad);
        double cosTerm = Math.cos(decl) * cosLat;
        double sinAlt = Math.cos(lha) * cosTerm + sinTerm;
        // Altitude stays in radians here and is converted only on return; the input is clamped as
        // in azimuthAltitude.
        double alt = Math.asin(coerceInDouble(sinAlt, -1.0, 1.0));
        double cosAlt = Math.cos(alt);
        double azimuth;
        if (cosAlt < 1e-09) {
            azimuth = 0.0;
        } else {
            azimuth = Math.toDegrees(Math.acos(coerceInDouble((Math.sin(decl) - Math.sin(latRad) * sinAlt)
                    / (Math.cos(latRad) * cosAlt), -1.0, 1.0)));
        }
        double azn = ((Math.sin(lha) > 0.0 ? 360.0 - azimuth : azimuth) % 360.0 + 360.0) % 360.0;
        return new double[]{azn, Math.toDegrees(alt)};
    }

    public static String getCachedForecast(Context context, int widgetId, int slot) {
        // Raw forecast JSON for one widget and location slot, or null; parseWeatherReport turns it
        // into a WeatherReport.
        return context.getSharedPreferences("ilm", 0).getString(HashUtil.formatPair("cache_", widgetId, "_", slot), null);
    }

    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        // Bounds are checked before order: (2, 5, 4) throws IndexOutOfBoundsException, while (3,
        // 1, 4) passes that test and throws IllegalArgumentException.
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException(HashUtil.formatPair("fromIndex: ", fromIndex, " > toIndex: ", toIndex));
        }
    }

    public static boolean is12HourClock(Context context, int widgetId) {
        // Drives both the clock view's format and how sunrise, sunset and moon times are printed
        // in updateWidget.
        return context.getSharedPreferences("ilm", 0).getBoolean("clock12_" + widgetId, false);
    }

    // Closes the resource; a close failure is attached to the pending cause as suppressed.
    public static final void closeSuppressed(Closeable closeable, Throwable cause) throws IOException, IllegalAccessException,
            InvocationTargetException {
        if (closeable != null) {
            // With no pending exception, a close failure propagates normally.
            if (cause == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeError) {
                // addSuppressed rejects an exception suppressing itself, so the same object is
                // skipped.
                if (cause != closeError) {
                    Integer sdk = SdkVersion.SDK_VERSION;
                    // Below SDK 19 addSuppressed is called through the reflected method.
                    if (sdk != null && sdk.intValue() < 19) {
                        // If the reflected method is not available, the close error is dropped and
                        // only the original cause is left for the caller to rethrow.
                        Method method = ThrowableMethods.addSuppressedMethod;
                        if (method != null) {
                            method.invoke(cause, closeError);
                        }
                        return;
                    }
                    cause.addSuppressed(closeError);
                }
            }
        }
    }

    public static double coerceInDouble(double value, double min, double max) {
        // Clamps into [min, max], and an empty range throws. coerceInDouble(1.0000001, −1, 1)
        // gives 1, which keeps asin and acos inputs in range.
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        } else {
            return value < min ? min : (value > max ? max : value);
        }
    }

    public static float coerceInFloat(float value, float min, float max) {
        // Same clamping for floats; an empty range throws.
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        } else {
            return value < min ? min : (value > max ? max : value);
        }
    }

    public static int coerceInInt(int value, int min, int max) {
        // Used for list and grid indices: coerceInInt(5, 0, 2) gives 2. An empty list would give a
        // range like [0, −1] and throw, which is why getSelectedLocation checks for emptiness
        // first.
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        } else {
            return value < min ? min : (value > max ? max : value);
        }
    }

    public static double cosDeg(double d) {
        return Math.cos(Math.toRadians(d));
    }

    // Times in [startMs, endMs) at which the moon phase angle passes the target angle, found hourly and bisected.
    public static List findCrossings(long startMs, long endMs, double targetAngle) {
        // An empty or reversed window returns the shared EmptyList.
        if (endMs <= startMs) {
            return EmptyList.INSTANCE;
        }
        ArrayList result = new ArrayList<>(2);
        // Only a change from negative to non-negative counts, i.e. the phase moving up through the
        // target; the jump from +180 to −180 half a cycle later goes the other way and is ignored.
        // For target 180, angle 179 gives −1 and 181 gives +1, so that hour is searched.
        double prev = longitudeOffset(targetAngle, startMs);
        while (startMs < endMs) {
            long next = Math.min(3600000L + startMs, endMs);
            double cur = longitudeOffset(targetAngle, next);
            if (prev < 0.0 && cur >= 0.0) {
                long hi = next;
                // Twenty halvings of a one-hour bracket narrow it to about 3.4 ms (3,600,000 /
                // 2²⁰); hi is the earliest instant known to be at or past the target. The
                // bisection moves startMs, which is set to next right after.
                for (int i = 0; i < 20; i++) {
                    long mid = (hi - startMs) / 2L + startMs;
                    if (longitudeOffset(targetAngle, mid) < 0.0) {
                        startMs = mid;
                    } else {
                        hi = mid;
                    }
                }
                result.add(Long.valueOf(hi));
            }
            // The last step may be shorter than an hour so that the scan ends exactly at endMs.
            if (next == endMs) {
                break;
            }
            startMs = next;
            prev = cur;
        }
        return result;
    }

    // Signed difference, in (-180, 180], between the moon phase angle at time t and the target angle.
    public static final double longitudeOffset(double targetAngle, long t) {
        // Adding 540 keeps the dividend positive for angles in [0, 360), so % gives 0–359 before
        // 180 is subtracted. Phase 10° against target 350° gives (10 − 350 + 540) % 360 − 180 =
        // 20, i.e. 20° past the target across the wrap.
        return (moonPhaseAngle(t) - targetAngle + 540.0) % 360.0 - 180.0;
    }

    public static void cycleActiveLocation(Context context, int widgetId) {
        // With fewer than two places nothing changes. The index wraps: active 2 of 3 goes to 0,
        // and an out-of-range 5 of 3 becomes (5 + 1) % 3 = 0.
        int size = loadLocations(context, widgetId).size();
        if (size < 2) {
            return;
        }
        setActiveLocation(context, widgetId, (getActiveIndex(context, widgetId) + 1) % size);
    }

    public static final float lerp(float start, float stop, float fraction) {
        // Linear interpolation: fraction 0 gives start, 1 gives stop, and 0.25 between 10 and 20
        // gives 12.5. Fractions outside [0, 1] extrapolate.
        return (stop - start) * fraction + start;
    }

    // Moon phase angle in degrees: Moon longitude minus Sun true longitude (0 new, 180 full).
    public static double moonPhaseAngle(long millis) {
        // The Moon longitude comes from moonPosition with the Sun's mean longitude and anomaly;
        // the Sun's true longitude is then solved separately below.
        double d = (millis - 9.465984E11) / 8.64E07;
        double[] sun = sunCoordinates(d);
        double moonLong = moonPosition(d, sun[2], sun[1])[0];
        double[] sunElements = sunCoordinates(d);
        double perihelion = sunElements[0];
        double meanAnomalySun = sunElements[1];
        // The Sun's eccentricity falls slightly with d. Kepler's equation is solved with the same
        // first guess and single Newton step as in moonPosition.
        double eccentricity = 0.016709 - d * 1.151e-09;
        double eccDeg = Math.toDegrees(eccentricity);
        double eSinM = sinDeg(meanAnomalySun) * eccDeg;
        double ecc0 = (cosDeg(meanAnomalySun) * eccentricity + 1.0) * eSinM + meanAnomalySun;
        double eccentric = ecc0 - (ecc0 - sinDeg(ecc0) * Math.toDegrees(eccentricity) - meanAnomalySun) / (1.0 - cosDeg(ecc0) * eccentricity);
        double xv = cosDeg(eccentric) - eccentricity;
        double axisRatio = Math.sqrt(1.0 - eccentricity * eccentricity);
        // True anomaly plus the perihelion term gives the Sun's true longitude; the normalised
        // difference puts first quarter near 90 and last quarter near 270. At 90 the lit fraction
        // in updateWidget is (1 − cos 90)/2 = 50%.
        return normalizeDegrees(moonLong - normalizeDegrees(Math.toDegrees(Math.atan2(sinDeg(eccentric) * axisRatio, xv)) + perihelion));
    }

    public static final boolean equalsChar(char first, char second, boolean ignoreCase) {
        // Case-insensitive matching compares the upper-case forms, then the lower case of those
        // upper-case forms, since some characters only match after both mappings.
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upper1 = Character.toUpperCase(first);
        char upper2 = Character.toUpperCase(second);
        return upper1 == upper2 || Character.toLowerCase(upper1) == Character.toLowerCase(upper2);
    }

    // Parses the cached forecast JSON; returns null on any error.
    public static WeatherReport parseWeatherReport(String json) {
        Object parsed;
        try {
            // Required keys are read with getX and throw when absent, which makes the whole report
            // null: t, f, h, ws, wd, c, sr, ss, tu, wu, days, and d, c, hi, lo in each day.
            // Optional keys default: p, pp, uv, pr and off to 0, day to true, pu to "mm", and ps,
            // pp, uvm per day to 0.
            JSONObject root = new JSONObject(json);
            JSONArray daysArr = root.getJSONArray("days");
            ArrayList days = new ArrayList<>(daysArr.length());
            int length = daysArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject day = daysArr.getJSONObject(i);
                days.add(new DaySummary(Objects.requireNonNull(day.getString("d")), day.getInt("c"), day.getInt("hi"), day.getInt("lo"), day.optDouble("ps", 0.0), day.optInt("pp", 0), day.optDouble("uvm", 0.0)));
            }

            parsed = new WeatherReport(root.getInt("t"), root.getInt("f"), root.getInt("h"), root.optDouble("p", 0.0), root.optInt("pp", 0), root.getInt("ws"), root.getInt("wd"), root.getInt("c"), root.optBoolean("day", true), Objects.requireNonNull(root.getString("sr")), Objects.requireNonNull(root.getString("ss")), Objects.requireNonNull(root.getString("tu")), Objects.requireNonNull(root.getString("wu")), Objects.requireNonNull(root.optString("pu", "mm")), root.optDouble("uv", 0.0), root.optDouble("pr", 0.0), root.optInt("off", 0), days);
        } catch (Throwable e) {
            parsed = new Failure(e);
        }

        return (WeatherReport) (parsed instanceof Failure ? null : parsed);
    }

    // Last element of a progression from start towards end with the given step.
    public static final int progressionLastElement(int start, int end, int step) {
        // Last value actually reached stepping from start: start 0, end 10, step 3 gives end −
        // ((10 mod 3 − 0 mod 3) mod 3) = 10 − 1 = 9, the last of 0, 3, 6, 9. With start 1 the
        // difference is 0 and the result is 10.
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                int endRem = endMod < 0 ? endMod + step : endMod;
                int startMod = start % step;
                int diff = (endRem - (startMod < 0 ? startMod + step : startMod)) % step;
                return end - (diff < 0 ? diff + step : diff);
            }
        } else {
            // A step of zero is rejected. A negative step mirrors the positive case with −step:
            // start 10, end 0, step −3 gives 0 + 1 = 1, the last of 10, 7, 4, 1.
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                int negStep = -step;
                int startMod = start % negStep;
                int startRem = startMod < 0 ? startMod + negStep : startMod;
                int endMod = end % negStep;
                int diff = (startRem - (endMod < 0 ? endMod + negStep : endMod)) % negStep;
                return (diff < 0 ? diff + negStep : diff) + end;
            }
        }
        // An empty progression, with start past end in the step's direction, returns end
        // unchanged.
        return end;
    }

    // Converts "HH:mm" to "h:mm AM/PM" when the 12-hour clock is enabled.
    public static String formatClockTime(String hhmm, boolean use12h) {
        if (use12h) {
            // The hour text before ':' must parse as an integer, or the string comes back
            // unchanged. Adding 11, then % 12 + 1, maps 0 to 12, 13 to 1 and 12 to 12, so "00:30"
            // becomes "12:30 AM" and "13:05" becomes "1:05 PM".
            Integer hour = IntParsing.toIntOrNull(StringUtils.substringBefore(hhmm, ':'));
            if (hour != null) {
                int h24 = hour;
                String minute = StringUtils.substringAfter(hhmm, ':');
                String ap = h24 < 12 ? "AM" : "PM";
                h24 += 11;
                hhmm = h24 % 12 + 1 + ":" + minute + " " + ap;
            }
        }
        return hhmm;
    }

    // WMO weather code to widget icon.
    public static int weatherIconFor(int code) {
        // The icon groups differ a little from the text in updateWidget: codes 51–67 all draw
        // rain, including 58–60 whose text is unknown, and codes 1 and 2 share the partly cloudy
        // icon. Unmatched codes fall back to the cloud icon.
        if (code == 0) {
            return R.drawable.ic_sun;
        } else if (code != 1 && code != 2) {
            if (code == 3) {
                return R.drawable.ic_cloud;
            } else if (code != 45 && code != 48) {
                if (51 <= code) {
                    if (code < 68) {
                        return R.drawable.ic_rain;
                    }
                }

                if (71 <= code) {
                    if (code < 78) {
                        return R.drawable.ic_snow;
                    }
                }

                if (80 <= code) {
                    if (code < 83) {
                        return R.drawable.ic_rain;
                    }
                }

                return code != 85 && code != 86 ? (95 <= code && code < 100 ? R.drawable.ic_thunder : R.drawable.ic_cloud) : R.drawable.ic_snow;
            } else {
                return R.drawable.ic_fog;
            }
        } else {
            return R.drawable.ic_partly;
        }
    }

    // Throws any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e) to end a
        // branch.
        throw (T) thrown;
    }
}
