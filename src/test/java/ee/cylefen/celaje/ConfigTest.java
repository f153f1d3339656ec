/*
 * Drives ConfigActivity under Robolectric for one widget created in setUp. The tests cover place
 * search, editing the place list, the settings controls and what Save writes to the "ilm"
 * preferences. Each test opens the screen with the widget id extra, works through its views, then
 * reads preferences keyed by that id. Searches are awaited with TestSupport.until. Tests whose
 * save starts a widget fetch wait with WidgetTest.settle for place 0's tide entry before
 * returning.
 */
package ee.cylefen.celaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Configuring a widget on ConfigActivity, with the stand-in server behind the place search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ConfigTest {
    /**
     * Widget id from the shadow AppWidgetManager; most preference keys the tests read end in it.
     */
    private int id;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.useServer();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so the "ilm" store starts empty, and
        // the last test relies on that.
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.weather_widget);
        prefs = app.getSharedPreferences("ilm", Context.MODE_PRIVATE);
    }

    private Activity open() {
        // setup() runs create, start and resume, so saved settings are loaded into the controls
        // before the test touches any view.
        return Robolectric.buildActivity(ConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    private static LinearLayout results(Activity a) {
        return a.findViewById(R.id.results);
    }

    /** Types the query, taps Search and, unless waiting is off, waits for the result buttons. */
    private static void search(Activity a, String query, boolean wait) {
        ((EditText) a.findViewById(R.id.city_input)).setText(query);
        a.findViewById(R.id.search_btn).performClick();
        // Results arrive asynchronously; callers that pass false instead check a state that shows
        // no new buttons, or a toast.
        if (wait) TestSupport.until(() -> results(a).getChildCount() > 0);
    }

    private static String result(Activity a, int i) {
        return ((Button) results(a).getChildAt(i)).getText().toString();
    }

    private static LinearLayout row(Activity a, int i) {
        // A loc_list row holds the name at child 0, and the up, down and remove buttons at
        // children 1 to 3, as the list test uses them.
        return (LinearLayout) ((LinearLayout) a.findViewById(R.id.loc_list)).getChildAt(i);
    }

    private static String name(Activity a, int i) {
        return ((TextView) row(a, i).getChildAt(0)).getText().toString();
    }

    private static void select(Activity a, int viewId, int position) {
        ((Spinner) a.findViewById(viewId)).setSelection(position);
    }

    private static int selected(Activity a, int viewId) {
        return ((Spinner) a.findViewById(viewId)).getSelectedItemPosition();
    }

    @Test
    public void findsAPlaceSetsEverythingAndSaves() throws Exception {
        Activity a = open();
        search(a, "Tallinn", true);
        assertEquals(1, results(a).getChildCount());
        // A result button reads as a plus sign, the name, then the region and country after a
        // dash.
        assertEquals("＋ Tallinn — Harjumaa, Estonia", result(a, 0));
        results(a).getChildAt(0).performClick();
        assertEquals("Tallinn", name(a, 0));
        // Adding a place clears both the result buttons and the search field.
        assertEquals(0, results(a).getChildCount());
        assertEquals("", ((EditText) a.findViewById(R.id.city_input)).getText().toString());

        // These spinner positions must match the stored values asserted after Save, for example
        // temperature position 2 saved as "K".
        select(a, R.id.temp_spinner, 2);      // K
        select(a, R.id.wind_spinner, 4);      // Beaufort
        select(a, R.id.precip_spinner, 1);    // inch
        select(a, R.id.pressure_spinner, 1);  // mmHg
        select(a, R.id.days_spinner, 2);      // 14 days
        select(a, R.id.model_spinner, 3);     // ICON
        select(a, R.id.theme_spinner, 1);     // dark
        select(a, R.id.tide_spinner, 1);      // WorldTides
        ((EditText) a.findViewById(R.id.tide_key_input)).setText("  abc ");
        for (int s : new int[]{R.id.moon_switch, R.id.clock_switch, R.id.week_switch}) {
            ((Switch) a.findViewById(s)).setChecked(true);
        }
        ((SeekBar) a.findViewById(R.id.opacity_bar)).setProgress(75);
        assertEquals("75%", ((TextView) a.findViewById(R.id.opacity_val)).getText().toString());
        ((SeekBar) a.findViewById(R.id.refresh_bar)).setProgress(90);
        // The refresh bar counts minutes: 90 shows as 1h 30m and is stored as 90 under refm_.
        assertEquals("1h 30m", ((TextView) a.findViewById(R.id.refresh_val)).getText().toString());
        a.findViewById(R.id.save_btn).performClick();

        // Save finishes with RESULT_OK and returns the widget id in the result intent, as the app
        // widget configuration contract requires.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Places are saved as a JSON array of objects with keys n, lat and lon, under locs_ plus
        // the widget id.
        JSONArray places = new JSONArray(prefs.getString("locs_" + id, "[]"));
        assertEquals("Tallinn", places.getJSONObject(0).getString("n"));
        assertEquals(59.43696, places.getJSONObject(0).getDouble("lat"), 1e-9);
        assertEquals(24.75353, places.getJSONObject(0).getDouble("lon"), 1e-9);
        // Unit, model and tide source keys carry the widget id; app_theme and tide_api_key are not
        // keyed by widget.
        String[][] strings = {{"tempU_" + id, "K"}, {"windU_" + id, "bft"}, {"precU_" + id, "inch"},
                {"presU_" + id, "mmhg"}, {"model_" + id, "icon_seamless"}, {"app_theme", "dark"},
                {"tideSrc_" + id, "wt"}, {"tide_api_key", "abc"}};
        for (String[] kv : strings) assertEquals(kv[0], kv[1], prefs.getString(kv[0], null));
        assertEquals(14, prefs.getInt("days_" + id, 0));
        assertEquals(75, prefs.getInt("opacity_" + id, 0));
        assertEquals(90, prefs.getInt("refm_" + id, 0));
        for (String k : new String[]{"moonw_", "clock12_", "week_"}) assertTrue(k, prefs.getBoolean(k + id, false));

        // The widget is redrawn with the place and then fetches its weather.
        AppWidgetManager manager = AppWidgetManager.getInstance(a);
        TextView city = shadowOf(manager).getViewFor(id).findViewById(R.id.city);
        assertEquals("Tallinn", city.getText().toString());
        // Save redraws the widget at once, but its fetch runs in the background; settle waits for
        // place 0's forecast cache and tide entry.
        WidgetTest.settle(() -> prefs.contains("cache_" + id + "_0") && prefs.contains("tide_" + id + "_0"));

        // Opened again, the screen shows what was saved.
        Activity b = open();
        // A second screen for the same id must read every saved value back into its controls.
        assertEquals("Tallinn", name(b, 0));
        int[][] spinners = {{R.id.temp_spinner, 2}, {R.id.wind_spinner, 4}, {R.id.precip_spinner, 1},
                {R.id.pressure_spinner, 1}, {R.id.days_spinner, 2}, {R.id.model_spinner, 3},
                {R.id.theme_spinner, 1}, {R.id.tide_spinner, 1}};
        // The resource entry name labels a failing assertion with the spinner it concerns.
        for (int[] s : spinners) assertEquals(b.getResources().getResourceEntryName(s[0]), s[1], selected(b, s[0]));
        assertEquals("abc", ((EditText) b.findViewById(R.id.tide_key_input)).getText().toString());
        assertTrue(((Switch) b.findViewById(R.id.clock_switch)).isChecked());
        assertEquals(75, ((SeekBar) b.findViewById(R.id.opacity_bar)).getProgress());
        assertEquals(90, ((SeekBar) b.findViewById(R.id.refresh_bar)).getProgress());
    }

    @Test
    public void searchFallsBackTakesCoordinatesAndReportsNoMatch() {
        Activity a = open();
        // Geocoding has no "Tallinn, Estonia"; the place search fallback has.
        search(a, "Tallinn, Estonia", true);
        // The fallback result has the same format as a direct geocoding hit.
        assertEquals("＋ Tallinn — Harjumaa, Estonia", result(a, 0));

        // A blank query starts no search: the earlier result stays and no toast appears.
        search(a, "   ", false);
        TestSupport.until(() -> true);
        assertEquals(1, results(a).getChildCount());
        assertEquals(0, ShadowToast.shownToastCount());

        search(a, "Zzzz", false);
        // No match shows cfg_no_match and clears the previous result buttons.
        TestSupport.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(R.string.cfg_no_match), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results(a).getChildCount());

        // A trailing "lat, lon" needs no network: the services are pointed at a closed port.
        System.setProperty("celaje.api.base", "http://127.0.0.1:1");
        try {
            search(a, "Tallinn 59.44, 24.75", true);
            // The text before the coordinates becomes the place name.
            assertEquals("＋ Tallinn", result(a, 0));
            results(a).getChildAt(0).performClick();
            search(a, "59.437, 24.754", true);
            // Bare coordinates become a name made of both values with three decimals.
            assertEquals(String.format("＋ %.3f, %.3f", 59.437, 24.754), result(a, 0));
        } finally {
            // Restores the server setting even when an assertion fails, so the save below and
            // later tests can reach it.
            TestSupport.useServer();
        }
        a.findViewById(R.id.save_btn).performClick();
        // Only the named place was added, because the bare-coordinate result was never tapped; it
        // is saved with the typed coordinates, not the geocoded ones.
        assertEquals("[{\"n\":\"Tallinn\",\"lat\":59.44,\"lon\":24.75}]", prefs.getString("locs_" + id, null));
        WidgetTest.settle(() -> prefs.contains("tide_" + id + "_0"));
    }

    @Test
    public void listHoldsTwentyFivePlacesThatMoveAndGo() throws Exception {
        // Seeds 24 places, P0 to P23, each with lat equal to its index, one below the cap of 25.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 24; i++) {
            json.append(i > 0 ? "," : "").append("{\"n\":\"P").append(i).append("\",\"lat\":").append(i).append(",\"lon\":1}");
        }
        TestSupport.seedPlaces(id, json.append("]").toString());
        Activity a = open();
        search(a, "10, 20", true);
        results(a).getChildAt(0).performClick();
        // The new place goes to the end, at index 24, named by its coordinates.
        assertEquals(String.format("%.3f, %.3f", 10.0, 20.0), name(a, 24));
        search(a, "11, 21", true);
        results(a).getChildAt(0).performClick();
        // A 26th place is refused with cfg_max_places, and the list stays at 25 rows.
        assertEquals(a.getString(R.string.cfg_max_places, 25), ShadowToast.getTextOfLatestToast());
        assertEquals(25, ((LinearLayout) a.findViewById(R.id.loc_list)).getChildCount());

        assertFalse(row(a, 0).getChildAt(1).isEnabled());   // first row: no up
        assertFalse(row(a, 24).getChildAt(2).isEnabled());  // last row: no down
        row(a, 0).getChildAt(2).performClick();             // P0 down
        row(a, 24).getChildAt(1).performClick();            // 10,20 up
        row(a, 2).getChildAt(3).performClick();             // remove P2
        // Trace: moving P0 down gives P1, P0, P2 … P23, (10,20). Moving the last row up puts
        // (10,20) before P23. Removing row 2 drops P2, which leaves 24 rows with (10,20) at index
        // 22 and P23 at index 23.
        assertEquals("P1", name(a, 0));
        assertEquals("P0", name(a, 1));
        assertEquals("P3", name(a, 2));
        assertEquals("P23", name(a, 23));
        // Nothing is stored until Save.
        assertEquals(24, new JSONArray(prefs.getString("locs_" + id, null)).length());

        a.findViewById(R.id.save_btn).performClick();
        JSONArray saved = new JSONArray(prefs.getString("locs_" + id, null));
        // Save stores the edited order, which replaces the 24 seeded places.
        assertEquals(24, saved.length());
        assertEquals("P1", saved.getJSONObject(0).getString("n"));
        assertEquals(10.0, saved.getJSONObject(22).getDouble("lat"), 0);
        WidgetTest.settle(() -> prefs.contains("tide_" + id + "_0"));
    }

    @Test
    public void saveDropsCachedDataOnlyWhenPlacesOrTidesChange() {
        TestSupport.seedPlaces(id, "[{\"n\":\"Tartu\",\"lat\":58.38,\"lon\":26.72},{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49}]");
        // Cache and lf_ entries for place 1 show whether a save dropped that place's fetched data.
        prefs.edit().putString("cache_" + id + "_1", "{}").putLong("lf_" + id + "_1", 1L).commit();
        open().findViewById(R.id.save_btn).performClick();
        WidgetTest.settle(() -> prefs.contains("tide_" + id + "_0"));
        // Saving with unchanged places and tide source keeps the cache.
        assertEquals("{}", prefs.getString("cache_" + id + "_1", null));

        Activity a = open();
        select(a, R.id.tide_spinner, 1);
        a.findViewById(R.id.save_btn).performClick();
        // Changing the tide source removes place 1's cache and lf_ entries.
        assertFalse(prefs.contains("cache_" + id + "_1"));
        assertFalse(prefs.contains("lf_" + id + "_1"));
        WidgetTest.settle(() -> prefs.contains("tide_" + id + "_0"));
    }

    @Test
    public void saveNeedsAPlaceAndTheScreenNeedsAWidget() {
        Activity a = open();
        a.findViewById(R.id.save_btn).performClick();
        // Saving with no place shows cfg_add_one and leaves the screen open and cancelled, with
        // nothing written.
        assertEquals(a.getString(R.string.cfg_add_one), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(prefs.getAll().isEmpty());

        // Without the widget id extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ConfigActivity.class).setup().get().isFinishing());
    }
}
