/*
 * Handles three planet-screen buttons, chosen by which. Button 0 cycles the active location and
 * refreshes the widget and screen, but only when more than one location is saved. Button 1 takes
 * the current raw azimuth as the north offset. Any other value clears the offset back to automatic
 * north, with a toast confirming it.
 */
package unnamed;

public final class PlanetsClickListener implements android.view.View.OnClickListener {
    public final int which;
    public final ee.cylefen.celaje.PlanetsActivity activity;

    public PlanetsClickListener(ee.cylefen.celaje.PlanetsActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        ee.cylefen.celaje.PlanetsActivity activity = this.activity;
        switch(this.which) {
            case 0:
                java.util.List locations = unnamed.WeatherCalc.loadLocations(activity,
                        activity.appWidgetId);
                // With zero or one location there is nothing to cycle, so the click does nothing.
                if (locations.size() > 1) {
                    unnamed.WeatherCalc.cycleActiveLocation(activity, activity.appWidgetId);
                    unnamed.WeatherCalc.scheduleWidgetUpdate(activity, activity.appWidgetId, false);
                    // The schedule comes first, then the screen reloads for the new active
                    // location.
                    activity.refreshContent();
                }
                break;
            case 1:
                activity.northOffset = activity.rawAzimuth;
                android.widget.Toast.makeText(activity,
                                ee.cylefen.celaje.R.string.pl_north_set, android.widget.Toast.LENGTH_SHORT).show();
                break;
            default:
                // Null means no manual offset is set.
                activity.northOffset = null;
                android.widget.Toast.makeText(activity,
                                ee.cylefen.celaje.R.string.pl_auto_set, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
