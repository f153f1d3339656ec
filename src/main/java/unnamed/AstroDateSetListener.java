/*
 * Turns a date chosen in the picker into the activity's dayOffset, the day count from today in the
 * activity's UTC offset, clamped to plus or minus 365, then redraws.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import ee.cylefen.celaje.AstroActivity;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

public final class AstroDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AstroActivity activity;

    public AstroDateSetListener(AstroActivity astroActivity) {
        this.activity = astroActivity;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        LocalDate pick = LocalDate.of(year, month + 1, dayOfMonth);
        long nowMillis = System.currentTimeMillis();
        AstroActivity astroActivity = this.activity;
        // Now is shifted by the UTC offset, truncated to a whole day and read as UTC, which yields
        // the local date; picker months are zero-based, hence month + 1.
        LocalDate today = Instant.ofEpochMilli(((long) astroActivity.utcOffsetSeconds * 1000L + nowMillis) / 0x5265C00L * 0x5265C00L).atZone(ZoneOffset.UTC).toLocalDate();
        astroActivity.dayOffset = WeatherCalc.coerceInInt((int) (pick.toEpochDay() - today.toEpochDay()), -365, 365);
        astroActivity.refreshView();
    }
}
