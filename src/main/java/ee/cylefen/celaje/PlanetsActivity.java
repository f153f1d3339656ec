/*
 * Shows the planets for the place selected for this widget id, with a compass that guides the
 * phone towards the brightest visible planet and a line about the next meteor shower. onCreate
 * finishes at once if no place is selected; otherwise it binds the views and listeners, looks up
 * the rotation-vector sensor and calls refreshContent. refreshContent computes sun, moon and
 * planet positions, fills the list, replaces `targets` and passes the visible bodies to the
 * compass and sky dome. onSensorChanged reads `targets`, `declination` and `northOffset` on every
 * reading, and it runs only between onResume's registration and onPause's unregistration.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.ActionClickListener;
import unnamed.EmptyList;
import unnamed.GeoPoint;
import unnamed.InsetsPaddingListener;
import unnamed.MeteorShower;
import unnamed.MeteorShowers;
import unnamed.PlanetPositions;
import unnamed.SkyTarget;
import unnamed.PlanetsClickListener;
import unnamed.SkyObject;
import unnamed.WeatherCalc;

/**
 * Planets screen: visible planets for the selected place, a compass aimer
 * towards the brightest one and the next meteor shower.
 */
public final class PlanetsActivity extends Activity implements SensorEventListener {
    /**
     * Read from the launching intent, falling back to INVALID_APPWIDGET_ID, and used as the key
     * for the selected and saved places.
     */
    public int appWidgetId;
    public double latitude;
    public double longitude;
    /** Magnetic declination at the place, in degrees. */
    public float declination;
    public TextView placeText;
    public LinearLayout listContainer;
    public TextView noteText;
    public PlanetCompassView compassView;
    public TextView guideText;
    public SensorManager sensorManager;
    /**
     * Null when the device has no rotation-vector sensor; onResume then never registers a
     * listener, so the heading and guide never update.
     */
    public Sensor rotationSensor;
    public int defaultTextColor;

    public TextView headingText;
    /**
     * Sensor heading in degrees, in [0, 360), before the north offset or declination is applied.
     */
    public double rawAzimuth;
    /**
     * When non-null, this is subtracted from the raw heading in place of adding the declination;
     * null means the declination is used.
     */
    public Double northOffset;
    /**
     * When false, the heading line shows only the accuracy label.
     */
    public boolean headingEnabled;

    /**
     * Replaced as a whole by refreshContent and scanned on each sensor event; starting empty means
     * an early reading finds no target and returns.
     */
    public List<SkyTarget> targets = EmptyList.INSTANCE;

    /** Sensor accuracy (SENSOR_STATUS_*); -1 until the first report. */
    public int accuracy = -1;

