package ee.cylefen.celaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.MeteorShower;
import unnamed.MeteorShowers;
import unnamed.SkyTarget;

/** Planets screen: the planet list, the sky dome, the compass aimer and the meteor line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PlanetsTest {
    /**
     * The sixteen compass points, clockwise from north, 22.5° apart.
     */
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
        "WSW", "W", "WNW", "NW", "NNW"};
    /**
     * A row is: name, a symbol, three spaces, compass point, azimuth, then either "N° up" or
     * "below the horizon", then a signed magnitude with one decimal. Group 4 is null for a planet
     * below the horizon.
     */
    private static final Pattern ROW = Pattern.compile(
            "(\\w+) \\S+   ([NESW]+) (\\d+)° · (?:(\\d+)° up|below the horizon) · mag [+-]\\d\\.\\d");

    private final Context app = RuntimeEnvironment.getApplication();

    /** Longitude on the equator where the Sun stands near the zenith now (within the equation of time). */
    private static double noonLongitude() {
        // These are hours since midnight UTC. At 09:00 UTC, (12 − 9) · 15 = 45°, where local solar
        // time is noon.
        double hours = System.currentTimeMillis() % 86400000L / 3600000.0;
        return (12 - hours) * 15;
    }

    /**
     * Set by placeWidget. The screen receives it as an extra, and preference keys carry it as a
     * suffix.
     */
    private int id;

    /** Puts a weather widget on the home screen and gives it these places. */
    private void placeWidget(String places) {
        TestSupport.useServer();
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.weather_widget);
        TestSupport.seedPlaces(id, places);
    }

    private ActivityController<PlanetsActivity> open() {
        return Robolectric.buildActivity(PlanetsActivity.class,
                new Intent(app, PlanetsActivity.class).putExtra("appWidgetId", id)).setup();
    }

    /** Shows the planets of the place, each row saying where it is, and the dots of those that are up. */
    @Test
    public void listsThePlanetsAndDrawsThoseUp() throws Exception {
        // The second place is 180° round the equator, so it has midnight.
        double lon = noonLongitude();
        placeWidget("[{\"n\":\"Noon\",\"lat\":0,\"lon\":" + lon + "},"
                + "{\"n\":\"Midnight\",\"lat\":0,\"lon\":" + (lon + 180) + "}]");
        PlanetsActivity screen = open().get();

        // With two places the label gets " ›", and a tap moves to the next place.
        assertEquals("Noon  ›", screen.placeText.getText().toString());
        // Robolectric has no rotation sensor unless one is added.
        assertEquals(app.getString(R.string.pl_no_sensor), screen.guideText.getText().toString());
        assertEquals(app.getString(R.string.pl_daylight), screen.noteText.getText().toString());
        List<String> up = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.listContainer.getChildCount(); i++) {
            TextView row = (TextView) screen.listContainer.getChildAt(i);
            Matcher m = ROW.matcher(row.getText());
            assertTrue(row.getText().toString(), m.matches());
            names.add(m.group(1));
            // The compass point is the one nearest the azimuth shown.
            assertEquals(POINTS[(int) Math.round(Integer.parseInt(m.group(3)) / 22.5) % 16], m.group(2));
            if (m.group(4) != null) {
                up.add(m.group(1));
                // Only the alpha byte is checked: opaque for planets up, 0x66 for those below the
                // horizon.
                assertEquals(0xFF000000, row.getCurrentTextColor() & 0xFF000000);
            } else {
                assertEquals(0x66000000, row.getCurrentTextColor() & 0xFF000000);
            }
        }
        assertEquals(5, names.size());
        assertTrue(names.containsAll(List.of("Mercury", "Venus", "Mars", "Jupiter", "Saturn")));
        // Mercury never strays far from the Sun, so at noon it is up.
        assertTrue(up.contains("Mercury"));

        // The dome and the compass get the Sun and the planets that are up; the Sun near the zenith.
        List<String> dots = new ArrayList<>();
        for (SkyTarget t : screen.skyDomeView.dots) {
            dots.add(t.name);
        }
        // The dots are the Sun first, then the planets that are up, in list order. The Moon is
        // dropped because it may or may not be up.
        List<String> expected = new ArrayList<>(up);
        expected.add(0, "Sun");
        dots.remove("Moon");
        assertEquals(expected, dots);
        assertEquals(screen.skyDomeView.dots.size(), screen.compassView.targets.size());
        // Over the year the Sun's declination (up to about 23°) and the equation of time (a few
        // degrees) keep it above about 62° here, so 60 leaves room.
        assertTrue(screen.skyDomeView.dots.get(0).altitude > 60);
        SkyDomeView dome = screen.skyDomeView;
        Bitmap bitmap = draw(dome);
        // This must match the dome's own geometry: half the shorter side less an 18 dp margin.
        // Altitude 90 is the centre and 0 the rim, with azimuth clockwise from the top. At
        // altitude 45 a dot sits at half the radius.
        float r = Math.min(dome.getWidth(), dome.getHeight()) / 2f - 18 * dome.density;
        for (SkyTarget t : dome.dots) {
            double dist = (1 - t.altitude / 90) * r;
            int x = Math.round(dome.getWidth() / 2f + (float) (dist * Math.sin(Math.toRadians(t.azimuth))));
            int y = Math.round(dome.getHeight() / 2f - (float) (dist * Math.cos(Math.toRadians(t.azimuth))));
            assertTrue(t.name, Color.alpha(bitmap.getPixel(x, y)) > 0);
        }

        // The place label moves to the next place; at midnight the Sun is gone and Mercury is down.
        screen.placeText.performClick();
        assertEquals("Midnight  ›", screen.placeText.getText().toString());
        // The active place index is stored as "active_<id>" in the "ilm" preferences; 1 is the
        // second place.
        assertEquals(1, app.getSharedPreferences("ilm", Context.MODE_PRIVATE).getInt("active_" + id, -1));
        assertFalse(screen.skyDomeView.dots.stream().anyMatch(t -> t.name.equals("Sun") || t.name.equals("Mercury")));
        // At midnight whether any planet is up depends on the date, so either note is accepted.
        assertEquals(app.getString(screen.targets.isEmpty() ? R.string.pl_none_up : R.string.pl_hint),
                screen.noteText.getText().toString());
    }

    /** The meteor line names the shower active now, or else the next one to peak. */
    @Test
    public void meteorLineNamesTheShowerNowOrNext() {
        placeWidget("[{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49}]");
        PlanetsActivity screen = open().get();

        // This repeats the screen's choice. Each shower's peak is checked in last, this and next
        // year, so windows across New Year count. The first shower within windowDays of its peak
        // wins; otherwise it is the soonest future peak.
        LocalDate today = LocalDate.now();
        MeteorShower active = null;
        MeteorShower next = null;
        long nextDays = Long.MAX_VALUE;
        for (MeteorShower s : MeteorShowers.SHOWERS) {
            for (int year = today.getYear() - 1; year <= today.getYear() + 1; year++) {
                long d = LocalDate.of(year, s.month, s.day).toEpochDay() - today.toEpochDay();
                if (Math.abs(d) <= s.windowDays && active == null) {
                    active = s;
                } else if (d > 0 && d < nextDays) {
                    next = s;
                    nextDays = d;
                }
            }
        }
        MeteorShower s = active != null ? active : next;
        String when = active != null ? app.getString(R.string.meteor_tonight)
                : app.getString(R.string.meteor_upcoming, (int) nextDays);
        assertEquals(app.getString(R.string.meteor_fmt, app.getString(s.nameRes), when, s.rate, s.radiant),
                ((TextView) screen.findViewById(R.id.planets_meteor)).getText().toString());
    }

    /** With a rotation sensor the phone's pointing leads to the brightest planet; north can be set by hand. */
    @Test
    public void compassAimsAtTheBrightestPlanet() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowSensors.addSensor(rotation);
        double lon = noonLongitude();
        placeWidget("[{\"n\":\"Noon\",\"lat\":0,\"lon\":" + lon + "}]");
        ActivityController<PlanetsActivity> controller = open();
        PlanetsActivity screen = controller.get();
        // Once a rotation sensor exists the screen listens to it, and the "no sensor" guide goes
        // away.
        assertTrue(shadowSensors.hasListener(screen, rotation));
        assertEquals("", screen.guideText.getText().toString());

        // The target is the brightest planet up; the Sun is up too but never a target.
        SkyTarget target = null;
        for (SkyTarget t : screen.targets) {
            // The brightest planet has the lowest magnitude. The Sun and Moon are skipped.
            if (!t.name.equals("Sun") && !t.name.equals("Moon") && (target == null || t.magnitude < target.magnitude)) {
                target = t;
            }
        }
        assertNotNull(target);

        // Heading mode shows the heading and the two north buttons.
        TextView setNorth = screen.findViewById(R.id.planets_set_north);
        TextView auto = screen.findViewById(R.id.planets_cal_auto);
        assertEquals(View.GONE, setNorth.getVisibility());
        screen.findViewById(R.id.planets_cal_toggle).performClick();
        assertEquals(View.VISIBLE, setNorth.getVisibility());
        assertEquals(View.VISIBLE, auto.getVisibility());
        assertTrue(screen.compassView.showCardinals);

        // North set by hand where the phone points: the heading is then counted from there.
        point(shadowSensors, rotation, 100, 0);
        setNorth.performClick();
        assertEquals(app.getString(R.string.pl_north_set), ShadowToast.getTextOfLatestToast());
        point(shadowSensors, rotation, 190, 0);
        assertEquals("→ 90° E  ·  " + app.getString(R.string.pl_acc_high), screen.headingText.getText().toString());
        // Green marks high accuracy; the medium and unreliable colours are checked below.
        assertEquals(0xFF66BB6A, screen.headingText.getCurrentTextColor());
        // The target's azimuth is true, so the phone must point 100° further round the raw
        // compass.
        point(shadowSensors, rotation, 100 + target.azimuth, target.altitude);
        assertEquals(app.getString(R.string.pl_on_target, target.name), screen.guideText.getText().toString());
        point(shadowSensors, rotation, 100 + target.azimuth, target.altitude - 30);
        // When the phone points 30° below the target, the guide says to raise it by 30°.
        assertEquals(target.name + ":   •   ↑ 30°", screen.guideText.getText().toString());

        // Automatic north: the compass heading plus the magnetic declination at the place.
        auto.performClick();
        assertEquals(app.getString(R.string.pl_auto_set), ShadowToast.getTextOfLatestToast());
        point(shadowSensors, rotation, 190, 0);
        // This is the declination at latitude 0 and the place's longitude, now. The heading shown
        // is the raw 190° plus it, rounded.
        float declination = new GeomagneticField(0f, (float) lon, 0f, System.currentTimeMillis()).getDeclination();
        assertTrue(screen.headingText.getText().toString().startsWith("→ " + Math.round(190 + declination) + "°"));

        // Heading mode off hides the buttons and leaves only the accuracy.
        screen.findViewById(R.id.planets_cal_toggle).performClick();
        assertEquals(View.GONE, setNorth.getVisibility());
        assertEquals(app.getString(R.string.pl_acc_high), screen.headingText.getText().toString());

        // Pausing unregisters the listener.
        controller.pause();
        assertFalse(shadowSensors.hasListener(screen));
    }

    /** Accuracy reports colour the heading line; without a sensor nothing is registered or guided. */
    @Test
    public void accuracyAndMissingSensor() {
        placeWidget("[{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49}]");
        ActivityController<PlanetsActivity> controller = open();
        PlanetsActivity screen = controller.get();
        ShadowSensorManager shadowSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // No sensor was added in this test, so nothing may be registered.
        assertTrue(shadowSensors.getListeners().isEmpty());
        assertEquals(app.getString(R.string.pl_no_sensor), screen.guideText.getText().toString());
        // A single place: the label has no arrow and a tap changes nothing.
        screen.placeText.performClick();
        assertEquals("Brest", screen.placeText.getText().toString());

        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        screen.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals(app.getString(R.string.pl_acc_med), screen.headingText.getText().toString());
        // Amber for medium accuracy, red for unreliable.
        assertEquals(0xFFFFB300, screen.headingText.getCurrentTextColor());
        screen.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertEquals(app.getString(R.string.pl_acc_low), screen.headingText.getText().toString());
        assertEquals(0xFFFF5252, screen.headingText.getCurrentTextColor());
        controller.pause();
    }

    /**
     * Sends rotation readings of a phone held upright with its back towards azimuth AZ and altitude ALT,
     * often enough for the screen's smoothing to settle on them.
     */
    private static void point(ShadowSensorManager sensors, Sensor sensor, double az, double alt) {
        // Tilt the phone up about its x axis (90° + ALT from lying flat), then turn it about the vertical.
        double half = Math.toRadians(-az) / 2;
        double tilt = Math.toRadians(90 + alt) / 2;
        float[] q = {(float) (Math.cos(half) * Math.sin(tilt)), (float) (Math.sin(half) * Math.sin(tilt)),
            (float) (Math.sin(half) * Math.cos(tilt)), (float) (Math.cos(half) * Math.cos(tilt))};
        // Sixty equal readings with rising timestamps let the smoothing converge on them.
        for (int i = 0; i < 60; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(q)
                    .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(i).build());
        }
    }

    private static Bitmap draw(View view) {
        // ARGB_8888 keeps a per-pixel alpha. Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
