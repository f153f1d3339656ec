package ee.cylefen.celaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SkyMarker;

/** The Sky hub and two of its screens: the star chart and the almanac. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SkyTest {
    /**
     * Brest is place 0, near UTC by longitude. Tallinn is place 1, about UTC+2.
     */
    private static final String TWO_PLACES = "[{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49},"
            + "{\"n\":\"Tallinn\",\"lat\":59.44,\"lon\":24.75}]";

    private final Context app = RuntimeEnvironment.getApplication();
    private int id;

    /** Puts a weather widget on the home screen and gives it these places. */
    private void placeWidget(String places) {
        TestSupport.useServer();
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.weather_widget);
        TestSupport.seedPlaces(id, places);
    }

    private SkyActivity hub() {
        return Robolectric.buildActivity(SkyActivity.class,
                new Intent(app, SkyActivity.class).putExtra("appWidgetId", id)).setup().get();
    }

    /** Clicks a hub button and starts the screen it asks for. */
    private <T extends Activity> T fromHub(int button, Class<T> screen) {
        SkyActivity hub = hub();
        hub.findViewById(button).performClick();
        // The screen is built from the intent the hub actually sent, so the extras it carries are
        // tested too.
        return Robolectric.buildActivity(screen, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** The hub's three entries open the star chart, the planets and the almanac for the same widget. */
    @Test
    public void hubOpensTheSkyScreens() {
        placeWidget(TWO_PLACES);
        SkyActivity hub = hub();
        int[] buttons = {R.id.sky_stars, R.id.sky_planets, R.id.sky_almanac};
        Class<?>[] screens = {StarsActivity.class, PlanetsActivity.class, AstroActivity.class};
        for (int i = 0; i < 3; i++) {
            hub.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen gets the same widget id under the standard extra, whose key is
            // "appWidgetId".
            assertEquals(id, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    /** The hub opens the chart of the sky now: stars, constellation lines, Sun and Moon; the label cycles places. */
    @Test
    public void starChartOfTheSkyNow() throws Exception {
        placeWidget(TWO_PLACES);
        StarsActivity stars = fromHub(R.id.sky_stars, StarsActivity.class);

        assertEquals("Brest  ›", stars.placeLabel.getText().toString());
        assertEquals(app.getString(R.string.stars_note), stars.noteView.getText().toString());
        // Every catalogue star and line of res/raw/sky reaches the view.
        List<Double> declinations = new ArrayList<>();
        int lineLines = 0;
        // "S " lines are stars, with declination in the second comma field. "L " lines are
        // constellation lines.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.sky)))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("S ")) {
                    declinations.add(Double.parseDouble(line.split(",")[1]));
                } else if (line.startsWith("L ")) {
                    lineLines++;
                }
            }
        }
        StarsView view = stars.starsView;
        // The view holds three numbers per star. Index 3i is azimuth and 3i+1 altitude, as the
        // Polaris checks use them.
        assertEquals(3 * declinations.size(), view.stars.length);
        assertEquals(lineLines, view.lines.size());
        // The markers are the Sun, then the Moon, then only planets above the horizon.
        assertEquals("Sun", view.markers.get(0).label);
        assertEquals("Moon", view.markers.get(1).label);
        for (SkyMarker planet : view.markers.subList(2, view.markers.size())) {
            assertTrue(planet.label, planet.altitude > 0);
        }
        // Polaris stands due north at the height of the latitude, and its dot is drawn there.
        int polaris = 0;
        // Polaris is taken as the first catalogue star at declination 89° or more.
        while (declinations.get(polaris) < 89) {
            polaris++;
        }
        // The pole's altitude equals the latitude; one degree covers Polaris's offset from the
        // pole.
        assertEquals(48.39, view.stars[3 * polaris + 1], 1.0);
        // A cosine above 0.999 keeps the azimuth within about 2.6° of north.
        assertTrue(Math.cos(Math.toRadians(view.stars[3 * polaris])) > 0.999);
        Bitmap bitmap = draw(view);
        // This must match the chart's geometry: half the shorter side less a 16 dp margin.
        float r = Math.min(view.getWidth(), view.getHeight()) / 2f - 16 * view.density;
        // Polaris circles the pole, so its azimuth strays a degree or so from north over the night.
        double azimuth = Math.toRadians(view.stars[3 * polaris]);
        float k = (float) (1 - view.stars[3 * polaris + 1] / 90) * r;
        float x = view.getWidth() / 2f + k * (float) Math.sin(azimuth);
        float y = view.getHeight() / 2f - k * (float) Math.cos(azimuth);
        // Alpha above 200 means the star is drawn nearly opaque, not merely tinted.
        assertTrue(Color.alpha(bitmap.getPixel(Math.round(x), Math.round(y))) > 200);

        // The place label moves to the next place and back; the chart follows.
        stars.placeLabel.performClick();
        assertEquals("Tallinn  ›", stars.placeLabel.getText().toString());
        assertEquals(59.44, view.stars[3 * polaris + 1], 1.0);
        stars.placeLabel.performClick();
        assertEquals("Brest  ›", stars.placeLabel.getText().toString());
        // Two taps through two places wrap the index back to 0.
        assertEquals(0, app.getSharedPreferences("ilm", Context.MODE_PRIVATE).getInt("active_" + id, -1));
    }

    /** Sky screens need a place: without one they close; with one place the star label does not cycle. */
    @Test
    public void screensNeedAPlace() {
        // An empty place list makes all three screens finish at once.
        placeWidget("[]");
        Intent intent = new Intent().putExtra("appWidgetId", id);
        assertTrue(Robolectric.buildActivity(StarsActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PlanetsActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AstroActivity.class, intent).setup().get().isFinishing());

        TestSupport.seedPlaces(id, "[{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49}]");
        StarsActivity stars = Robolectric.buildActivity(StarsActivity.class, intent).setup().get();
        assertFalse(stars.isFinishing());
        stars.placeLabel.performClick();
        assertEquals("Brest", stars.placeLabel.getText().toString());
    }

    /** The almanac shows a day's tide, sun and moon; buttons, the date picker and a swipe change the day. */
    @Test
    public void almanacPagesThroughDays() {
        placeWidget(TWO_PLACES);
        AstroActivity astro = fromHub(R.id.sky_almanac, AstroActivity.class);
        AstroView view = astro.findViewById(R.id.astro_view);
        TextView date = astro.findViewById(R.id.astro_date);
        // Brest's clock is estimated from its longitude: UTC.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertEquals("Brest", ((TextView) astro.findViewById(R.id.astro_place)).getText().toString());
        assertEquals(ZoneOffset.UTC, view.zone);
        assertEquals(label(today), date.getText().toString());

        // The tide constituents arrive from the loader thread and the tide curve is drawn.
        TestSupport.until(() -> view.tides != null);
        assertTrue(view.tides.containsKey("M2"));
        // Cyan appears only with tides, as the inland case shows. Amber is drawn either way.
        assertTrue(hasColour(draw(view), 0xFF00BCD4));
        assertTrue(hasColour(draw(view), 0xFFFFB300));

        astro.findViewById(R.id.astro_prev).performClick();
        assertEquals(label(today.minusDays(1)), date.getText().toString());
        astro.findViewById(R.id.astro_next).performClick();
        astro.findViewById(R.id.astro_next).performClick();
        assertEquals(label(today.plusDays(1)), date.getText().toString());
        astro.findViewById(R.id.astro_today).performClick();
        assertEquals(label(today), date.getText().toString());

        // The date picker opens on the day shown and moves to the day picked.
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based.
        assertEquals(today.getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
        assertEquals(today.getMonthValue() - 1, picker.getDatePicker().getMonth());
        LocalDate picked = today.plusDays(40);
        picker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's callback is posted, so the main looper must run before checking.
        ShadowLooper.idleMainLooper();
        assertEquals(label(picked), date.getText().toString());
        // localMidMillis is the start of the shown day in the view's zone.
        assertEquals(picked.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), view.localMidMillis);

        // A swipe to the left shows the next day, one to the right the day before.
        swipe(view, -1);
        assertEquals(label(picked.plusDays(1)), date.getText().toString());
        swipe(view, 1);
        swipe(view, 1);
        assertEquals(label(picked.minusDays(1)), date.getText().toString());
    }

    /** Paging stops a year either way; the time zone and clock follow the widget's settings; inland has no tide. */
    @Test
    public void almanacLimitsAndSettings() throws Exception {
        placeWidget(TWO_PLACES);
        AstroActivity astro = fromHub(R.id.sky_almanac, AstroActivity.class);
        TextView date = astro.findViewById(R.id.astro_date);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // 370 clicks overshoot the limit; paging must stop at today + 365.
        for (int i = 0; i < 370; i++) {
            astro.findViewById(R.id.astro_next).performClick();
        }
        assertEquals(label(today.plusDays(365)), date.getText().toString());
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A day three years back must be clamped to today − 365.
        picker.updateDate(today.getYear() - 3, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(label(today.minusDays(365)), date.getText().toString());

        // Tallinn without a forecast: UTC+2 from its longitude; with a cached forecast, its offset.
        app.getSharedPreferences("ilm", Context.MODE_PRIVATE).edit().putInt("active_" + id, 1).putBoolean("clock12_" + id, true).commit();
        AstroView tallinn = open().findViewById(R.id.astro_view);
        assertEquals(ZoneOffset.ofHours(2), tallinn.zone);
        assertTrue(tallinn.use12Hour);
        // This is the cached forecast of place 1. Its "off" is in seconds: −36000 s = −10 h, and
        // it overrides the longitude estimate.
        app.getSharedPreferences("ilm", Context.MODE_PRIVATE).edit().putString("cache_" + id + "_1", "{\"t\":1,\"f\":1,\"h\":80,\"ws\":3,"
                + "\"wd\":90,\"c\":3,\"sr\":\"09:14\",\"ss\":\"15:19\",\"tu\":\"C\",\"wu\":\"kmh\",\"off\":-36000,\"days\":[]}")
                .commit();
        assertEquals(ZoneOffset.ofHours(-10), ((AstroView) open().findViewById(R.id.astro_view)).zone);

        // Far from any sea the tide panel stays empty.
        TestSupport.seedPlaces(id, "[{\"n\":\"Urumqi\",\"lat\":43.83,\"lon\":87.62}]");
        app.getSharedPreferences("ilm", Context.MODE_PRIVATE).edit().putInt("active_" + id, 0).commit();
        AstroView inland = open().findViewById(R.id.astro_view);
        // Nothing signals a result of no tides, so the test waits a fixed time.
        Thread.sleep(1000); // time for the loader thread to answer
        ShadowLooper.idleMainLooper();
        assertNull(inland.tides);
        assertFalse(hasColour(draw(inland), 0xFF00BCD4));
        assertTrue(hasColour(draw(inland), 0xFFFFB300));
    }

    /** Where the sun sets just after midnight and soon rises again, both sunlit stretches count. */
    @Test
    public void almanacSunlightWhenTheSunDipsAfterMidnight() {
        placeWidget("[{\"n\":\"Tromsø\",\"lat\":69.65,\"lon\":18.96}]");
        AstroView view = open().findViewById(R.id.astro_view);
        // On 22 July at UTC+2 the sun is down only from about 00:30 to 01:45.
        int minutes = view.sunlightMinutes(LocalDate.of(2025, 7, 22).atStartOfDay(ZoneOffset.ofHours(2)).toInstant().toEpochMilli());
        assertTrue(String.valueOf(minutes), minutes > 22 * 60 && minutes < 24 * 60);
    }

    private AstroActivity open() {
        return Robolectric.buildActivity(AstroActivity.class, new Intent().putExtra("appWidgetId", id)).setup().get();
    }

    private static String label(LocalDate day) {
        // The same pattern and default locale as the date label, plus "  ▾".
        return day.format(DateTimeFormatter.ofPattern("EEE, d MMMM yyyy", Locale.getDefault())) + "  ▾";
    }

    /** A quick horizontal finger stroke across the view: DIRECTION -1 leftwards, 1 rightwards. */
    private static void swipe(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four 60 px moves 10 ms apart, then a release 250 px away at 50 ms: about 5000 px/s.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + direction * 60 * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + direction * 250, y, 0));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean hasColour(Bitmap bitmap, int colour) {
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // Only an exact ARGB match counts, so anti-aliased edge pixels are ignored.
                if (bitmap.getPixel(i, j) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
