/*
 * Background job that fetches one forecast from the Open-Meteo API for a widget's location and
 * unit settings, parses it into a WeatherReport, and redraws that widget. On success it writes the
 * report as compact JSON and a one-line next-tide summary to the "ilm" preferences under keys
 * built from widgetId and cacheSlot, records the fetch time, then updates the widget. A null
 * response or any parse error instead redraws from the cached report, leaving cache, tide line and
 * fetch time untouched. Other exceptions leave run() unwrapped.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import ee.cylefen.celaje.R;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeatherFetchTask implements Runnable {
    public final Context context;
    public final GeoPoint location;
    public final int widgetId;
    /**
     * Together with widgetId forms the preference keys, e.g. widget 7 and slot 1 give "cache_7_1"
     * and "tide_7_1".
     */
    public final int cacheSlot;
    public final UnitSet settings;
    public final String models;
    public final int forecastDays;

    /**
     * Parameter order differs from field order: location comes first and the widget id and cache
     * slot come last.
     */
    public WeatherFetchTask(GeoPoint location, UnitSet settings, String models, int forecastDays, Context context, int widgetId, int cacheSlot) {
        this.location = location;
        this.settings = settings;
        this.models = models;
        this.forecastDays = forecastDays;
        this.context = context;
        this.widgetId = widgetId;
        this.cacheSlot = cacheSlot;
    }

    @Override
    public final void run() {
        try {
            double latitude = this.location.latitude;
            double longitude = this.location.longitude;
            String tempUnit = this.settings.temp;
            // Only "F" requests Fahrenheit; every other setting asks for Celsius, while the raw
            // setting still goes to roundTemperature and into the report.
            String temperatureParam = tempUnit.equals("F") ? "fahrenheit" : "celsius";
            String windSpeedUnit = UnitsKt.normalizeWindUnit(this.settings.wind);
            String precipSetting = this.settings.precip;
            String precipUnit = precipSetting.equals("inch") ? "inch" : "mm";
            // An empty models string leaves the parameter out of the URL.
            String modelsParam = this.models.length() > 0 ? "&models=".concat(this.models) : "";
            // timezone=auto makes the API return local times plus utc_offset_seconds, and
            // forecast_days sets how many entries each daily array holds.
            String result = WeatherApi.httpGet("https://api.open-meteo.com/v1/forecast?latitude=" + latitude + "&longitude=" + longitude + "&current=temperature_2m,apparent_temperature,relative_humidity_2m,weather_code,wind_speed_10m,wind_direction_10m,precipitation,is_day,uv_index,surface_pressure&daily=weather_code,temperature_2m_max,temperature_2m_min,sunrise,sunset,precipitation_sum,precipitation_probability_max,uv_index_max&temperature_unit=" + temperatureParam + "&wind_speed_unit=" + windSpeedUnit + "&precipitation_unit=" + precipUnit + "&timezone=auto" + "&forecast_days=" + this.forecastDays + modelsParam);
            WeatherReport parsed;
            // A null body counts as no fresh data and is handled the same way as a parse failure.
            if (result == null) {
                parsed = null;
            } else {
                Object outcome;
                try {
                    JSONObject root = new JSONObject(result);
                    // Defaults to 0, so tide times are formatted as UTC when the offset is
                    // missing.
                    int utcOffsetSeconds = root.optInt("utc_offset_seconds", 0);
                    JSONObject current = root.getJSONObject("current");
                    JSONObject daily = root.getJSONObject("daily");
                    JSONArray times = daily.getJSONArray("time");
                    JSONArray dailyWeatherCodes = daily.getJSONArray("weather_code");
                    JSONArray dailyMaxTemps = daily.getJSONArray("temperature_2m_max");
                    JSONArray dailyMinTemps = daily.getJSONArray("temperature_2m_min");
                    JSONArray dailySunrise = daily.getJSONArray("sunrise");
                    JSONArray dailySunset = daily.getJSONArray("sunset");
                    JSONArray dailyPrecipSum = daily.getJSONArray("precipitation_sum");
                    JSONArray dailyPrecipProb = daily.getJSONArray("precipitation_probability_max");
                    // Only the UV array is optional; a missing one yields 0 UV for every day,
                    // whereas any other missing key throws and discards the whole report.
                    JSONArray dailyUvMax = daily.optJSONArray("uv_index_max");
                    ArrayList days = new ArrayList(times.length());
                    int next = 0;
                    // times sets the day count and every other daily array is read at the same
                    // index, so a shorter required array throws and fails the parse, while opt
                    // reads fall back to 0.
                    int length = times.length();
                    while (next < length) {
                        int dayIndex = next++;
                        String dateStr = times.getString(dayIndex);
                        int weatherCode = dailyWeatherCodes.getInt(dayIndex);
                        int high = UnitsKt.roundTemperature(dailyMaxTemps.getDouble(dayIndex), tempUnit);
                        int low = UnitsKt.roundTemperature(dailyMinTemps.getDouble(dayIndex), tempUnit);
                        double precipSum = dailyPrecipSum.optDouble(dayIndex, 0.0d);
                        int precipitationProbabilityMax = dailyPrecipProb.optInt(dayIndex, 0);
                        double uvMax = dailyUvMax != null ? dailyUvMax.optDouble(dayIndex, 0.0d) : 0.0d;
                        days.add(new DaySummary(dateStr, weatherCode, high, low, precipSum, precipitationProbabilityMax, uvMax));
                    }
                    int currentRound = UnitsKt.roundTemperature(current.getDouble("temperature_2m"), tempUnit);
                    int feelsLikeRound = UnitsKt.roundTemperature(current.getDouble("apparent_temperature"), tempUnit);
                    int humidity = current.getInt("relative_humidity_2m");
                    double precip = current.optDouble("precipitation", 0.0d);
                    // The current block does not request a probability, so today's daily maximum,
                    // index 0, is used.
                    int precipProb = dailyPrecipProb.optInt(0, 0);
                    int windRound = UnitsKt.roundWind(current.getDouble("wind_speed_10m"), this.settings.wind);
                    // Math.round yields a long that is cast to int; a direction of 247.6 becomes
                    // 248.
                    int windDirRound = (int) Math.round(current.getDouble("wind_direction_10m"));
                    int currentCode = current.getInt("weather_code");
                    // A missing is_day flag defaults to 1 and so counts as daytime.
                    boolean isDay = current.optInt("is_day", 1) == 1;
                    String sunriseIso = dailySunrise.getString(0);
                    // Keeps the text after 'T', so a local timestamp ending in T06:12 gives
                    // "06:12"; only day 0's sunrise and sunset are kept.
                    String sunriseTime = StringUtils.substringAfter(sunriseIso, 'T');
                    String sunriseTrim = StringUtils.withoutZone(sunriseTime);
                    String sunsetIso = dailySunset.getString(0);
                    String sunsetTime = StringUtils.substringAfter(sunsetIso, 'T');
                    String sunsetTrim = StringUtils.withoutZone(sunsetTime);
                    String windLabel = UnitsKt.windUnitLabel(this.settings.wind);
                    String precipLabel;
                    if (precipSetting.equals("inch")) {
                        precipLabel = "in";
                    } else {
                        precipLabel = "mm";
                    }
                    outcome = new WeatherReport(currentRound, feelsLikeRound, humidity, precip, precipProb, windRound, windDirRound, currentCode, isDay, sunriseTrim, sunsetTrim, tempUnit, windLabel, precipLabel, current.optDouble("uv_index", 0.0d), current.optDouble("surface_pressure", 0.0d), utcOffsetSeconds, days);
                } catch (Throwable th) {
                    outcome = new Failure(th);
                }
                parsed = (WeatherReport) (outcome instanceof Failure ? null : outcome);
            }
            if (parsed == null) {
                // no fresh data: redraw from the cached report, if any
                AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                // When nothing is cached the widget is drawn with a null report.
                String cached = WeatherCalc.getCachedForecast(this.context, this.widgetId, this.cacheSlot);
                WeatherCalc.updateWidget(this.context, manager, this.widgetId, cached != null ? WeatherCalc.parseWeatherReport(cached) : null, false);
            } else {
                int utcOffsetSeconds = parsed.utcOffsetSeconds;
                // Short keys form the cache format that WeatherCalc.parseWeatherReport reads back.
                // Renaming any key breaks reading reports that are already cached.
                JSONObject json = new JSONObject();
                json.put("t", parsed.currentTemp);
                json.put("f", parsed.feelsLikeTemp);
                json.put("h", parsed.humidity);
                json.put("p", parsed.precipitation);
                json.put("pp", parsed.precipProbability);
                json.put("ws", parsed.windSpeed);
                json.put("wd", parsed.windDirection);
                json.put("c", parsed.currentCode);
                json.put("day", parsed.isDay);
                json.put("sr", parsed.sunrise);
                json.put("ss", parsed.sunset);
                json.put("tu", parsed.tempUnit);
                json.put("wu", parsed.windUnit);
                json.put("pu", parsed.precipUnit);
                json.put("uv", parsed.currentUv);
                json.put("pr", parsed.pressure);
                json.put("off", utcOffsetSeconds);
                // Each day is stored as an object with keys d, c, hi, lo, ps, pp and uvm, kept in
                // list order.
                JSONArray arr = new JSONArray();
                Iterator iterator = parsed.days.iterator();
                while (iterator.hasNext()) {
                    DaySummary day = (DaySummary) iterator.next();
                    JSONObject dayJson = new JSONObject();
                    dayJson.put("d", day.date);
                    dayJson.put("c", day.weatherCode);
                    dayJson.put("hi", day.high);
                    dayJson.put("lo", day.low);
                    dayJson.put("ps", day.precipSum);
                    dayJson.put("pp", day.precipProb);
                    dayJson.put("uvm", day.uvMax);
                    arr.put(dayJson);
                }
                json.put("days", arr);
                String cacheJson = json.toString();
                // apply() queues the write asynchronously without reporting errors; the key is
                // "cache_" plus widget id and slot.
                this.context.getSharedPreferences("ilm", Context.MODE_PRIVATE).edit().putString("cache_" + this.widgetId + "_" + this.cacheSlot, cacheJson).apply();
                // The fetch time is recorded only on this path, so failed attempts never update
                // it.
                WeatherCalc.saveLastFetch(this.context, this.widgetId, this.cacheSlot, System.currentTimeMillis(), true);
                // This one timestamp is used both to load tide data and to pick the next extreme,
                // so both agree on now.
                long currentTimeMillis = System.currentTimeMillis();
                CurveInterpolator tideCurve = WeatherCalc.loadTideData(this.context, this.widgetId, this.cacheSlot, this.location.latitude, this.location.longitude, currentTimeMillis, 48);
                String tideStr = "";
                // With no tide data tideStr stays empty and is still saved, replacing any earlier
                // tide line.
                if (tideCurve != null) {
                    boolean use12HourClock = WeatherCalc.is12HourClock(this.context, this.widgetId);
                    // first tide extreme still ahead of now
                    Extreme extreme = null;
                    Iterator iterator2 = tideCurve.extremes.iterator();
                    while (iterator2.hasNext()) {
                        Extreme sample = (Extreme) iterator2.next();
                        // Strictly later than now, so an extreme at the current millisecond is
                        // skipped; the first match in list order is taken.
                        if (sample.millis > currentTimeMillis) {
                            extreme = sample;
                            break;
                        }
                    }
                    if (extreme != null) {
                        double extMetres = extreme.metres;
                        String prefix = extreme.high ? this.context.getString(R.string.tide_high) + " ▲ " : this.context.getString(R.string.tide_low) + " ▼ ";
                        // Times are shown in the forecast location's offset, not the device zone.
                        ZoneOffset zoneOffset = ZoneOffset.ofTotalSeconds(utcOffsetSeconds);
                        // An extreme at 15:05 shows as "3:05 PM" with the 12-hour clock in an
                        // English locale and "15:05" otherwise.
                        String pattern = use12HourClock ? "h:mm a" : "HH:mm";
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern).withZone(zoneOffset);
                        String formatted = formatter.format(Instant.ofEpochMilli(extreme.millis));
                        // Integer division truncates: 59.9 minutes ahead gives 59 and the minutes
                        // string, while 125 minutes gives 2 for the hours string.
                        int diffMin = (int) ((extreme.millis - currentTimeMillis) / 60000);
                        String relativeTime;
                        if (diffMin < 60) {
                            relativeTime = this.context.getString(R.string.rel_in_min, diffMin);
                        } else {
                            relativeTime = this.context.getString(R.string.rel_in_h, diffMin / 60);
                        }
                        // String.format uses the default locale, so 1.34 may render as "1.3" or
                        // "1,3" depending on the device.
                        tideStr = prefix + formatted + "  " + String.format("%.1f", extMetres) + "m  ·  " + relativeTime;
                    }
                }
                // Saved even when empty, under "tide_" plus widget id and slot.
                this.context.getSharedPreferences("ilm", Context.MODE_PRIVATE).edit().putString("tide_" + this.widgetId + "_" + this.cacheSlot, tideStr).apply();
                AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                // Redraws from the freshly parsed report rather than reading the cache back.
                WeatherCalc.updateWidget(this.context, manager, this.widgetId, parsed, false);
            }
        } catch (Throwable th) {
            // rethrowUnchecked never returns normally; the throw keyword lets run() end here, and
            // the original throwable escapes with its own type.
            throw rethrowUnchecked(th);
        }
    }

    // Lets checked JSON exceptions escape run() unchanged.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because T is erased the cast never fails at runtime, so the method always throws its
        // argument as is.
        throw (T) thrown;
    }
}
