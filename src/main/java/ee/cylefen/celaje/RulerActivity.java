package ee.cylefen.celaje;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import unnamed.InsetsPaddingListener;
import unnamed.RulerButtonListener;
import unnamed.WeatherCalc;

/**
 * On-screen ruler in millimeters and fractions of an inch, with a
 * calibration factor kept in the preferences.
 */
public final class RulerActivity extends Activity {

    public RulerView rulerView;
    public TextView calLabel;
    public double calibration = 1.0;

    /** Stores the calibration, clamped to 0.5–2.0, and refreshes the display. */
    public final void saveCalibration() {
        getSharedPreferences("ilm", MODE_PRIVATE).edit()
            .putFloat("ruler_cal", WeatherCalc.coerceInFloat((float) calibration, 0.5f, 2.0f)).apply();
        updateDisplay();
    }

    /** Only state render — no persistence. Load doesn't rewrite the value it just read. */
    public final void updateDisplay() {
        // Calibration scales the drawn millimeters and inches. Example: 1.05 draws each unit 5%
        // longer and shows 105%.
        rulerView.setCal(calibration);
        calLabel.setText(String.format("%.0f%%", calibration * 100));
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        setContentView(R.layout.activity_ruler);
        android.util.TypedValue primary = new android.util.TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, primary, true);
        int tint = getColor(primary.resourceId);
        findViewById(R.id.ruler_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(9));
        (rulerView = findViewById(R.id.ruler_view)).setTint(tint);
        calLabel = findViewById(R.id.ruler_cal_label);
        // 1.0 = uncalibrated.
        calibration = getSharedPreferences("ilm", MODE_PRIVATE).getFloat("ruler_cal", 1f);
        updateDisplay();

        // The number picks the button's action inside the shared listener class.
        findViewById(R.id.ruler_minus).setOnClickListener(new RulerButtonListener(this, 0));
        findViewById(R.id.ruler_plus).setOnClickListener(new RulerButtonListener(this, 1));
        findViewById(R.id.ruler_reset).setOnClickListener(new RulerButtonListener(this, 2));
    }
}
