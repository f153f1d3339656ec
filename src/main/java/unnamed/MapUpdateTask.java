package unnamed;

import ee.cylefen.celaje.AstroActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the UI thread: installs the loaded tide map and redraws, keeping activity state
 * changes off the worker thread.
 */
public final class MapUpdateTask implements Runnable {
    public final AstroActivity activity;
    public final Map map;

    public MapUpdateTask(AstroActivity astroActivity, HashMap map) {
        this.activity = astroActivity;
        this.map = map;
    }

    @Override
    public final void run() {
        AstroActivity activity = this.activity;
        activity.tides = this.map;
        activity.refreshView();
    }
}
