/*
 * Widget settings screen. It reads the widget id from the launching intent and finishes at once if
 * there is none. It then loads that widget's saved locations, units and display options into
 * spinners, switches and seek bars. Most values come from the "ilm" shared preferences under keys
 * ending in the widget id, but the app theme and tide API key keys have no id. The locations list
 * is drawn by refreshLocationList as rows of move and remove buttons. Saving is handed to
 * ConfigSaveListener, which receives every input view.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionClickListener;
import unnamed.ListUtils;
import unnamed.ConfigSaveListener;
import unnamed.DispatchClickListener;
import unnamed.EmptyList;
import unnamed.GeoPoint;
import unnamed.IdLabelPair;
import unnamed.InsetsPaddingListener;
import unnamed.Pair;
import unnamed.SeekBarProgressListener;
import unnamed.TextLabelUpdater;
import unnamed.UnitSet;
import unnamed.UnitsKt;
import unnamed.WeatherApi;
import unnamed.WeatherCalc;
import unnamed.WidgetSlot;

public final class ConfigActivity extends Activity {

    /**
     * Id of the widget being configured; it is appended to most preference keys, so two widgets
     * keep separate settings.
     */
    public int widgetId;
    /**
     * The editable location list. Each row's WidgetSlot holds the row index into this list, so any
     * reorder or removal must be followed by refreshLocationList, or the buttons would point at
     * stale indices.
     */
    public final ArrayList<GeoPoint> locations = new ArrayList<>();
    /**
     * Holds EmptyList.INSTANCE until onCreate replaces it with ListUtils.toList(locations) right
     * after the saved locations are loaded.
     */
    public List locationCopy = EmptyList.INSTANCE;
    /**
     * Forecast lengths offered in the days spinner. A saved length missing from this array selects
     * the first entry, 7.
     */
    public final int[] dayOptions = {7, 10, 14};

    @Override public final void onCreate(Bundle state) {
        super.onCreate(state);
        WeatherCalc.applyTheme(this);
        // Set before anything else, so backing out, or the early finish below, reports a cancelled
        // configuration to the widget host.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        // A missing intent or missing extras both give INVALID_APPWIDGET_ID, which ends the
        // activity on the next line.
        widgetId = intent != null && intent.getExtras() != null
                ? intent.getExtras().getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)
                : AppWidgetManager.INVALID_APPWIDGET_ID;
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return; }

        setContentView(R.layout.activity_config);
        View root = findViewById(R.id.config_root);
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener(3));

        EditText cityInput        = findViewById(R.id.city_input);
        LinearLayout resultsLayout = findViewById(R.id.results);

        // The rows must be drawn only after the list is filled, because refreshLocationList reads
        // the locations field.
        List<GeoPoint> loaded = WeatherCalc.loadLocations(this, widgetId);
        locations.addAll(loaded);
        locationCopy = ListUtils.toList(locations);
        refreshLocationList();

        UnitSet units = WeatherCalc.getUnits(this, widgetId);

        // Each unit list holds (key, label) pairs; the spinner shows the labels
        List<String> tempLabels = new ArrayList<>(ListUtils.collectionSizeOrDefault(UnitsKt.temperatureUnits));
        for (Pair p : UnitsKt.temperatureUnits) tempLabels.add((String) p.second);
        // If no unit key matches the saved one, tempSel stays -1 and is passed to setupSpinner as
        // is.
        int tempSel = -1;
        int pos = 0;
        for (Pair p : UnitsKt.temperatureUnits) {
            if (WeatherCalc.equalsNullable(p.first, units.temp)) { tempSel = pos; break; }
            pos++;
        }
        Spinner tempSpinner  = (Spinner) setupSpinner(R.id.temp_spinner, tempLabels, tempSel);

        List<String> windLabels = new ArrayList<>(ListUtils.collectionSizeOrDefault(UnitsKt.windUnits));
        for (Pair p : UnitsKt.windUnits) windLabels.add((String) p.second);
        int windSel = -1;
        pos = 0;
        for (Pair p : UnitsKt.windUnits) {
            if (WeatherCalc.equalsNullable(p.first, units.wind)) { windSel = pos; break; }
            pos++;
        }
        Spinner windSpinner  = (Spinner) setupSpinner(R.id.wind_spinner, windLabels, windSel);

        List<String> precipLabels = new ArrayList<>(ListUtils.collectionSizeOrDefault(UnitsKt.precipUnits));
        for (Pair p : UnitsKt.precipUnits) precipLabels.add((String) p.second);
        int precipSel = -1;
        pos = 0;
        for (Pair p : UnitsKt.precipUnits) {
            if (WeatherCalc.equalsNullable(p.first, units.precip)) { precipSel = pos; break; }
            pos++;
        }
        Spinner precipSpinner = (Spinner) setupSpinner(R.id.precip_spinner, precipLabels, precipSel);

        List<String> pressLabels = new ArrayList<>(ListUtils.collectionSizeOrDefault(UnitsKt.pressureUnits));
        for (Pair p : UnitsKt.pressureUnits) pressLabels.add((String) p.second);
        int pressSel = -1;
        pos = 0;
        for (Pair p : UnitsKt.pressureUnits) {
            if (WeatherCalc.equalsNullable(p.first, units.pressure)) { pressSel = pos; break; }
            pos++;
        }
        Spinner pressSpinner = (Spinner) setupSpinner(R.id.pressure_spinner, pressLabels, pressSel);

        List<String> dayLabels = new ArrayList<>(dayOptions.length);
        for (int d : dayOptions) {
            dayLabels.add(getString(R.string.days_fmt, d));
        }
        // The default is 7 days when nothing is saved for this widget.
        int curDays = getSharedPreferences("ilm", MODE_PRIVATE).getInt("days_" + widgetId, 7);
        // For example, a saved 10 selects index 1, and a saved 5 matches nothing and keeps index
        // 0.
        int daysSel = 0; for (int i = 0; i < dayOptions.length; i++) { if (curDays == dayOptions[i]) { daysSel = i; break; } }
        Spinner daysSpinner = (Spinner) setupSpinner(R.id.days_spinner, dayLabels, daysSel);

        Switch moonSwitch = findViewById(R.id.moon_switch);
        moonSwitch.setChecked(getSharedPreferences("ilm", MODE_PRIVATE).getBoolean("moonw_" + widgetId, false));

        Switch clockSwitch = findViewById(R.id.clock_switch);
        clockSwitch.setChecked(WeatherCalc.is12HourClock(this, widgetId));

        Switch weekSwitch = findViewById(R.id.week_switch);
        weekSwitch.setChecked(getSharedPreferences("ilm", MODE_PRIVATE).getBoolean("week_" + widgetId, false));

        List<String> themeValues = ListUtils.listOf(new String[]{"system", "dark", "light"});
        List<String> themeLabels = ListUtils.listOf(new String[]{
                getString(R.string.theme_system),
                getString(R.string.theme_dark),
                getString(R.string.theme_light)
        });
        String curTheme = getSharedPreferences("ilm", MODE_PRIVATE).getString("app_theme", "system");
        // An unknown stored theme gives -1 from indexOf, which the next line turns into 0,
        // "system".
        int themeSel = themeValues.indexOf(curTheme != null ? curTheme : "system");
        if (themeSel < 0) themeSel = 0;
        Spinner themeSpinner = (Spinner) setupSpinner(R.id.theme_spinner, themeLabels, themeSel);

        SeekBar opacityBar  = findViewById(R.id.opacity_bar);
        TextView opacityVal = findViewById(R.id.opacity_val);
        // The default opacity is 40, so a new widget shows the bar at 40 with the label "40%".
        int curOp = getSharedPreferences("ilm", MODE_PRIVATE).getInt("opacity_" + widgetId, 40);
        opacityBar.setProgress(curOp); opacityVal.setText(curOp + "%");
        opacityBar.setOnSeekBarChangeListener(new SeekBarProgressListener(new TextLabelUpdater(opacityVal)));

        SeekBar refreshBar  = findViewById(R.id.refresh_bar);
        TextView refreshVal = findViewById(R.id.refresh_val);
        // The refresh interval is in minutes, with a default of 60, which formatDuration shows as
        // "1 h".
        refreshBar.setProgress(getSharedPreferences("ilm", MODE_PRIVATE).getInt("refm_" + widgetId, 60));
        refreshVal.setText(formatDuration(refreshBar.getProgress()));
        refreshBar.setOnSeekBarChangeListener(new SeekBarProgressListener(new TextLabelUpdater(refreshVal, this)));

        List<String> modelLabels = new ArrayList<>(ListUtils.collectionSizeOrDefault(WeatherApi.forecastModels));
        for (IdLabelPair m : WeatherApi.forecastModels) {
            // A model with an empty id gets the localized "best match" label instead of its own
            // label.
            modelLabels.add(m.modelId.isEmpty() ? getString(R.string.model_best_match) : m.modelLabel);
        }
        String curModel = getSharedPreferences("ilm", MODE_PRIVATE).getString("model_" + widgetId, "");
        int modelSel = 0;
        pos = 0;
        // The saved model id is matched against each model id. A null or unknown id leaves index 0
        // selected.
        for (IdLabelPair m : WeatherApi.forecastModels) {
            if (m.modelId.equals(curModel != null ? curModel : "")) { modelSel = pos; break; }
            pos++;
        }
        Spinner modelSpinner = (Spinner) setupSpinner(R.id.model_spinner, modelLabels, modelSel);

        List<String> tideLabelKeys = ListUtils.listOf(new String[]{"eot20", "wt"});
        List<String> tideLabels    = ListUtils.listOf(new String[]{
                getString(R.string.tide_eot20), getString(R.string.tide_worldtides)
        });
        String curTide = WeatherCalc.getTideSource(this, widgetId);
        // An unknown tide source gives -1, which is reset to 0, "eot20".
        int tideSel = tideLabelKeys.indexOf(curTide);
        if (tideSel < 0) tideSel = 0;
        Spinner tideSpinner = (Spinner) setupSpinner(R.id.tide_spinner, tideLabels, tideSel);

        EditText tideKeyInput = (EditText) findViewById(R.id.tide_key_input);
        String savedKey = getSharedPreferences("ilm", MODE_PRIVATE)
                .getString("tide_api_key", "");
        tideKeyInput.setText(savedKey != null ? savedKey : "");
        // The source and key read here at opening are handed to ConfigSaveListener along with the
        // live spinner and input, so the listener gets both the stored values and the edited ones.
        String tideSource = WeatherCalc.getTideSource(this, widgetId);
        String tideKey    = getSharedPreferences("ilm", MODE_PRIVATE)
                .getString("tide_api_key", "");
        if (tideKey == null) tideKey = "";

        findViewById(R.id.about_btn).setOnClickListener(new DispatchClickListener(2, this));
        ((Button) findViewById(R.id.search_btn)).setOnClickListener(new ActionClickListener(cityInput, resultsLayout, this, 0));
        ((Button) findViewById(R.id.save_btn)).setOnClickListener(new ConfigSaveListener(this, tideLabelKeys, tideSpinner, tideKeyInput, tideSource, tideKey, tempSpinner, windSpinner, precipSpinner, pressSpinner, daysSpinner, themeValues, themeSpinner, opacityBar, refreshBar, modelSpinner));
    }

    /**
     * Binds a plain string adapter to the spinner with the given id and selects sel, after passing
     * it through WeatherCalc.coerceInInt with bounds 0 and labels.size() - 1.
     */
    public final Spinner setupSpinner(int id, List<String> labels, int sel) {
        Spinner s = findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        s.setSelection(WeatherCalc.coerceInInt(sel, 0, labels.size() - 1));
        return s;
    }

    /**
     * The minimum widths are zeroed so that three one-symbol buttons fit beside the location name.
     * A click is forwarded through DispatchClickListener mode 1 to the given slot.
     */
    public final Button makeButton(String text, boolean enabled, WidgetSlot slot) {
        Button btn = new Button(this);
        btn.setText(text);
        btn.setEnabled(enabled);
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setOnClickListener(new DispatchClickListener(1, slot));
        return btn;
    }

    /**
     * Rebuilds the whole list on each call. removeAllViews comes first so that repeated calls
     * don't stack duplicate rows.
     */
    public final void refreshLocationList() {
        LinearLayout list = (LinearLayout) findViewById(R.id.loc_list);
        list.removeAllViews();
        for (int i = 0; i < locations.size(); i++) {
            GeoPoint loc = locations.get(i);
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView name = new TextView(this);
            name.setText(loc.name);
            name.setTextSize(16);
            // With width 0 and weight 1, the name takes all leftover space and pushes the buttons
            // to the row's end.
            name.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(name);

            // Up is disabled on the first row and down on the last, so a single location only has
            // an active ✕. The slot's third argument, 0, 1 or 2, tells which button was pressed.
            row.addView(makeButton("↑", i > 0,                      new WidgetSlot(this, i, 0)));
            row.addView(makeButton("↓", i < locations.size()-1, new WidgetSlot(this, i, 1)));
            row.addView(makeButton("✕", true,                      new WidgetSlot(this, i, 2)));

            list.addView(row);
        }
    }

    /**
     * Formats minutes. For example, 45 gives "45 min", 120 gives "2 h" and 90 gives "1h 30m".
     * Negative values also take the first branch, so -5 gives "-5 min".
     */
    public static String formatDuration(int total) {
        if (total < 60) return total + " min";
        int min = total % 60;
        return min == 0 ? (total / 60) + " h" : (total / 60) + "h " + min + "m";
    }
}
