/*
 * Saves the configuration screen when clicked. It refuses to save with no locations, clears cached
 * data when the locations, tide source or tide API key changed, then writes every setting to the
 * "ilm" preferences. Most keys have the widget id appended. After that it schedules a widget
 * update and finishes the activity with RESULT_OK. Each spinner's selected position is used as an
 * index into its matching list, so each list must be in the same order as its spinner's entries.
 */
package unnamed;

public final class ConfigSaveListener implements android.view.View.OnClickListener {
    public final ee.cylefen.celaje.ConfigActivity activity;
    public final java.util.List tideSources;
    public final android.widget.Spinner tideSourceSpinner;
    public final android.widget.EditText apiKeyField;
    /**
     * Together with originalApiKey, this is compared against the current selection on save to
     * decide whether the cached data is stale.
     */
    public final String originalSource;
    public final String originalApiKey;
    public final android.widget.Spinner tempUnitSpinner;
    public final android.widget.Spinner windUnitSpinner;
    public final android.widget.Spinner precUnitSpinner;
    public final android.widget.Spinner presUnitSpinner;
    public final android.widget.Spinner daysSpinner;
    public final java.util.List themes;
    public final android.widget.Spinner themeSpinner;
    public final android.widget.SeekBar opacitySeek;
    public final android.widget.SeekBar refreshSeek;
    public final android.widget.Spinner modelSpinner;

    public ConfigSaveListener(ee.cylefen.celaje.ConfigActivity activity,
                              java.util.List tideSources,
                              android.widget.Spinner tideSourceSpinner,
                              android.widget.EditText apiKeyField,
                              String originalSource,
                              String originalApiKey,
                              android.widget.Spinner tempUnitSpinner,
                              android.widget.Spinner windUnitSpinner,
                              android.widget.Spinner precUnitSpinner,
                              android.widget.Spinner presUnitSpinner,
                              android.widget.Spinner daysSpinner,
                              java.util.List themes,
                              android.widget.Spinner themeSpinner,
                              android.widget.SeekBar opacitySeek,
                              android.widget.SeekBar refreshSeek,
                              android.widget.Spinner modelSpinner) {
        this.activity = activity;
        this.tideSources = tideSources;
        this.tideSourceSpinner = tideSourceSpinner;
        this.apiKeyField = apiKeyField;
        this.originalSource = originalSource;
        this.originalApiKey = originalApiKey;
        this.tempUnitSpinner = tempUnitSpinner;
        this.windUnitSpinner = windUnitSpinner;
        this.precUnitSpinner = precUnitSpinner;
        this.presUnitSpinner = presUnitSpinner;
        this.daysSpinner = daysSpinner;
        this.themes = themes;
        this.themeSpinner = themeSpinner;
        this.opacitySeek = opacitySeek;
        this.refreshSeek = refreshSeek;
        this.modelSpinner = modelSpinner;
    }