    /** Rebuilds the planet list, compass targets, sky dome and meteor line for the selected place. */
    public final void refreshContent() {
        GeoPoint place = WeatherCalc.getSelectedLocation(this, appWidgetId);
        // The place can be gone by the time of a refresh, so this check repeats the one in
        // onCreate.
        if (place == null) { finish(); return; }
        latitude = place.latitude;
        longitude = place.longitude;

        int placeCount = WeatherCalc.loadLocations(this, appWidgetId).size();
        // The "›" suffix appears only when more than one place is saved.
        placeText.setText(placeCount > 1 ? place.name + "  ›" : place.name);

        long now = System.currentTimeMillis();
        // Taken at sea level for the current time; onSensorChanged adds it to the magnetic
        // heading.
        declination = new GeomagneticField(
            (float) latitude, (float) longitude, 0f, now).getDeclination();

        List<SkyObject> planets = PlanetPositions.computePlanets(latitude, longitude, now);
        // Index 1 of solarPosition is the altitude (index 0 is the azimuth, as used for the sun
        // target below); daylight only chooses the note text.
        boolean daylight = WeatherCalc.solarPosition(latitude, longitude, now)[1] > -6; // civil twilight

        listContainer.removeAllViews();
        for (SkyObject p : planets) {
            boolean up = p.altitude > 0;
            // Dividing by 22.5 and rounding gives 0–16, and % 16 folds 16 back to 0, e.g. 355° →
            // 15.8 → 16 → 0, the same point as 0°.
            String azText = PlanetPositions.cardinals[(int) Math.round(PlanetPositions.normalizeDeg(p.azimuth) / 22.5) % 16]
                + " " + WeatherCalc.roundToInt(p.azimuth) + "°";
            String altText = up ? getString(R.string.pl_up,
                WeatherCalc.roundToInt(p.altitude)) : getString(R.string.pl_below);
            // Explicit sign and one decimal, e.g. 0.5 → "+0.5", -2.34 → "-2.3".
            String magText = String.format("%+.1f", p.magnitude);
            TextView line = new TextView(this);
            String planetName = getString(p.nameRes);
            // 30° of ecliptic longitude per glyph; the second modulo maps negative values into
            // 0–11, e.g. -40 → (int)(-1.33) = -1 → -1 → 11.
            String zodiac = String.valueOf("\u2648\u2649\u264a\u264b\u264c\u264d\u264e\u264f\u2650\u2651\u2652\u2653".charAt(
                ((int) (p.eclipticLon / 30) % 12 + 12) % 12));
            String mag = getString(R.string.pl_mag, magText);
            line.setText(new StringBuilder(planetName).append(" ").append(zodiac).append("   ").append(azText).append(" · ").append(altText).append(" · ").append(mag).toString());
            line.setTextSize(15);
            // 6 dp converted to pixels.
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            line.setPadding(0, pad, 0, pad);
            // Below-horizon rows keep the RGB of the theme text color and take 0x66 as their
            // alpha.
            line.setTextColor(up ? planetColor(p.nameRes)
                // theme-aware 40%: muted, both light and dark
                : defaultTextColor & 0x00FFFFFF | 0x66000000);
            listContainer.addView(line);
        }

        // Sun, moon and planets go to the compass and the dome only when above the horizon.
        double[] sun = WeatherCalc.solarPosition(latitude, longitude, now);
        double[] moon = WeatherCalc.moonAzimuthAltitude(latitude, longitude, now);
        // Both lists get identical entries: `tgts` goes to the compass and to `targets`, `dots`
        // goes to the sky dome.
        java.util.ArrayList<SkyTarget> tgts = new java.util.ArrayList<>();
        java.util.ArrayList<SkyTarget> dots = new java.util.ArrayList<>();
        // -26.7 and -12.7 are the sun's and moon's magnitudes; being at or below -10, they are
        // drawn but never chosen as the aim target.
        if (sun[1] > 0) { tgts.add(new SkyTarget(sun[0], sun[1], -26.7, 0xFFFFB300, getString(R.string.w_sun))); dots.add(new SkyTarget(sun[0], sun[1], -26.7, 0xFFFFB300, getString(R.string.w_sun))); }
        if (moon[1] > 0) { tgts.add(new SkyTarget(moon[0], moon[1], -12.7, 0xFFECEFF1, getString(R.string.w_moon))); dots.add(new SkyTarget(moon[0], moon[1], -12.7, 0xFFECEFF1, getString(R.string.w_moon))); }
        for (SkyObject p : planets) {
            if (p.altitude > 0) { String nm = getString(p.nameRes); tgts.add(new SkyTarget(p.azimuth, p.altitude, p.magnitude, planetColor(p.nameRes), nm)); dots.add(new SkyTarget(p.azimuth, p.altitude, p.magnitude, planetColor(p.nameRes), getString(p.nameRes))); }
        }
        targets = tgts;
        compassView.setTargets(tgts);
        skyDomeView.setDots(dots);

        // An empty list (no sun, moon or planet up) gives the none-up note; otherwise the hint
        // appears at night and the daylight note by day.
        noteText.setText(targets.isEmpty() ? getString(R.string.pl_none_up)
            : (!daylight ? getString(R.string.pl_hint) : getString(R.string.pl_daylight)));

        // Showers inside their active window come first, otherwise the nearest coming peak.
        MeteorShower meteor = MeteorShowers.SHOWERS.get(0); int minD = Integer.MAX_VALUE;
        // The loop starts from the first shower, and a later one replaces it only on a strictly
        // smaller score, so on a tie the earlier one in the list is kept.
        java.time.LocalDate today = java.time.LocalDate.now();
        for (MeteorShower s : MeteorShowers.SHOWERS) {
            // Peaks that ended more than windowDays ago move to next year, so d is negative only
            // inside the active window.
            java.time.LocalDate peak = java.time.LocalDate.of(today.getYear(), s.month, s.day);
            if (peak.isBefore(today.minusDays(s.windowDays))) peak = peak.plusYears(1);
            int d = (int) (peak.toEpochDay() - today.toEpochDay());
            // Subtracting 1000 makes any active shower outrank every upcoming one, e.g. window 3
            // with the peak 2 days ago: d = -2 → -1002, which beats a peak in 10 days (score 10).
            int dist = Math.abs(d) <= s.windowDays ? d - 1000 : d;
            if (dist < minD) { minD = dist; meteor = s; }
        }
        MeteorShower m = meteor;
        // Recomputes the chosen shower's day count with the same next-year rule as the loop.
        int daysAway = (int) ((java.time.LocalDate.of(today.getYear(), m.month, m.day)
            .isBefore(today.minusDays(m.windowDays))
            ? java.time.LocalDate.of(today.getYear(), m.month, m.day).plusYears(1)
            : java.time.LocalDate.of(today.getYear(), m.month, m.day)).toEpochDay()
            - today.toEpochDay());
        // Inside the window (before or after the peak) the "tonight" text is used; otherwise the
        // number of days to the peak.
        String when = Math.abs(daysAway) <= m.windowDays ? getString(R.string.meteor_tonight)
            : getString(R.string.meteor_upcoming, daysAway);
        String nm = getString(m.nameRes);
        ((TextView) this.findViewById(R.id.planets_meteor)).setText(
            getString(R.string.meteor_fmt, nm, when, m.rate, m.radiant));
    }

