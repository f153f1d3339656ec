/*
 * Opens one of three screens from SkyActivity based on the action code: 0 for StarsActivity, 1 for
 * PlanetsActivity, otherwise AstroActivity. Each intent carries the activity's widgetId as the
 * "appWidgetId" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import ee.cylefen.celaje.AstroActivity;
import ee.cylefen.celaje.PlanetsActivity;
import ee.cylefen.celaje.SkyActivity;
import ee.cylefen.celaje.StarsActivity;

public final class SkyNavListener implements View.OnClickListener {
    public final int action;
    public final SkyActivity activity;

    public SkyNavListener(SkyActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.startActivity(new Intent(activity, StarsActivity.class).putExtra("appWidgetId", activity.widgetId));
                return;
            case 1:
                activity.startActivity(new Intent(activity, PlanetsActivity.class).putExtra("appWidgetId", activity.widgetId));
                return;
            // Any action other than 0 or 1 lands here, so unknown codes open AstroActivity.
            default:
                activity.startActivity(new Intent(activity, AstroActivity.class).putExtra("appWidgetId", activity.widgetId));
                return;
        }
    }
}
