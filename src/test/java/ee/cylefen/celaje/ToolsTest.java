/*
 * Tests the Tools hub and three of its tools under Robolectric. Each test opens the hub, taps a
 * tool card, checks that the started intent names the expected activity, and builds that activity
 * from the same intent. The ruler test checks the calibration step, how it is kept in the "ilm"
 * preferences under "ruler_cal", and its limits. The converter tests set spinners and input text,
 * then read the results layout back as "value unit" strings. The boiling-point test types
 * altitudes and reads the output and the pressure note.
 */
package ee.cylefen.celaje;

import static ee.cylefen.celaje.LandingTest.started;
import static ee.cylefen.celaje.LandingTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Tools hub and its ruler, unit converter and boiling-point tool. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** Opens the hub, taps a tool card and opens the screen the tap asked for. */
    private static <T extends Activity> T openTool(int cardId, Class<T> tool) {
        Activity hub = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        hub.findViewById(cardId).performClick();
        // The tool is built from the intent the hub's click asked for, so any extras it carries
        // reach the tool as they would in a real launch.
        Intent intent = started(hub);
        assertEquals(tool.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tool, intent).setup().get();
    }

    @Test
    public void rulerCalibratesKeepsAndClampsTheCalibration() {
        RulerActivity ruler = openTool(R.id.tool_ruler, RulerActivity.class);
        SharedPreferences prefs = ruler.getSharedPreferences("ilm", Context.MODE_PRIVATE);
        assertEquals("100%", text(ruler, R.id.ruler_cal_label));

        // Two presses raise the calibration from 1.00 to 1.01, so each press is a step of 0.005;
        // four presses down from 1.01 then give 0.99.
        press(ruler, R.id.ruler_plus, 2);
        assertEquals("101%", text(ruler, R.id.ruler_cal_label));
        assertEquals(1.01f, prefs.getFloat("ruler_cal", 0f), 1e-6f);
        press(ruler, R.id.ruler_minus, 4);
        assertEquals("99%", text(ruler, R.id.ruler_cal_label));

        // This second ruler is built without the hub's intent and still shows 99%, so the value
        // comes from the saved preference.
        RulerActivity reopened = Robolectric.buildActivity(RulerActivity.class).setup().get();
        assertEquals("99%", text(reopened, R.id.ruler_cal_label));
        assertEquals(0.99, reopened.calibration, 1e-6);

        // At 0.005 a press, 300 presses would reach 2.49 and 400 presses down would go below zero,
        // so the 200% and 50% results show both ends are clamped and that the clamped value is
        // what gets saved.
        press(reopened, R.id.ruler_plus, 300);
        assertEquals("200%", text(reopened, R.id.ruler_cal_label));
        assertEquals(2.0f, prefs.getFloat("ruler_cal", 0f), 0f);
        press(reopened, R.id.ruler_minus, 400);
        assertEquals("50%", text(reopened, R.id.ruler_cal_label));
        assertEquals(0.5f, prefs.getFloat("ruler_cal", 0f), 0f);
        press(reopened, R.id.ruler_reset, 1);
        assertEquals("100%", text(reopened, R.id.ruler_cal_label));
        assertEquals(1.0f, prefs.getFloat("ruler_cal", 0f), 0f);
    }

    @Test
    public void converterConvertsKilometresAndFahrenheit() {
        ConvertActivity convert = openTool(R.id.tool_convert, ConvertActivity.class);
        // The rows list every unit of the category except the one converted from, and very large
        // values such as 1,000,000 mm are shown in exponent form.
        select(convert.fromSpinner, 3); // km
        input(convert, "1");
        assertEquals(Arrays.asList("1.000e+06 mm", "100000 cm", "1000 m", "39370.07874 in", "3280.839895 ft",
                "1093.613298 yd", "0.621371 mi", "0.539957 nmi"), rows(convert));
        // "1,5" gives 1500 m, so a comma works as the decimal separator.
        input(convert, "1,5");
        assertEquals("1500 m", rows(convert).get(2));

        select(convert.categorySpinner, 5); // temperature, the last category
        select(convert.fromSpinner, 1); // °F
        input(convert, "212");
        assertEquals(Arrays.asList("100 °C", "373.15 K"), rows(convert));
    }

    /** Each category refills the unit list, starts at its first unit and lists the others; bad input lists nothing. */
    @Test
    public void converterCategoriesAndInputThatDoesNotParse() {
        ConvertActivity convert = openTool(R.id.tool_convert, ConvertActivity.class);
        // Each expected row is one of the category's first unit in its second unit, for example 1
        // mm is 0.1 cm and 1 °C is 33.8 °F, so a value of 1 is converted before anything is typed.
        String[] firstRows = {"0.1 cm", "0.001 L", "0.001 kg", "3.6 km/h", "0.0001 m²", "33.8 °F"};
        for (int category = 0; category < firstRows.length; category++) {
            select(convert.categorySpinner, category);
            List<String> units = ConvertActivity.getUnitNames(category);
            assertEquals(units.size(), convert.fromSpinner.getCount());
            assertEquals(0, convert.fromSpinner.getSelectedItemPosition());
            List<String> rows = rows(convert);
            assertEquals(units.size() - 1, rows.size());
            assertEquals(firstRows[category], rows.get(0));
        }
        // The loop above ends on temperature with °C selected, so "0" afterwards gives 32 °F and
        // 273.15 K.
        for (String bad : new String[] {"abc", "", "1.2.3", "-"}) {
            input(convert, bad);
            assertEquals(bad, 0, rows(convert).size());
        }
        input(convert, "0");
        assertEquals(Arrays.asList("32 °F", "273.15 K"), rows(convert));
    }

    @Test
    public void boilingPointByAltitude() {
        BoilActivity boil = openTool(R.id.tool_boil, BoilActivity.class);
        // With no altitude typed, the result is the sea-level case; 3000 m lowers the pressure to
        // 701 hPa and the boiling point to 90.0 °C.
        assertEquals("100.0 °C", text(boil, R.id.boil_out));
        assertEquals("1013 hPa", text(boil, R.id.boil_note));
        boil.altInput.setText("3000");
        assertEquals("90.0 °C", text(boil, R.id.boil_out));
        assertEquals("701 hPa", text(boil, R.id.boil_note));
        boil.altInput.setText("abc");
        assertEquals("—", text(boil, R.id.boil_out));
        assertEquals("", text(boil, R.id.boil_note));
    }

    private static void press(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /** Selects an item as a user would; the spinner reports it on its next layout. */
    private static void select(Spinner spinner, int position) {
        // Idling the main looper lets the spinner's selection listener run before the test reads
        // the rows.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void input(ConvertActivity convert, String text) {
        ((EditText) convert.findViewById(R.id.convert_input)).setText(text);
    }

    /** The result rows as "value unit". */
    private static List<String> rows(ConvertActivity convert) {
        // The cast expects each result row to be a layout holding the value text first and the
        // unit text second.
        LinearLayout results = convert.findViewById(R.id.convert_results);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) results.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }
}
