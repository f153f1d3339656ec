/*
 * Handles clicks on AstroActivity's day navigation, with the constructor's action code choosing
 * the behaviour: 0 steps back a day, 1 steps forward, 2 resets to today, and any other value opens
 * a date picker set to the selected day. The first three change dayOffset and redraw directly; the
 * picker hands its result to AstroDateSetListener.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.view.View;

import ee.cylefen.celaje.AstroActivity;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

public final class AstroClickListener implements View.OnClickListener {
    public final int action;
    public final AstroActivity activity;

    public AstroClickListener(AstroActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AstroActivity target = activity;
        switch (action) {
            case 0:
                target.shiftDay(-1);
                return;
            case 1:
                target.shiftDay(1);
                return;
            case 2:
                target.dayOffset = 0;
                target.refreshView();
                return;
            default:
                // Adding the offset before the integer division by 86,400,000 ms and subtracting
                // it after truncates to local midnight instead of UTC midnight.
                long offsetMillis = (long) target.utcOffsetSeconds * 1000L;
                long nowMillis = System.currentTimeMillis();
                // Start of the current local day, shifted by the selected day offset
                Instant instant = Instant.ofEpochMilli((nowMillis + offsetMillis) / 0x5265C00L * 0x5265C00L - offsetMillis + (long) target.dayOffset * 0x5265C00L);
                ZoneOffset zone = target.zoneOffset;
                // A null zoneOffset ends the click with an exception before any dialog is shown.
                if (zone == null) {
                    WeatherCalc.throwUninitialized("zone");
                    throw null;
                }
                LocalDate localDate = instant.atZone(zone).toLocalDate();
                // DatePickerDialog takes a zero-based month, hence getMonthValue() - 1.
                new DatePickerDialog(target, new AstroDateSetListener(target), localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth()).show();
                return;
        }
    }
}
