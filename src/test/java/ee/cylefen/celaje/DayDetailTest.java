/*
 * Robolectric tests for the one-day screen, run against the server that TestSupport.useServer sets
 * up before each test. Each test seeds a place list under a widget id, opens DayDetailActivity
 * with that id and a day offset, and waits for the title before reading the R.id.hours container.
 * For a coastal place that container holds the chart image, then the tide line, then one row per
 * hour. An inland place has only the hour rows, and a failed fetch leaves the container empty.
 */
package ee.cylefen.celaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** One day in detail (DayDetailActivity + DayChartRenderer) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class DayDetailTest {
    /**
     * Widget id that the seeded places and the intents share, so the activity finds the places
     * stored for it.
     */
    static final int ID = 42;
    /**
     * One-place JSON lists: Brest gets a tide chart and tide times, Berlin gets neither, as the
     * tests check.
     */
    static final String BREST = "[{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49}]";
    static final String BERLIN = "[{\"n\":\"Berlin\",\"lat\":52.52,\"lon\":13.41}]";

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /** Opens the day screen and waits until DayDetailUpdate has set the title. */
    static DayDetailActivity open(Intent intent) {
        DayDetailActivity activity = Robolectric.buildActivity(DayDetailActivity.class, intent).setup().get();
        // The failed-fetch test also opens through here, so the title is expected to appear even
        // when the forecast can't be loaded.
        TestSupport.until(() -> title(activity).length() > 0);
        return activity;
    }

    /**
     * day is an offset from today at the place: 0 is today and 1 is tomorrow, as the title check
     * shows.
     */
    static Intent day(int widgetId, int day) {
        return new Intent().putExtra("appWidgetId", widgetId).putExtra("day", day);
    }

    @Test
    public void showsTheChosenDaysHoursTideChartAndTideTimes() {
        TestSupport.seedPlaces(ID, BREST);
        DayDetailActivity activity = open(day(ID, 1));
        // Brest's forecast is at UTC+0 (longitude / 15 rounded): tomorrow there.
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        // The title is the full weekday, the day number and the full month name in the default
        // locale.
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.getDefault())),
                title(activity));

        LinearLayout hours = activity.findViewById(R.id.hours);
        // Child 0 is the chart. At w360dp and xhdpi (density 2) it is 720 px wide, the full
        // screen, and 150 dp, or 300 px, high.
        Bitmap chart = ((BitmapDrawable) ((ImageView) hours.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, chart.getWidth());
        assertEquals(activity.dpToPx(150), chart.getHeight());
        String tides = ((TextView) hours.getChildAt(1)).getText().toString();
        // Each tide entry is an arrow for high or low, a 24-hour time and a height with one
        // decimal, with a dot or a comma depending on the locale; both arrows must occur.
        assertTrue(tides, tides.matches("([▲▼]\\d\\d:\\d\\d \\d[.,]\\dm\\s*)+"));
        assertTrue(tides.contains("▲") && tides.contains("▼"));

        // Children 0 and 1 are the chart and the tide line, so hour h sits at child 2 + h.
        assertEquals("one row per hour", 2 + 24, hours.getChildCount());
        for (int h = 0; h < 24; h++) {
            assertEquals(String.format("%02d:00", h), cell(hours, 2 + h, 0));
        }
        // Columns of the first hour row: temperature, rain and its chance, then wind speed and one
        // of eight compass points.
        assertTrue(cell(hours, 2, 1).matches("-?\\d+°"));
        assertTrue(cell(hours, 2, 2).matches("\\d+[.,]\\d mm  \\d+%"));
        assertTrue(cell(hours, 2, 3).matches("\\d+ km/h (N|NE|E|SE|S|SW|W|NW)"));
    }

    @Test
    public void twelveHourClockForRowsAndTideTimes() {
        TestSupport.seedPlaces(ID, BREST);
        // commit() writes synchronously, so the 12-hour flag for this widget is stored before the
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ilm", Context.MODE_PRIVATE).edit()
                .putBoolean("clock12_" + ID, true).commit();
        LinearLayout hours = open(day(ID, 0)).findViewById(R.id.hours);
        assertTrue(((TextView) hours.getChildAt(1)).getText().toString()
                .matches("([▲▼]\\d{1,2}:\\d\\d [AP]M \\d[.,]\\dm\\s*)+"));
        // In 12-hour form hours are not zero-padded: row 0 is midnight and row 13 is one in the
        // afternoon.
        assertEquals("12:00 AM", cell(hours, 2, 0));
        assertEquals("1:00 PM", cell(hours, 2 + 13, 0));
    }

    @Test
    public void inlandHasNoTideAndAFailedFetchLeavesNoRows() {
        TestSupport.seedPlaces(ID, BERLIN);
        LinearLayout hours = open(day(ID, 2)).findViewById(R.id.hours);
        assertEquals("hour rows only", 24, hours.getChildCount());
        // With no chart and no tide line, child 0 is already an hour row.
        assertTrue(hours.getChildAt(0) instanceof LinearLayout);

        System.setProperty("celaje.api.base", "http://127.0.0.1:1"); // nothing listens there
        try {
            DayDetailActivity failed = open(day(ID, 2));
            // The screen still opens and gets its title, but no chart, tide line or hour rows are
            // added.
            assertEquals(0, ((ViewGroup) failed.findViewById(R.id.hours)).getChildCount());
        } finally {
            // Restores the test server so later tests don't keep using the closed port.
            TestSupport.useServer();
        }
    }

    @Test
    public void withNoPlaceTheScreenFinishesAndAMissingIdMeansWidgetZero() {
        // Built directly rather than through open(), because with no places seeded for ID the
        // screen finishes and no title ever appears.
        DayDetailActivity none = Robolectric.buildActivity(DayDetailActivity.class, day(ID, 0)).setup().get();
        assertTrue(none.isFinishing());

        TestSupport.seedPlaces(0, BREST);
        // No appWidgetId extra, so the screen falls back to widget 0 and finds the places seeded
        // there.
        DayDetailActivity zero = open(new Intent().putExtra("day", 0));
        assertFalse(zero.isFinishing());
        assertEquals(2 + 24, ((ViewGroup) zero.findViewById(R.id.hours)).getChildCount());
    }

    static String title(DayDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.day_title)).getText().toString();
    }

    /**
     * Reads the text of the given column in an hour row; row counts from the container's first
     * child.
     */
    static String cell(LinearLayout hours, int row, int column) {
        return ((TextView) ((ViewGroup) hours.getChildAt(row)).getChildAt(column)).getText().toString();
    }
}