    @Override
    public final void onAccuracyChanged(Sensor s, int accuracy) {
        // The label and color refresh as soon as the accuracy changes, without waiting for a
        // reading.
        this.accuracy = accuracy;
        updateHeadingText();
    }

    /**
     * Heading line: the accuracy label in its color, led by the bearing and
     * compass point while the heading is switched on.
     */
    public final void updateHeadingText() {
        // Null before onCreate has bound the views.
        if (headingText == null) return;
        int color = defaultTextColor;
        String accuracyLabel = "";
        // -1 and any other value fall to the default branch: default color and an empty label.
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH: color = 0xFF66BB6A; accuracyLabel = getString(R.string.pl_acc_high); break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM: color = 0xFFFFB300; accuracyLabel = getString(R.string.pl_acc_med); break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW: color = 0xFFFF5252; accuracyLabel = getString(R.string.pl_acc_low); break;
            default: break;
        }
        headingText.setTextColor(color);
        // Before the first reading, smoothedAzimuth is NaN, so only the label shows.
        headingText.setText(!headingEnabled || Double.isNaN(smoothedAzimuth) ? accuracyLabel
            : "→ " + (int) Math.round(smoothedAzimuth) + "° "
                + PlanetPositions.cardinals[(int) Math.round(PlanetPositions.normalizeDeg(smoothedAzimuth) / 22.5) % 16]
                + "  ·  " + accuracyLabel);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        appWidgetId = getIntent().getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID);

        // Checked before setContentView, so an activity without a place never inflates its layout.
        if (WeatherCalc.getSelectedLocation(this, appWidgetId) == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_planets);
        android.util.TypedValue primary = new android.util.TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, primary, true);
        // Theme primary text color, used for the view tints, muted rows and the fallback planet
        // color.
        defaultTextColor = getColor(primary.resourceId);
        findViewById(R.id.planets_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(7));

        placeText = findViewById(R.id.planets_place);
        listContainer = findViewById(R.id.planets_list);
        noteText = findViewById(R.id.planets_note);
        compassView = findViewById(R.id.planets_compass);
        compassView.setTint(defaultTextColor);
        (skyDomeView = findViewById(R.id.planets_dome)).setTint(defaultTextColor);
        guideText = findViewById(R.id.planets_guide);
        headingText = findViewById(R.id.planets_heading);

        headingText.setAlpha(1.00f);

        // The number picks the action inside the shared listener class.
        placeText.setOnClickListener(new PlanetsClickListener(this, 0));
        // The calibration toggle gets both the set-north and auto views along with action 1.
        TextView setNorth = findViewById(R.id.planets_set_north);
        TextView calAuto = findViewById(R.id.planets_cal_auto);
        ((TextView) findViewById(R.id.planets_cal_toggle)).setOnClickListener(
            new ActionClickListener(this, setNorth, calAuto, 1));
        setNorth.setOnClickListener(new PlanetsClickListener(this, 1));
        calAuto.setOnClickListener(new PlanetsClickListener(this, 2));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(
            Sensor.TYPE_ROTATION_VECTOR);
        // Without the sensor the guide shows this message for good, because onSensorChanged, which
        // rewrites it, never runs.
        if (rotationSensor == null) {
            guideText.setText(getString(R.string.pl_no_sensor));
        }
        // Runs after every view is bound, since it writes to the list, compass, dome and note.
        refreshContent();
    }

    @Override public final void onResume() {
        super.onResume();
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor,
                SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override public final void onPause() {
        super.onPause();
        // Removes this listener from every sensor, so no readings arrive while paused.
        sensorManager.unregisterListener(this);
    }

    /**
     * Scratch arrays refilled on every sensor event rather than allocated per reading.
     */
    public final float[] rotation = new float[9];
    public final float[] remapped = new float[9];
    public final float[] orientation = new float[3];

    /** Low-pass filtered heading and pitch; NaN until the first reading. */
    public double smoothedAzimuth = Double.NaN;
    public double smoothedPitch = Double.NaN;

    @Override public final void onSensorChanged(SensorEvent event) {
        int acc = event.accuracy;
        // Only values from UNRELIABLE through HIGH are kept; anything else leaves the previous
        // accuracy.
        if (acc >= SensorManager.SENSOR_STATUS_UNRELIABLE
                && acc <= SensorManager.SENSOR_STATUS_ACCURACY_HIGH) accuracy = acc;
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // Remap for a phone held upright, pointing along its back.
        SensorManager.remapCoordinateSystem(rotation,
            SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
        // orientation gets azimuth, pitch and roll in radians.
        SensorManager.getOrientation(remapped, orientation);

        // Maps -180..180 to 0..360, e.g. -90° → 270°.
        rawAzimuth = (Math.toDegrees(orientation[0]) + 360) % 360;
        // The double modulo keeps any offset result in [0, 360), e.g. raw 10°, offset 30° → -20 →
        // 340°.
        double azimuth = northOffset != null
            // A set calibration replaces the declination.
            ? ((rawAzimuth - northOffset) % 360 + 360) % 360
            // Declination makes the heading true, not magnetic.
            : (rawAzimuth + declination + 360) % 360;
        // Negated so it has the same sign convention as target altitudes in the comparison below.
        double altitude = -Math.toDegrees(orientation[1]);

        // Smooth along the shortest arc: 359°→1° is a small step, not a swing through 180°.
        if (!Double.isNaN(smoothedAzimuth)) {
            // Signed difference in [-180, 180): smoothed 359°, new 1° → (1 - 359 + 540) % 360 -
            // 180 = 2, so the result is 359.4°.
            double diff = (azimuth - smoothedAzimuth + 540) % 360 - 180;
            azimuth = (smoothedAzimuth + 0.2 * diff + 360) % 360;
        }
        smoothedAzimuth = azimuth;
        // Same 0.2 factor for pitch, with no wraparound needed.
        smoothedPitch = Double.isNaN(smoothedPitch)
            ? altitude : smoothedPitch + 0.2 * (altitude - smoothedPitch);

        // Fields are set directly; invalidate makes the compass redraw with them.
        compassView.bearing = smoothedAzimuth;
        compassView.altitude = smoothedPitch;
        compassView.invalidate();
        updateHeadingText();

        // Aim at the brightest target; the sun and moon (magnitude -10 and below) are skipped.
        SkyTarget best = null;
        // Lower magnitude means brighter, so t replaces best when best's magnitude is larger; on
        // equal magnitudes the first stays.
        for (SkyTarget t : targets)
            if (t.magnitude > -10 && (best == null || Double.compare(best.magnitude, t.magnitude) > 0))
                best = t;
        SkyTarget target = best;
        // With no planet up, the guide keeps its previous text.
        if (target == null) return;
        // Shortest signed turn; positive means turn right, e.g. target 10°, heading 350° → 20 → "→
        // 20°".
        double dAz = (target.azimuth - smoothedAzimuth + 540) % 360 - 180;
        // Positive means the target is higher, shown as "↑".
        double dAlt = target.altitude - smoothedPitch;
        // Within four degrees counts as on target.
        final double onTargetDeg = 4;
        String turnText = Math.abs(dAz) < onTargetDeg ? "•"
            : (dAz > 0 ? "→ " + WeatherCalc.roundToInt(Math.abs(dAz)) + "°"
                       : "← " + WeatherCalc.roundToInt(Math.abs(dAz)) + "°");
        String levelText = Math.abs(dAlt) < onTargetDeg ? "•"
            : (dAlt > 0 ? "↑ " + WeatherCalc.roundToInt(Math.abs(dAlt)) + "°"
                        : "↓ " + WeatherCalc.roundToInt(Math.abs(dAlt)) + "°");
        // The on-target message needs both errors under four degrees; otherwise both arrows are
        // shown.
        guideText.setText(Math.abs(dAz) < onTargetDeg && Math.abs(dAlt) < onTargetDeg
            ? getString(R.string.pl_on_target, target.name) : target.name + ":   " + turnText + "   " + levelText);
    }

    /**
     * Assigned in onCreate together with setting its tint.
     */
    public SkyDomeView skyDomeView;

    /** Per-planet color, shared by the compass dot and the text row. */
    public final int planetColor(int nameRes) {
        if (nameRes == R.string.pl_mercury) return 0xFFB0BEC5;
        if (nameRes == R.string.pl_venus) return 0xFFFFF3C4;
        if (nameRes == R.string.pl_mars) return 0xFFFF7043;
        if (nameRes == R.string.pl_jupiter) return 0xFFD7B899;
        if (nameRes == R.string.pl_saturn) return 0xFFF0D060;
        // Any other name resource gets the theme text color.
        return defaultTextColor;
    }

}
