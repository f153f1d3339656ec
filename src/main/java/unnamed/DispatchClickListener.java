/*
 * Serves as one click handler for several screens. The action code given at construction picks the
 * behaviour, and target is cast to the type that action needs. Actions 0 and 2 open the privacy
 * and about screens. Action 1 forwards to a WidgetSlot that moves or deletes a saved location, and
 * any other code switches a stars screen to its next location.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import ee.cylefen.celaje.AboutActivity;
import ee.cylefen.celaje.ConfigActivity;
import ee.cylefen.celaje.PrivacyActivity;
import ee.cylefen.celaje.StarsActivity;

import java.util.ArrayList;

public final class DispatchClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public DispatchClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // A target of the wrong type for the action makes the cast throw ClassCastException.
        switch (action) {
            case 0: {
                AboutActivity aboutActivity = (AboutActivity) this.target;
                Intent intent = new Intent(aboutActivity, PrivacyActivity.class);
                aboutActivity.startActivity(intent);
                break;
            }
            case 1: {
                WidgetSlot slot = (WidgetSlot) this.target;
                switch (slot.action) {
                    // Swaps the entry with the one above it. The slot must be at least 1,
                    // otherwise get(-1) throws.
                    case 0: {
                        ConfigActivity activity = slot.activity;
                        int index = slot.slot;
                        int other = index - 1;
                        ArrayList locations = activity.locations;
                        GeoPoint moved = (GeoPoint) locations.get(index);
                        locations.set(index, locations.get(other));
                        locations.set(other, moved);
                        activity.refreshLocationList();
                        break;
                    }
                    // Swaps the entry with the one below it. The slot must be less than size - 1,
                    // otherwise get throws.
                    case 1: {
                        ConfigActivity activity = slot.activity;
                        int index = slot.slot;
                        int other = index + 1;
                        ArrayList locations = activity.locations;
                        GeoPoint moved = (GeoPoint) locations.get(index);
                        locations.set(index, locations.get(other));
                        locations.set(other, moved);
                        activity.refreshLocationList();
                        break;
                    }
                    // Any other slot action deletes the entry. remove(int) takes the index
                    // overload, so later entries shift up by one.
                    default: {
                        ConfigActivity activity = slot.activity;
                        int index = slot.slot;
                        activity.locations.remove(index);
                        activity.refreshLocationList();
                    }
                }
                break;
            }
            case 2: {
                ConfigActivity configActivity = (ConfigActivity) this.target;
                Intent intent = new Intent(configActivity, AboutActivity.class);
                configActivity.startActivity(intent);
                break;
            }
            default: {
                StarsActivity activity = (StarsActivity) this.target;
                // Cycling happens only with two or more saved locations. With one or none, the
                // click does nothing.
                if (WeatherCalc.loadLocations(activity, activity.widgetId).size() > 1) {
                    WeatherCalc.cycleActiveLocation(activity, activity.widgetId);
                    WeatherCalc.scheduleWidgetUpdate(activity, activity.widgetId, false);
                    activity.refresh();
                }
            }
        }
    }
}
