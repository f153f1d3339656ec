/*
 * Loads tide stations near the activity's latitude and longitude, then posts the map with
 * runOnUiThread, where MapUpdateTask stores it and redraws.
 */
package unnamed;

import ee.cylefen.celaje.AstroActivity;

import java.util.HashMap;

public final class AstroDataLoader implements Runnable {
    public final AstroActivity activity;

    public AstroDataLoader(AstroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AstroActivity target = activity;
        HashMap map = WeatherCalc.loadTideStations(target, target.latitude, target.longitude);
        target.runOnUiThread(new MapUpdateTask(target, map));
    }
}
