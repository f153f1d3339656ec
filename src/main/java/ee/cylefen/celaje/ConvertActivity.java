/*
 * Unit converter. The category spinner lists the UnitCatalog categories plus a final temperature
 * entry. updateResults reads the category, the source unit and the typed number, and redraws one
 * row for every other unit of that category. Non-temperature units are converted by a
 * multiplicative factor through a base unit. Temperature goes through Celsius with explicit
 * formulas, because its scales have offsets. Selections and edits are reported through
 * UnitSpinnerListener and InputWatcher objects built with this activity.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ListUtils;
import unnamed.DecimalNormalizer;
import unnamed.IndexedList;
import unnamed.InputWatcher;
import unnamed.InsetsPaddingListener;
import unnamed.NumericParser;
import unnamed.StringUtils;
import unnamed.UnitCatalog;
import unnamed.UnitDef;
import unnamed.UnitSpinnerListener;
import unnamed.WeatherCalc;

public final class ConvertActivity extends Activity {
    public Spinner     categorySpinner;
    public Spinner     fromSpinner;
    public EditText inputField;
    public LinearLayout resultsLayout;
    /**
     * Theme primary text colour, resolved once in onCreate and applied to every result row.
     */
    public int   textColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        setContentView(R.layout.activity_convert);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        textColor = getColor(tv.resourceId);

        View root = findViewById(R.id.convert_root);
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener(4));

        categorySpinner = findViewById(R.id.convert_category);
        fromSpinner     = findViewById(R.id.convert_from);
        inputField      = (EditText) findViewById(R.id.convert_input);
        resultsLayout   = (LinearLayout) findViewById(R.id.convert_results);

        List<String> labels = new ArrayList<>(ListUtils.collectionSizeOrDefault(UnitCatalog.UNIT_CATEGORIES));
        // Each category's count field is passed to getString as the resource id of its label.
        for (IndexedList c : UnitCatalog.UNIT_CATEGORIES) labels.add(getString(c.count));
        String temperatureLabel = getString(R.string.cat_temperature);
        List<String> categoryLabels = new ArrayList<>(labels.size() + 1);
        categoryLabels.addAll(labels);
        // Temperature is appended last, so its position equals UNIT_CATEGORIES.size(). Both
        // updateResults and getUnitNames test for that index.
        categoryLabels.add(temperatureLabel);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categoryLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new UnitSpinnerListener(this, 0));

        fromSpinner.setOnItemSelectedListener(new UnitSpinnerListener(this, 1));
        inputField.addTextChangedListener(new InputWatcher(this, 1));
        inputField.setText("1");
    }

    public final void updateResults() {
        int catIdx   = categorySpinner.getSelectedItemPosition();
        int fromIdx  = fromSpinner.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, so the first unit is used
        // instead.
        if (fromIdx < 0) fromIdx = 0;
        // A comma decimal sign is turned into a dot before parsing. Empty or unparseable input
        // gives null, which leaves the results cleared.
        Double value = NumericParser.toDoubleOrNull(DecimalNormalizer.toDotDecimal(inputField.getText().toString()));

        resultsLayout.removeAllViews();
        if (value == null) return;

        List<String>  units = getUnitNames(catIdx);
        double[] results;
        if (catIdx == UnitCatalog.UNIT_CATEGORIES.size()) {
            // Temperature: convert the input to Celsius, then to Celsius, Fahrenheit and Kelvin
            double celsius = value;
            // Index 1 is Fahrenheit, index 2 is Kelvin and any other index is Celsius, matching
            // the order of the results array below. For example, 212 °F gives 100 °C, and the
            // results are 100, 212 and 373.15.
            if (fromIdx == 1) {
                celsius = (celsius - 32.0) * 5.0 / 9.0;
            } else if (fromIdx == 2) {
                celsius -= 273.15;
            }
            results = new double[]{celsius, 9.0 * celsius / 5.0 + 32.0, celsius + 273.15};
        } else {
            // Other categories: scale to the base unit, then divide by each unit's factor
            List<UnitDef> defs = UnitCatalog.UNIT_CATEGORIES.get(catIdx).items;
            // The input is multiplied by the source factor to get the base amount, which is then
            // divided by each unit's factor. For example, 2 of a unit with factor 1000 gives a
            // base of 2000, which is 2000 in a unit with factor 1.
            double base = value * defs.get(fromIdx).factor;
            results = new double[defs.size()];
            for (int i = 0; i < defs.size(); i++) {
                results[i] = base / defs.get(i).factor;
            }
        }

        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < units.size(); i++) {
            // The source unit's own row is skipped. results and units share indices, so the loop
            // can use i for both.
            if (i == fromIdx) continue;
            double result = results[i];
            String text;
            if (result == 0.0) {
                text = "0";
            } else {
                double abs = Math.abs(result);
                // Values from 0.0001 up to just under 1e6 get six fixed decimals, and the rest get
                // four significant digits, for example 1234567 gives "1.235e+06". String.format
                // uses the default locale, so the decimal sign may be a comma.
                if (!(abs >= 1E06) && !(abs < 0.0001)) {
                    text = String.format("%.6f", result);
                } else {
                    text = String.format("%.4g", result);
                }
                // Trailing zeros, and then a bare point or comma (the locale's decimal sign), are
                // removed only when there is no exponent. For example, "2.500000" becomes "2.5"
                // and "3,000000" becomes "3".
                if ((StringUtils.contains(text, '.') || StringUtils.contains(text, ',')) && !StringUtils.contains(text, 'e') && !StringUtils.contains(text, 'E')) {
                    text = StringUtils.trimEnd(StringUtils.trimEnd(text, '0'), '.', ',');
                }
            }

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // 8 dp of vertical padding, converted to pixels with the screen density.
            int pad = (int) (8 * density);
            row.setPadding(0, pad, 0, pad);

            TextView tvValue = new TextView(this);
            tvValue.setText(text);
            tvValue.setTextSize(20);
            tvValue.setTextColor(textColor);
            tvValue.setLayoutParams(new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView tvUnit = new TextView(this);
            tvUnit.setText(units.get(i));
            tvUnit.setTextSize(15);
            tvUnit.setAlpha(0.7f);
            tvUnit.setGravity(Gravity.END);
            tvUnit.setTextColor(textColor);

            row.addView(tvValue);
            row.addView(tvUnit);
            resultsLayout.addView(row);
        }
    }

    /**
     * Returns TEMPERATURE_UNITS for the appended temperature index. For any other category it
     * returns the symbols of that category's units, in catalog order, which is the same order as
     * the results array.
     */
    public static List<String> getUnitNames(int catIdx) {
        if (catIdx == UnitCatalog.UNIT_CATEGORIES.size()) return UnitCatalog.TEMPERATURE_UNITS;
        List<UnitDef> defs = UnitCatalog.UNIT_CATEGORIES.get(catIdx).items;
        List<String> unitLabels = new ArrayList<>(ListUtils.collectionSizeOrDefault(defs));
        for (UnitDef u : defs) unitLabels.add(u.symbol);
        return unitLabels;
    }
}
