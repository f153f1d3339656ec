package unnamed;

import android.content.Intent;
import android.view.View;

import ee.cylefen.celaje.AstroActivity;
import ee.cylefen.celaje.PlanetsActivity;
import ee.cylefen.celaje.SkyActivity;
import ee.cylefen.celaje.StarsActivity;

/**
 * Opens the stars, planets or astro screen for action 0, 1 or any other value, passing the widget
 * id on so the new screen serves the same widget.
 */
public final class SkyNavListener implements View.OnClickListener {
    public final int action;
    public final SkyActivity activity;

    public SkyNavListener(SkyActivity a, int n) {
        this.action = n;
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        int selected = action;
        SkyActivity target = activity;
        switch (selected) {
            case 0:
                // The extra key "appWidgetId" must match what the target screen reads.
                target.startActivity(new Intent(target, StarsActivity.class).putExtra("appWidgetId", target.widgetId));
                return;
            case 1:
                target.startActivity(new Intent(target, PlanetsActivity.class).putExtra("appWidgetId", target.widgetId));
                return;
            default:
                target.startActivity(new Intent(target, AstroActivity.class).putExtra("appWidgetId", target.widgetId));
                return;
        }
    }
}
