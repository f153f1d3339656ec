/*
 * Widget provider that turns broadcasts into refresh requests and wipes per-widget state when
 * instances are removed. Standard updates, phone unlock, the cycle action, the single-widget
 * refresh and the all-widget refresh each end in WeatherCalc.scheduleWidgetUpdate with a widget
 * id. Only the single refresh can pass a manual flag and show a toast. Settings and caches live in
 * the "ilm" preferences under keys suffixed with the widget id, and indexed entries also carry a
 * location index.
 */
package ee.cylefen.celaje;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import unnamed.HashUtil;
import unnamed.WeatherCalc;

public final class WeatherWidget extends AppWidgetProvider {

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            // Cancelling matches the PendingIntent by its intent, so refreshPendingIntent must
            // build it the same way it was built when the alarm was scheduled.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(WeatherCalc.refreshPendingIntent(context, id));

            // Drop the per-instance config and data caches so no stale
            // state lingers after the widget is removed.
            SharedPreferences.Editor e = context.getSharedPreferences("ilm", Context.MODE_PRIVATE).edit();
            e.remove("locs_" + id).remove("active_" + id)
                    .remove("opacity_" + id).remove("f_" + id)
                    .remove("model_" + id).remove("tempU_" + id)
                    .remove("windU_" + id).remove("precU_" + id)
                    .remove("presU_" + id).remove("days_" + id)
                    .remove("refm_" + id).remove("moonw_" + id)
                    .remove("clock12_" + id).remove("week_" + id)
                    .remove("tideSrc_" + id).remove("city_" + id)
                    .remove("lat_" + id).remove("lon_" + id);
            // Indexed entries are cleared only for indexes 0 through 24.
            for (int idx = 0; idx < 25; idx++) {
                e.remove("cache_" + id + "_" + idx).remove("tide_" + id + "_" + idx)
                        .remove("lf_" + id + "_" + idx).remove("lok_" + id + "_" + idx)
                        .remove("tapi_" + id + "_" + idx).remove("tapit_" + id + "_" + idx);
            }
            // Called once per widget id; apply updates memory at once and writes to disk in the
            // background.
            e.apply();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate and onDeleted; the
        // switch below adds the unlock and custom actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null)
            return;
        switch (action) {
            case "android.intent.action.USER_PRESENT": {
                // Phone unlocked – refresh every instance whose active
                // location's data is at least 15 minutes old.
                int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
                for (int id : ids) {
                    // The active index defaults to 0 and the last-fetch time to 0, so a widget
                    // whose active location was never fetched always qualifies.
                    int idx = context.getSharedPreferences("ilm", Context.MODE_PRIVATE).getInt("active_" + id, 0);
                    long fetch = context.getSharedPreferences("ilm", Context.MODE_PRIVATE).getLong(HashUtil.formatPair("lf_", id, "_", idx), 0);
                    // 15 × 60000 = 900,000 ms; data fetched 10 minutes ago is left alone, while
                    // data fetched 20 minutes ago triggers an update.
                    if (System.currentTimeMillis() - fetch >= 15 * 60000L)
                        WeatherCalc.scheduleWidgetUpdate(context, id, false);
                }
                break;
            }
            case "ee.cylefen.celaje.CYCLE": {
                int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                // Intents without a widget id are ignored here and in the single-refresh action.
                if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    WeatherCalc.cycleActiveLocation(context, id);
                    // Scheduled after the active location has been cycled.
                    WeatherCalc.scheduleWidgetUpdate(context, id, false);
                }
                break;
            }
            case "ee.cylefen.celaje.REFRESH_ONE": {
                int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // Missing extra counts as an automatic refresh, which shows no toast.
                    boolean manual = intent.getBooleanExtra("manual", false);
                    if (manual)
                        Toast.makeText(context, R.string.w_refreshing, Toast.LENGTH_SHORT).show();
                    WeatherCalc.scheduleWidgetUpdate(context, id, manual);
                }
                break;
            }
            case "ee.cylefen.celaje.REFRESH": {
                // Refresh every instance of this provider.
                int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
                for (int id : ids)
                    WeatherCalc.scheduleWidgetUpdate(context, id, false);
                break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refresh each instance.
        for (int id : appWidgetIds)
            WeatherCalc.scheduleWidgetUpdate(context, id, false);
    }

    // View ids of the five forecast slots, one array per part of a slot.
    public static final int[] FORECAST_IDS = { R.id.fc0, R.id.fc1, R.id.fc2, R.id.fc3, R.id.fc4 };
    /**
     * Slot i uses element i of every one of these arrays, so all six must keep the same order and
     * length.
     */
    public static final int[] DAY_IDS = { R.id.fc0_day, R.id.fc1_day, R.id.fc2_day, R.id.fc3_day, R.id.fc4_day };
    public static final int[] ICON_IDS = { R.id.fc0_icon, R.id.fc1_icon, R.id.fc2_icon, R.id.fc3_icon, R.id.fc4_icon };
    public static final int[] HI_IDS = { R.id.fc0_hi, R.id.fc1_hi, R.id.fc2_hi, R.id.fc3_hi, R.id.fc4_hi };
    public static final int[] LO_IDS = { R.id.fc0_lo, R.id.fc1_lo, R.id.fc2_lo, R.id.fc3_lo, R.id.fc4_lo };
    public static final int[] MOON_IDS = { R.id.fc0_moon, R.id.fc1_moon, R.id.fc2_moon, R.id.fc3_moon, R.id.fc4_moon };
}
