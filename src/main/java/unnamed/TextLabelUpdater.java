/*
 * Writes an integer into a TextView in one of two formats. Mode 0 shows it as a percentage. Mode 1
 * shows it as a duration of at least 15 minutes through ConfigActivity.formatDuration.
 */
package unnamed;

import android.widget.TextView;

import ee.cylefen.celaje.ConfigActivity;

public final class TextLabelUpdater implements DaySwipeListener {
    public final int mode;
    public final TextView label;

    public TextLabelUpdater(TextView label, ConfigActivity activity) {
        mode = 1;
        this.label = label;
    }

    public TextLabelUpdater(TextView label) {
        this.mode = 0;
        this.label = label;
    }

    @Override
    public final Object invoke(Object value) {
        UnitValue result;
        switch (mode) {
            case 0:
                // The value must be an Integer, or the cast throws.
                int percent = (Integer) value;
                label.setText(percent + "%");
                result = UnitValue.INSTANCE;
                break;
            default:
                int minutes = (Integer) value;
                // Values below 15 are shown as 15, so 7 displays the same as 15.
                if (minutes < 15) {
                    minutes = 15;
                }

                label.setText(ConfigActivity.formatDuration(minutes));
                result = UnitValue.INSTANCE;
        }
        return result;
    }
}
