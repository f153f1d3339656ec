/*
 * Fetches hourly forecasts from Open-Meteo over HTTP and turns the JSON into an HourlyResult.
 * fetchForecast builds the forecast URL from the unit set and model id and downloads it with
 * httpGet. It also fetches wave data through fetchMarine, then builds one Hour per entry of
 * hourly.time and one SunDay per daily date. httpGet passes every request through serviceUrl and
 * turns connection errors or non-200 replies into null. Any failure while parsing gives an empty
 * HourlyResult instead of an exception.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WeatherApi {
    /**
     * Eight compass points, clockwise from north, each 45 degrees apart.
     */
    public static final String[] compassPoints = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /**
     * The first entry has an empty id, which fetchForecast treats as no models parameter;
     * ForecastLoader searches this list for the subtitle label.
     */
    public static final List<IdLabelPair> forecastModels = ListUtils.listOf(new IdLabelPair[]{new IdLabelPair("", "Best match"), new IdLabelPair("ecmwf_ifs025", "ECMWF IFS"), new IdLabelPair("gfs_seamless", "GFS — NOAA"), new IdLabelPair("icon_seamless", "ICON — DWD"), new IdLabelPair("meteofrance_seamless", "Météo-France"), new IdLabelPair("metno_seamless", "MET Norway"), new IdLabelPair("jma_seamless", "JMA — Japan"), new IdLabelPair("gem_seamless", "GEM — Canada")});

    public static HourlyResult fetchForecast(double latitude, double longitude, UnitSet unitSet, String modelId, int forecastDays) {
        String precipLabel;
        String tempUnit = unitSet.temp;
        // Any temperature unit other than F requests celsius.
        String temperatureParam = tempUnit.equals("F") ? "fahrenheit" : "celsius";
        String windSpeedParam = UnitsKt.normalizeWindUnit(unitSet.wind);
        // Anything other than inch requests mm.
        String precipParam = unitSet.precip.equals("inch") ? "inch" : "mm";
        // An empty model id leaves the models parameter out of the request.
        String modelsParam = modelId.length() > 0 ? "&models=" + modelId : "";
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.open-meteo.com/v1/forecast?latitude=");
        sb.append(latitude);
        sb.append("&longitude=");
        sb.append(longitude);
        sb.append("&hourly=temperature_2m,weather_code,precipitation,precipitation_probability,wind_speed_10m,wind_direction_10m,is_day,relative_humidity_2m,uv_index,surface_pressure,visibility,cloud_cover,cloud_cover_low,sunshine_duration&daily=sunrise,sunset&temperature_unit=");
        sb.append(temperatureParam);
        sb.append("&wind_speed_unit=");
        sb.append(windSpeedParam);
        sb.append("&precipitation_unit=");
        sb.append(precipParam);
        // timezone=auto asks for times in the location's own zone; the reply's utc_offset_seconds
        // is kept so callers can turn those times into instants.
        sb.append("&timezone=auto");
        sb.append("&forecast_days=");
        sb.append(forecastDays);
        sb.append(modelsParam);
        String body = httpGet(sb.toString());
        // A failed download gives an empty result, and so does any parse failure below.
        if (body == null) {
            return new HourlyResult();
        }
        HourlyResult hourlyResult = null;
        try {
            JSONObject root = new JSONObject(body);
            // When the field is absent the offset defaults to 0, which treats the times as UTC.
            int utcOffsetSeconds = root.optInt("utc_offset_seconds", 0);
            JSONObject daily = root.optJSONObject("daily");
            JSONArray waveDirections = null;
            // hourly and these eight arrays are required; a missing one throws, and the whole
            // result comes back empty.
            JSONObject hourly = root.getJSONObject("hourly");
            JSONArray times = hourly.getJSONArray("time");
            JSONArray temperatures = hourly.getJSONArray("temperature_2m");
            JSONArray weatherCodes = hourly.getJSONArray("weather_code");
            JSONArray precipitations = hourly.getJSONArray("precipitation");
            JSONArray precipProbabilities = hourly.getJSONArray("precipitation_probability");
            JSONArray windSpeeds = hourly.getJSONArray("wind_speed_10m");
            JSONArray windDirections = hourly.getJSONArray("wind_direction_10m");
            JSONArray isDayFlags = hourly.getJSONArray("is_day");
            // The remaining hourly arrays are optional; a missing one gives a fixed per-hour
            // default below.
            JSONArray humidities = hourly.optJSONArray("relative_humidity_2m");
            JSONArray uvIndexes = hourly.optJSONArray("uv_index");
            JSONArray pressures = hourly.optJSONArray("surface_pressure");
            JSONArray visibilities = hourly.optJSONArray("visibility");
            JSONArray cloudCovers = hourly.optJSONArray("cloud_cover");
            JSONArray lowCloudCovers = hourly.optJSONArray("cloud_cover_low");
            JSONArray sunshineDurations = hourly.optJSONArray("sunshine_duration");
            // Wave data comes from a second request; if it fails, marine is null and every wave
            // field is 0.
            JSONObject marine = fetchMarine(latitude, longitude, forecastDays);
            JSONArray waveHeights = marine != null ? marine.optJSONArray("wave_height") : null;
            JSONArray wavePeriods = marine != null ? marine.optJSONArray("wave_period") : null;
            if (marine != null) {
                waveDirections = marine.optJSONArray("wave_direction");
            }
            // Each hourIndex reads the same position in every array; a get-read array shorter than
            // time throws and ends the parse, while opt-read arrays return their default past the
            // end.
            ArrayList hours = new ArrayList(times.length());
            int hourCount = times.length();
            for (int hourIndex = 0; hourIndex < hourCount; hourIndex++) {
                String timestamp = times.getString(hourIndex);
                // The local timestamp is split at T into its date part and time part.
                String date = StringUtils.substringBefore(timestamp, 'T');
                String time = StringUtils.withoutZone(StringUtils.substringAfter(timestamp, 'T'));
                int temp = UnitsKt.roundTemperature(temperatures.getDouble(hourIndex), tempUnit);
                int code = weatherCodes.getInt(hourIndex);
                // is_day defaults to 1, so a missing flag counts as day.
                boolean isDay = isDayFlags.optInt(hourIndex, 1) == 1;
                double precip = precipitations.optDouble(hourIndex, 0.0d);
                int precipProb = precipProbabilities.optInt(hourIndex, 0);
                int windSpeed = UnitsKt.roundWind(windSpeeds.getDouble(hourIndex), unitSet.wind);
                int windDir = (int) Math.round(windDirections.getDouble(hourIndex));
                int humidity = humidities != null ? humidities.optInt(hourIndex, 0) : 0;
                double uv = uvIndexes != null ? uvIndexes.optDouble(hourIndex, 0.0d) : 0.0d;
                double pressure = pressures != null ? pressures.optDouble(hourIndex, 0.0d) : 0.0d;
                // Missing visibility defaults to 24000 rather than 0.
                double visibility = visibilities != null ? visibilities.optDouble(hourIndex, 24000.0d) : 24000.0d;
                int cloud = cloudCovers != null ? cloudCovers.optInt(hourIndex, 0) : 0;
                int cloudLow = lowCloudCovers != null ? lowCloudCovers.optInt(hourIndex, 0) : 0;
                double sunshineSeconds = sunshineDurations != null ? sunshineDurations.optDouble(hourIndex, 0.0d) : 0.0d;
                // sunshine seconds to whole minutes of the hour
                int sunMin = WeatherCalc.coerceInInt((int) Math.round(sunshineSeconds / 60.0d), 0, 60);
                double waveHeight = waveHeights != null ? waveHeights.optDouble(hourIndex, 0.0d) : 0.0d;
                double wavePeriod = wavePeriods != null ? wavePeriods.optDouble(hourIndex, 0.0d) : 0.0d;
                // Wave direction is rounded to whole degrees, like wind direction.
                int waveDir = waveDirections != null ? (int) Math.round(waveDirections.optDouble(hourIndex, 0.0d)) : 0;
                hours.add(new Hour(date, time, temp, code, isDay, precip, precipProb, windSpeed, windDir, humidity, uv, pressure, visibility, cloud, cloudLow, sunMin, waveHeight, wavePeriod, waveDir));
            }
            ArrayList sunDays = new ArrayList();
            // Without a daily block sunDays stays empty; when present, its time, sunrise and
            // sunset arrays are all required.
            if (daily != null) {
                JSONArray dailyTimes = daily.getJSONArray("time");
                JSONArray sunrises = daily.getJSONArray("sunrise");
                JSONArray sunsets = daily.getJSONArray("sunset");
                int dayCount = dailyTimes.length();
                for (int dayIndex = 0; dayIndex < dayCount; dayIndex++) {
                    String date = dailyTimes.getString(dayIndex);
                    // Sunrise and sunset become minutes after local midnight via parseTimeMinutes.
                    int sunriseMin = parseTimeMinutes(sunrises.getString(dayIndex));
                    int sunsetMin = parseTimeMinutes(sunsets.getString(dayIndex));
                    sunDays.add(new SunDay(date, sunriseMin, sunsetMin));
                }
            }
            String windLabel = UnitsKt.windUnitLabel(unitSet.wind);
            // The label matches the precipitation unit that was requested above.
            if (unitSet.precip.equals("inch")) {
                precipLabel = "in";
            } else {
                precipLabel = "mm";
            }
            // tempUnit is passed as the unit-set value, while wind and precipitation get display
            // labels.
            hourlyResult = new HourlyResult(utcOffsetSeconds, hours, sunDays, tempUnit, windLabel, precipLabel);
        } catch (Throwable unused) {
        }
        return hourlyResult == null ? new HourlyResult() : hourlyResult;
    }

    public static JSONObject fetchMarine(double latitude, double longitude, int forecastDays) {
        // forecast_days is clamped to 1..8 only here, so on longer forecasts the wave arrays end
        // early and the later hours get 0 through optDouble.
        String url = "https://marine-api.open-meteo.com/v1/marine?latitude=" + latitude + "&longitude=" + longitude + "&hourly=wave_height,wave_direction,wave_period&timezone=auto&forecast_days=" + WeatherCalc.coerceInInt(forecastDays, 1, 8);
        String body = httpGet(url);
        if (body == null) {
            return null;
        }
        try {
            // Only the hourly object is returned; a reply without it gives null.
            return new JSONObject(body).getJSONObject("hourly");
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * The services' base URL is taken from the system property celaje.api.base when it is set
     * (for example http://127.0.0.1:8080, the stand-in server in stubs/): the host part of the
     * URL is replaced by it. Unset, the URL is left as it is.
     */
    public static String serviceUrl(String url) {
        // An unset or empty property leaves every URL unchanged.
        String base = System.getProperty("celaje.api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        // Everything from the first slash after :// onward is kept and appended to base, so the
        // path and query survive while scheme, host and port come from base.
        return base + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    public static String httpGet(String url) {
        HttpURLConnection httpURLConnection;
        try {
            httpURLConnection = (HttpURLConnection) new URL(serviceUrl(url)).openConnection();
            // Connecting and reading each time out after 8000 ms.
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setReadTimeout(8000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("User-Agent", "ilm-weather-widget/1.0 (ee.cylefen.celaje)");
        } catch (Exception unused) {
            return null;
        }
        try {
            // Any status other than 200 counts as failure, and the body is not read.
            if (httpURLConnection.getResponseCode() != 200) {
                httpURLConnection.disconnect();
                return null;
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            String body;
            try {
                body = WeatherCalc.readAll(bufferedReader);
            } catch (Throwable th) {
                WeatherCalc.closeSuppressed(bufferedReader, th);
                throw th;
            }
            // On success the reader is closed before the connection is dropped.
            WeatherCalc.closeSuppressed(bufferedReader, null);
            httpURLConnection.disconnect();
            return body;
        } catch (Exception unused2) {
            httpURLConnection.disconnect();
            return null;
        } catch (Throwable th2) {
            httpURLConnection.disconnect();
            throw th2;
        }
    }

    /**
     * Example: a value ending in T06:45 gives 6 * 60 + 45 = 405; an hour or minute part that does
     * not parse counts as 0.
     */
    public static int parseTimeMinutes(String isoDateTime) {
        String time = StringUtils.withoutZone(StringUtils.substringAfter(isoDateTime, 'T'));
        Integer hours = IntParsing.toIntOrNull(StringUtils.substringBefore(time, ':'));
        int hourValue = hours != null ? hours.intValue() : 0;
        Integer minutes = IntParsing.toIntOrNull(StringUtils.substringAfter(time, ':'));
        return (hourValue * 60) + (minutes != null ? minutes.intValue() : 0);
    }
}
