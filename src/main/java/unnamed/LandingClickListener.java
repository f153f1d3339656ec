/*
 * Click handler for the landing screen whose action code picks one of three effects: 0 asks the
 * launcher to pin the weather widget, 1 opens the tools screen, and any other value opens the
 * about screen.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ee.cylefen.celaje.AboutActivity;
import ee.cylefen.celaje.LandingActivity;
import ee.cylefen.celaje.R;
import ee.cylefen.celaje.ToolsActivity;
import ee.cylefen.celaje.WeatherWidget;

public final class LandingClickListener implements View.OnClickListener {
    /**
     * Set at construction and never changed; every value other than 0 and 1 falls through to the
     * about screen.
     */
    public final int action;
    public final LandingActivity landing;

    public LandingClickListener(LandingActivity landing, int action) {
        this.action = action;
        this.landing = landing;
    }

    @Override
    public final void onClick(View v) {
        LandingActivity landing = this.landing;
        switch (this.action) {
            case 0:
                // ask the launcher to pin the weather widget
                Context context = landing;
                AppWidgetManager mgr = context.getSystemService(AppWidgetManager.class);
                // getSystemService can return null and the launcher may not support pinning, so
                // either case falls back to the widget_added_hint toast.
                if (mgr != null && mgr.isRequestPinAppWidgetSupported()) {
                    ComponentName provider = new ComponentName(context, WeatherWidget.class);
                    // No configuration extras and no success callback are passed, so nothing here
                    // learns whether the user accepted.
                    mgr.requestPinAppWidget(provider, null, null);
                } else {
                    Toast.makeText(context, R.string.widget_added_hint, Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                // open the tools screen
                landing.startActivity(new Intent(landing, ToolsActivity.class));
                break;
            default:
                // open the about screen
                landing.startActivity(new Intent(landing, AboutActivity.class));
        }
    }
}
