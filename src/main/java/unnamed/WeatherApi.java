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
    public static final String[] compassPoints = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /**
     * The first entry has an empty id, and fetchForecast leaves out the models parameter for it.
     */
    public static final List<IdLabelPair> forecastModels = ListUtils.listOf(new IdLabelPair[]{new IdLabelPair("", "Best match"), new IdLabelPair("ecmwf_ifs025", "ECMWF IFS"), new IdLabelPair("gfs_seamless", "GFS — NOAA"), new IdLabelPair("icon_seamless", "ICON — DWD"), new IdLabelPair("meteofrance_seamless", "Météo-France"), new IdLabelPair("metno_seamless", "MET Norway"), new IdLabelPair("jma_seamless", "JMA — Japan"), new IdLabelPair("gem_seamless", "GEM — Canada")});

    /**
     * Never returns null: a failed request or unparsable body gives an empty HourlyResult.
     */
    public static HourlyResult fetchForecast(double d, double d2, UnitSet unitSet, String str, int i) {
        String str2;
        String str3 = unitSet.temp;
        String str4 = str3.equals("F") ? "fahrenheit" : "celsius";
        String strNormalizeWindUnit = UnitsKt.normalizeWindUnit(unitSet.wind);
        String str5 = unitSet.precip.equals("inch") ? "inch" : "mm";
        // The models parameter is appended only for a non-empty id, so the API chooses the model
        // otherwise.
        String strS = str.length() > 0 ? "&models=" + str : "";
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.open-meteo.com/v1/forecast?latitude=");
        sb.append(d);
        sb.append("&longitude=");
        sb.append(d2);
        sb.append("&hourly=temperature_2m,weather_code,precipitation,precipitation_probability,wind_speed_10m,wind_direction_10m,is_day,relative_humidity_2m,uv_index,surface_pressure,visibility,cloud_cover,cloud_cover_low,sunshine_duration&daily=sunrise,sunset&temperature_unit=");
        String str6 = str5;
        sb.append(str4);
        sb.append("&wind_speed_unit=");
        sb.append(strNormalizeWindUnit);
        sb.append("&precipitation_unit=");
        sb.append(str6);
        sb.append("&timezone=auto");
        sb.append("&forecast_days=");
        sb.append(i);
        sb.append(strS);
        String strS2 = httpGet(sb.toString());
        if (strS2 == null) {
            return new HourlyResult();
        }
        HourlyResult hourlyResult = null;
        try {
            JSONObject jSONObject = new JSONObject(strS2);
            int i4 = jSONObject.optInt("utc_offset_seconds", 0);
            JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("daily");
            JSONArray jSONArrayOptJSONArray10 = null;
            // The core hourly arrays are read with get, so a missing one throws and the whole
            // result becomes empty; the extra ones are read with opt and fall back to defaults for
            // each hour.
            JSONObject jSONObject2 = jSONObject.getJSONObject("hourly");
            JSONArray jSONArray = jSONObject2.getJSONArray("time");
            JSONArray jSONArray2 = jSONObject2.getJSONArray("temperature_2m");
            JSONArray jSONArray3 = jSONObject2.getJSONArray("weather_code");
            JSONArray jSONArray4 = jSONObject2.getJSONArray("precipitation");
            JSONArray jSONArray5 = jSONObject2.getJSONArray("precipitation_probability");
            JSONArray jSONArray6 = jSONObject2.getJSONArray("wind_speed_10m");
            JSONArray jSONArray7 = jSONObject2.getJSONArray("wind_direction_10m");
            JSONArray jSONArray8 = jSONObject2.getJSONArray("is_day");
            JSONArray jSONArrayOptJSONArray = jSONObject2.optJSONArray("relative_humidity_2m");
            JSONArray jSONArrayOptJSONArray2 = jSONObject2.optJSONArray("uv_index");
            JSONArray jSONArrayOptJSONArray3 = jSONObject2.optJSONArray("surface_pressure");
            JSONArray jSONArrayOptJSONArray4 = jSONObject2.optJSONArray("visibility");
            JSONArray jSONArrayOptJSONArray5 = jSONObject2.optJSONArray("cloud_cover");
            JSONArray jSONArrayOptJSONArray6 = jSONObject2.optJSONArray("cloud_cover_low");
            JSONArray jSONArrayOptJSONArray7 = jSONObject2.optJSONArray("sunshine_duration");
            // Marine data is fetched on the same thread; when it is missing, the wave fields are 0
            // for every hour.
            JSONObject jSONObjectFetchMarine2 = fetchMarine(d, d2, i);
            JSONArray jSONArrayOptJSONArray8 = jSONObjectFetchMarine2 != null ? jSONObjectFetchMarine2.optJSONArray("wave_height") : null;
            JSONArray jSONArrayOptJSONArray9 = jSONObjectFetchMarine2 != null ? jSONObjectFetchMarine2.optJSONArray("wave_period") : null;
            if (jSONObjectFetchMarine2 != null) {
                jSONArrayOptJSONArray10 = jSONObjectFetchMarine2.optJSONArray("wave_direction");
            }
            // All arrays are indexed by position in "time"; a shorter core array throws and
            // discards the result.
            int length = jSONArray.length();
            ArrayList arrayList = new ArrayList(length);
            int length2 = jSONArray.length();
            for (int i5 = 0; i5 < length2; i5++) {
                String string = jSONArray.getString(i5);
                String strSubstringBefore = StringUtils.substringBefore(string, 'T');
                String strWithoutZone = StringUtils.withoutZone(StringUtils.substringAfter(string, 'T'));
                int iRoundTemperature = UnitsKt.roundTemperature(jSONArray2.getDouble(i5), str3);
                int i6 = jSONArray3.getInt(i5);
                boolean z = jSONArray8.optInt(i5, 1) == 1;
                double dOptDouble = jSONArray4.optDouble(i5, 0.0d);
                int iOptInt = jSONArray5.optInt(i5, 0);
                int iRoundWind = UnitsKt.roundWind(jSONArray6.getDouble(i5), unitSet.wind);
                int iRound = (int) Math.round(jSONArray7.getDouble(i5));
                int iOptInt2 = jSONArrayOptJSONArray != null ? jSONArrayOptJSONArray.optInt(i5, 0) : 0;
                double dOptDouble2 = jSONArrayOptJSONArray2 != null ? jSONArrayOptJSONArray2.optDouble(i5, 0.0d) : 0.0d;
                double dOptDouble3 = jSONArrayOptJSONArray3 != null ? jSONArrayOptJSONArray3.optDouble(i5, 0.0d) : 0.0d;
                // Missing visibility defaults to 24000 rather than 0, so gaps do not read as zero
                // visibility.
                double dOptDouble4 = jSONArrayOptJSONArray4 != null ? jSONArrayOptJSONArray4.optDouble(i5, 24000.0d) : 24000.0d;
                int iOptInt3 = jSONArrayOptJSONArray5 != null ? jSONArrayOptJSONArray5.optInt(i5, 0) : 0;
                int iOptInt4 = jSONArrayOptJSONArray6 != null ? jSONArrayOptJSONArray6.optInt(i5, 0) : 0;
                double dOptDouble5 = jSONArrayOptJSONArray7 != null ? jSONArrayOptJSONArray7.optDouble(i5, 0.0d) : 0.0d;
                // sunshine seconds to whole minutes of the hour
                int iCoerceInInt = WeatherCalc.coerceInInt((int) Math.round(dOptDouble5 / 60.0d), 0, 60);
                double dOptDouble6 = jSONArrayOptJSONArray8 != null ? jSONArrayOptJSONArray8.optDouble(i5, 0.0d) : 0.0d;
                double dOptDouble7 = jSONArrayOptJSONArray9 != null ? jSONArrayOptJSONArray9.optDouble(i5, 0.0d) : 0.0d;
                int iRound2 = jSONArrayOptJSONArray10 != null ? (int) Math.round(jSONArrayOptJSONArray10.optDouble(i5, 0.0d)) : 0;
                arrayList.add(new Hour(strSubstringBefore, strWithoutZone, iRoundTemperature, i6, z, dOptDouble, iOptInt, iRoundWind, iRound, iOptInt2, dOptDouble2, dOptDouble3, dOptDouble4, iOptInt3, iOptInt4, iCoerceInInt, dOptDouble6, dOptDouble7, iRound2));
            }
            ArrayList arrayList2 = new ArrayList();
            if (jSONObjectOptJSONObject != null) {
                JSONArray jSONArray14 = jSONObjectOptJSONObject.getJSONArray("time");
                JSONArray jSONArray15 = jSONObjectOptJSONObject.getJSONArray("sunrise");
                JSONArray jSONArray16 = jSONObjectOptJSONObject.getJSONArray("sunset");
                int length3 = jSONArray14.length();
                for (int i9 = 0; i9 < length3; i9++) {
                    String string2 = jSONArray14.getString(i9);
                    int iParseTimeMinutes = parseTimeMinutes(jSONArray15.getString(i9));
                    int iParseTimeMinutes2 = parseTimeMinutes(jSONArray16.getString(i9));
                    arrayList2.add(new SunDay(string2, iParseTimeMinutes, iParseTimeMinutes2));
                }
            }
            String strWindUnitLabel = UnitsKt.windUnitLabel(unitSet.wind);
            if (unitSet.precip.equals("inch")) {
                str2 = "in";
            } else {
                str2 = "mm";
            }
            hourlyResult = new HourlyResult(i4, arrayList, arrayList2, str3, strWindUnitLabel, str2);
        } catch (Throwable unused) {
        }
        HourlyResult hourlyResult2 = new HourlyResult();
        return hourlyResult == null ? hourlyResult2 : hourlyResult;
    }

    public static JSONObject fetchMarine(double d, double d2, int i) {
        // The forecast day count is clamped to 1..8 for this request.
        String str = "https://marine-api.open-meteo.com/v1/marine?latitude=" + d + "&longitude=" + d2 + "&hourly=wave_height,wave_direction,wave_period&timezone=auto&forecast_days=" + WeatherCalc.coerceInInt(i, 1, 8);
        String strHttpGet = httpGet(str);
        if (strHttpGet == null) {
            return null;
        }
        try {
            return new JSONObject(strHttpGet).getJSONObject("hourly");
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
        String base = System.getProperty("celaje.api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    /**
     * Returns the response body for HTTP 200 only. Any other status, or an I/O error, gives null,
     * and the connection is always disconnected.
     */
    public static String httpGet(String str) {
        HttpURLConnection httpURLConnection;
        try {
            httpURLConnection = (HttpURLConnection) new URL(serviceUrl(str)).openConnection();
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setReadTimeout(8000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("User-Agent", "ilm-weather-widget/1.0 (ee.cylefen.celaje)");
        } catch (Exception unused) {
            return null;
        }
        try {
            if (httpURLConnection.getResponseCode() != 200) {
                httpURLConnection.disconnect();
                return null;
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            // The body is decoded as UTF-8 whatever header the server sends.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            String strReadAll;
            try {
                strReadAll = WeatherCalc.readAll(bufferedReader);
            } catch (Throwable th) {
                WeatherCalc.closeSuppressed(bufferedReader, th);
                throw th;
            }
            WeatherCalc.closeSuppressed(bufferedReader, null);
            httpURLConnection.disconnect();
            return strReadAll;
        } catch (Exception unused2) {
            httpURLConnection.disconnect();
            return null;
        } catch (Throwable th2) {
            httpURLConnection.disconnect();
            throw th2;
        }
    }

    /**
     * Turns an ISO time such as "2024-05-01T06:42" into minutes after midnight: 6*60+42 = 402.
     * Unparsable parts count as 0.
     */
    public static int parseTimeMinutes(String str) {
        String strWithoutZone = StringUtils.withoutZone(StringUtils.substringAfter(str, 'T'));
        Integer intOrNull = IntParsing.toIntOrNull(StringUtils.substringBefore(strWithoutZone, ':'));
        int iIntValue = intOrNull != null ? intOrNull.intValue() : 0;
        Integer intOrNull2 = IntParsing.toIntOrNull(StringUtils.substringAfter(strWithoutZone, ':'));
        return (iIntValue * 60) + (intOrNull2 != null ? intOrNull2.intValue() : 0);
    }
}
