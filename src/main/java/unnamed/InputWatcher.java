package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import ee.cylefen.celaje.BoilActivity;
import ee.cylefen.celaje.ConvertActivity;

/**
 * Recomputes a tool screen after each edit. Kind 0 is the boiling point screen, kind 1 the unit
 * converter.
 */
public final class InputWatcher implements TextWatcher {
    public final Activity activity;
    public final int kind;

    public InputWatcher(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Only the final text matters, so this callback and onTextChanged do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Runs after every edit, including one that empties the field.
        switch (this.kind) {
            case 0:
                BoilActivity boil = (BoilActivity) this.activity;
                // Altitude in metres, parsed the same way as the converter input (comma or dot).
                Double altitude = NumericParser.toDoubleOrNull(DecimalNormalizer.toDotDecimal(boil.altInput.getText().toString()));
                if (altitude == null) {
                    // Empty or unparsable input shows a dash and clears the note, so no stale
                    // result stays on screen.
                    boil.outputView.setText("\u2014");
                    boil.noteView.setText("");
                    return;
                }
                // Standard-atmosphere pressure at that altitude, in hPa.
                double pressure = 1013.25 * Math.pow(1.0 - 2.25577E-5 * altitude, 5.25588);
                // Antoine equation for water (pressure in mmHg, 1 hPa = 0.750062 mmHg). Example:
                // 0 m gives 1013.25 hPa and 100.0 °C, 3000 m about 701 hPa and 90.0 °C.
                double boiling = 1730.63 / (8.07131 - Math.log10(pressure * 0.750062)) - 233.426;
                // String.format uses the default locale, so the decimal mark may be a comma.
                boil.outputView.setText(String.format("%.1f \u00b0C", boiling));
                boil.noteView.setText(String.format("%.0f hPa", pressure));
                return;
            default:
                ((ConvertActivity) this.activity).updateResults();
        }
    }
}
