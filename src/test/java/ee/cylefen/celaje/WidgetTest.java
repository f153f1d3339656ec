package ee.cylefen.celaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget, hosted by Robolectric's widget manager, fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WidgetTest {
    private static final String BREST = "{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49}";
    private static final String TALLINN = "{\"n\":\"Tallinn\",\"lat\":59.44,\"lon\":24.75}";

    private Application app;
    private ShadowAppWidgetManager widgets;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.useServer();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        prefs = app.getSharedPreferences("ilm", Context.MODE_PRIVATE);
    }

    /** Idles until the condition holds and no widget fetch thread (WeatherFetchTask) is running. */
    static void settle(BooleanSupplier done) {
        TestSupport.until(() -> done.getAsBoolean() && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(e -> e.getClassName().endsWith("WeatherFetchTask")));
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private void tap(int id, int viewId) {
        assertTrue(widgets.getViewFor(id).findViewById(viewId).performClick());
        TestSupport.until(() -> true);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A new widget with the given places and settings, refreshed by a tap until its fetch is done. */
    private int widget(String places, Object... settings) {
        int id = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        TestSupport.seedPlaces(id, "[" + places + "]");
        SharedPreferences.Editor e = prefs.edit();
        for (int i = 0; i < settings.length; i += 2) {
            String key = settings[i].toString().replace("#", String.valueOf(id));
            if (settings[i + 1] instanceof Integer) e.putInt(key, (Integer) settings[i + 1]);
            else if (settings[i + 1] instanceof Boolean) e.putBoolean(key, (Boolean) settings[i + 1]);
            else e.putString(key, settings[i + 1].toString());
        }
        e.commit();
        tap(id, R.id.refresh_group);
        settle(() -> prefs.contains("tide_" + id + "_0"));
        return id;
    }

    @Test
    public void showsWeatherAndOpensWhatIsTapped() throws Exception {
        int id = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        TestSupport.until(() -> true);
        assertEquals(app.getString(R.string.tap_to_configure), text(id, R.id.city));
        tap(id, R.id.root);
        Intent setup = started();
        assertEquals(ConfigActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(id, setup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        TestSupport.seedPlaces(id, "[" + BREST + "," + TALLINN + "]");
        tap(id, R.id.refresh_group);
        assertEquals(app.getString(R.string.w_refreshing), ShadowToast.getTextOfLatestToast());
        settle(() -> prefs.contains("tide_" + id + "_0"));

        JSONObject cache = new JSONObject(prefs.getString("cache_" + id + "_0", null));
        JSONArray days = cache.getJSONArray("days");
        assertEquals("Brest  ›", text(id, R.id.city));
        assertEquals(DateFormat.format("HH:mm", prefs.getLong("lf_" + id + "_0", 0)), text(id, R.id.refresh_time));
        assertEquals(cache.getInt("t") + "°", text(id, R.id.cur_temp));
        assertTrue(text(id, R.id.feels).contains(" · Feels " + cache.getInt("f") + "°"));
        assertTrue(text(id, R.id.detail1).startsWith("Hum " + cache.getInt("h") + "%   Wind "));
        String tide = prefs.getString("tide_" + id + "_0", "");
        assertTrue(tide, tide.matches("(High ▲|Low ▼) \\d\\d:\\d\\d  \\d\\.\\dm  ·  in \\d+ (h|min)"));
        assertEquals("Sun " + cache.getString("sr") + "–" + cache.getString("ss") + "   Tide " + tide,
                text(id, R.id.sun_line));
        assertTrue(text(id, R.id.moon_times).startsWith("Moon "));
        assertTrue(text(id, R.id.moon_line).matches(".+ \\d+%"));
        int[] dayIds = {R.id.fc0_day, R.id.fc1_day, R.id.fc2_day, R.id.fc3_day, R.id.fc4_day};
        int[] hiIds = {R.id.fc0_hi, R.id.fc1_hi, R.id.fc2_hi, R.id.fc3_hi, R.id.fc4_hi};
        for (int i = 0; i < 5; i++) {
            JSONObject day = days.getJSONObject(i);
            String name = i == 0 ? "•" : LocalDate.parse(day.getString("d")).getDayOfWeek()
                    .getDisplayName(TextStyle.SHORT, Locale.getDefault());
            assertEquals(name, text(id, dayIds[i]));
            assertEquals(day.getInt("hi") + "°", text(id, hiIds[i]));
        }
        StartApp.save(widgets.getViewFor(id), "widget-filled");

        tap(id, R.id.root);
        Intent graph = started();
        assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals(id, graph.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        tap(id, R.id.fc2);
        Intent day = started();
        assertEquals(DayDetailActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(2, day.getIntExtra("day", -1));
        assertEquals(id, day.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // No alarms app: the clock has no tap. With one, the next drawing wires it.
        assertFalse(widgets.getViewFor(id).findViewById(R.id.clock_group).hasOnClickListeners());
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter filter = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, filter);

        tap(id, R.id.city);
        settle(() -> prefs.contains("tide_" + id + "_1"));
        assertEquals(1, prefs.getInt("active_" + id, 0));
        assertEquals("Tallinn  ›", text(id, R.id.city));
        tap(id, R.id.clock_group);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started().getAction());
    }

    @Test
    public void refreshAlarmFollowsIntervalAndGoesWithTheWidget() {
        int id = widget(TALLINN, "refm_#", 30);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(30 * 60000L, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("ee.cylefen.celaje.REFRESH_ONE", fired.getAction());
        assertEquals(id, fired.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        prefs.edit().putString("tide_api_key", "k").commit();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WeatherWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        TestSupport.until(() -> true);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Every per-widget key goes; the global tide key stays.
        assertEquals(1, prefs.getAll().size());
        assertEquals("k", prefs.getString("tide_api_key", null));
    }

    @Test
    public void tideLineFromServerWithKeyElseFromBuiltInGrid() throws Exception {
        int keyed = widget(BREST, "tideSrc_#", "wt", "tide_api_key", "test-key");
        assertTrue("live tides cached", prefs.contains("tapi_" + keyed + "_0"));
        JSONArray extremes = new JSONObject(prefs.getString("tapi_" + keyed + "_0", null)).getJSONArray("e");
        long fetched = prefs.getLong("lf_" + keyed + "_0", 0);
        JSONArray next = null;
        for (int i = 0; i < extremes.length() && next == null; i++) {
            if (extremes.getJSONArray(i).getLong(0) > fetched) next = extremes.getJSONArray(i);
        }
        String expected = (next.getInt(1) == 1 ? "High ▲ " : "Low ▼ ") + "\\d\\d:\\d\\d  "
                + String.format("%.1f", next.getDouble(2)).replace(".", "\\.") + "m  ·  in .*";
        String line = text(keyed, R.id.sun_line);
        assertTrue(line, line.substring(line.indexOf("Tide ") + 5).matches(expected));

        prefs.edit().putString("tide_api_key", "").commit();
        int keyless = widget(BREST, "tideSrc_#", "wt");
        assertFalse(prefs.contains("tapi_" + keyless + "_0"));
        assertTrue(text(keyless, R.id.sun_line).contains("   Tide "));
    }

    @Test
    public void unitsAndSwitchesComeFromTheWidgetSettings() {
        int id = widget(TALLINN, "tempU_#", "K", "windU_#", "bft", "presU_#", "inhg", "opacity_#", 100,
                "week_#", true, "clock12_#", true, "moonw_#", true);
        assertTrue(text(id, R.id.cur_temp), text(id, R.id.cur_temp).matches("\\d{3} K"));
        assertTrue(text(id, R.id.fc1_lo).endsWith(" K"));
        String detail = text(id, R.id.detail1);
        assertTrue(detail, detail.matches("Hum \\d+%   Wind \\d{1,2} Bft [NESW]{1,2}.*   \\d+[.,]\\d\\d inHg"));
        View root = widgets.getViewFor(id);
        assertEquals(0xFF000000, ((ColorDrawable) root.findViewById(R.id.root).getBackground()).getColor());
        assertTrue(text(id, R.id.date).matches(".+ · W\\d+"));
        assertEquals("h:mm a", ((TextClock) root.findViewById(R.id.clock)).getFormat24Hour().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fc4_moon).getVisibility());
    }

    @Test
    public void failedFetchKeepsTheCachedWeatherAndMarksItOld() {
        long old = System.currentTimeMillis() - 5 * 3600000L;
        int id = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        TestSupport.seedPlaces(id, "[" + TALLINN + "]");
        prefs.edit().putLong("lf_" + id + "_0", old).putString("tide_" + id + "_0", "High ▲ 10:00  1.0m  ·  in 2 h")
                .putString("cache_" + id + "_0", "{\"t\":-7,\"f\":-9,\"h\":80,\"p\":0,\"pp\":0,\"ws\":5,\"wd\":90,"
                        + "\"c\":3,\"day\":true,\"sr\":\"09:00\",\"ss\":\"15:30\",\"tu\":\"C\",\"wu\":\"km/h\","
                        + "\"pu\":\"mm\",\"uv\":0,\"pr\":1000,\"off\":7200,\"days\":[]}").commit();
        System.setProperty("celaje.api.base", "http://127.0.0.1:1");
        try {
            tap(id, R.id.refresh_group);
            settle(() -> !text(id, R.id.refresh_time).equals(app.getString(R.string.w_updating)));
        } finally {
            TestSupport.useServer();
        }
        assertEquals("-7°", text(id, R.id.cur_temp));
        assertEquals(DateFormat.format("HH:mm", old), text(id, R.id.refresh_time));
        assertEquals(0xFFFFB300, ((TextView) widgets.getViewFor(id).findViewById(R.id.refresh_time)).getCurrentTextColor());
        assertEquals(old, prefs.getLong("lf_" + id + "_0", 0));
        assertTrue(text(id, R.id.sun_line).endsWith("Tide High ▲ 10:00  1.0m  ·  in 2 h"));
        assertEquals("", text(id, R.id.fc0_day));
    }
}