    @Override
    public final void onClick(android.view.View view) {
        ee.cylefen.celaje.ConfigActivity activity = this.activity;
        java.util.ArrayList locations = activity.locations;
        // With no locations, only a toast appears: nothing is written and the activity stays open.
        if (locations.isEmpty()) {
            android.widget.Toast.makeText(activity, ee.cylefen.celaje.R.string.cfg_add_one, android.widget.Toast.LENGTH_SHORT).show();
        } else {
            int tideSourceIndex = this.tideSourceSpinner.getSelectedItemPosition();
            // The position indexes tideSources directly, so a spinner entry with no list element
            // would throw IndexOutOfBoundsException.
            String tideSource = (String) this.tideSources.get(tideSourceIndex);
            String apiKey = unnamed.StringUtils.trim(
                    this.apiKeyField.getText().toString()).toString();
            // Any one difference among the three values purges the cache; if all three match,
            // cached entries are kept.
            if (!unnamed.WeatherCalc.equalsNullable(
                    locations, this.activity.locationCopy)
                    || !unnamed.WeatherCalc.equalsNullable(tideSource, this.originalSource)
                    || !unnamed.WeatherCalc.equalsNullable(apiKey, this.originalApiKey)) {
                int widgetId = this.activity.widgetId;
                android.content.SharedPreferences.Editor cacheEditor =
                        this.activity.getSharedPreferences("ilm", 0)
                                .edit();
                // Slots 0 to 24 are cleared for six key prefixes. For widget 7, slot 0, this
                // removes "cache_7_0", "tide_7_0", "lf_7_0", "lok_7_0", "tapi_7_0" and
                // "tapit_7_0".
                for (int slot = 0; slot < 25; ++slot) {
                    cacheEditor.remove("cache_" + widgetId + "_" + slot)
                            .remove("tide_" + widgetId + "_" + slot)
                            .remove("lf_" + widgetId + "_" + slot)
                            .remove("lok_" + widgetId + "_" + slot)
                            .remove("tapi_" + widgetId + "_" + slot)
                            .remove("tapit_" + widgetId + "_" + slot);
                }
                // One apply for all removals, so they are committed together.
                cacheEditor.apply();
            }
            int widgetId = this.activity.widgetId;
            // Dereferences tideSource, so a null list entry fails here instead of being stored.
            tideSource.getClass();
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putString("tideSrc_" + widgetId, tideSource).apply();
            // The API key is stored under one key with no widget id, so it is shared by all
            // widgets. Trimming again leaves the already-trimmed value unchanged.
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putString("tide_api_key", unnamed.StringUtils.trim(apiKey).toString())
                    .apply();
            unnamed.WeatherCalc.saveLocations(this.activity, widgetId, locations);
            // Each unit list entry is a pair; only its first component is stored.
            String tempUnit = (String) unnamed.UnitsKt.temperatureUnits
                    .get(this.tempUnitSpinner.getSelectedItemPosition()).first;
            String windUnit = (String) unnamed.UnitsKt.windUnits
                    .get(this.windUnitSpinner.getSelectedItemPosition()).first;
            String precUnit = (String) unnamed.UnitsKt.precipUnits
                    .get(this.precUnitSpinner.getSelectedItemPosition()).first;
            String presUnit = (String) unnamed.UnitsKt.pressureUnits
                    .get(this.presUnitSpinner.getSelectedItemPosition()).first;
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putString("tempU_" + widgetId, tempUnit).putString("windU_" + widgetId, windUnit)
                    .putString("precU_" + widgetId, precUnit).putString("presU_" + widgetId, presUnit)
                    .apply();
            // dayOptions maps the spinner position to the day count stored for this widget.
            int days = this.activity.dayOptions[this.daysSpinner.getSelectedItemPosition()];
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putInt("days_" + widgetId, days).apply();
            // The three switches are read straight from the activity's views, not from fields of
            // this listener.
            boolean moonOnWidget = ((android.widget.Switch) this.activity
                    .findViewById(ee.cylefen.celaje.R.id.moon_switch)).isChecked();
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putBoolean("moonw_" + widgetId, moonOnWidget).apply();
            boolean use12h = ((android.widget.Switch) this.activity
                    .findViewById(ee.cylefen.celaje.R.id.clock_switch)).isChecked();
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putBoolean("clock12_" + widgetId, use12h).apply();
            boolean week = ((android.widget.Switch) this.activity
                    .findViewById(ee.cylefen.celaje.R.id.week_switch)).isChecked();
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putBoolean("week_" + widgetId, week).apply();
            String theme = (String) this.themes
                    .get(this.themeSpinner.getSelectedItemPosition());
            // The theme, like the API key, is a global setting rather than a per-widget one.
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putString("app_theme", theme).apply();
            int opacityProgress = this.opacitySeek.getProgress();
            // Progress is clamped to 0–100 before storing.
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putInt("opacity_" + widgetId,
                    unnamed.WeatherCalc.coerceInInt(opacityProgress, 0, 100)).apply();
            int refreshProgress = this.refreshSeek.getProgress();
            // Clamped to 15–1440, so a progress of 5 is stored as 15.
            this.activity.getSharedPreferences("ilm", 0)
                    .edit().putInt("refm_" + widgetId,
                    unnamed.WeatherCalc.coerceInInt(refreshProgress, 15, 1440)).apply();
            // The spinner position selects a forecast model; its modelId string is what gets
            // stored.
            String modelId = unnamed.WeatherApi.forecastModels
                    .get(this.modelSpinner.getSelectedItemPosition()).modelId;
            this.activity.getSharedPreferences("ilm", 0)
                    .edit()
                    .putString("model_" + widgetId, modelId)
                    .apply();
            // apply() updates the in-memory preferences right away, so the update scheduled here
            // sees every value written above.
            unnamed.WeatherCalc.scheduleWidgetUpdate(this.activity, widgetId, false);
            // The appWidgetId extra completes widget configuration.
            this.activity.setResult(android.app.Activity.RESULT_OK, (new android.content.Intent())
                    .putExtra("appWidgetId", widgetId));
            // Finishing right after setResult delivers the result to whoever started the activity.
            this.activity.finish();
        }
    }
}
