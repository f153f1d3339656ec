/*
 * Handles clicks on the graph screen according to an action code fixed at construction. Code 0
 * cycles the widget's active location. Codes 1 and 2 zoom the graph. Code 3 opens configuration,
 * code 4 opens the sky screen, and any other code opens the tools screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import ee.cylefen.celaje.ConfigActivity;
import ee.cylefen.celaje.GraphActivity;
import ee.cylefen.celaje.GraphView;
import ee.cylefen.celaje.SkyActivity;
import ee.cylefen.celaje.ToolsActivity;

public final class GraphClickListener implements View.OnClickListener {
    public final int action;
    public final GraphActivity activity;

    public GraphClickListener(GraphActivity graphActivity, int action) {
        this.action = action;
        this.activity = graphActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GraphActivity graphActivity = this.activity;
        switch (this.action) {
            case 0:
                // Cycling happens only with more than one saved location; with one or none the
                // click does nothing.
                if (WeatherCalc.loadLocations(graphActivity, graphActivity.widgetId).size() > 1) {
                    WeatherCalc.cycleActiveLocation(graphActivity, graphActivity.widgetId);
                    // After the switch, the widget update is scheduled and the screen is
                    // refreshed, so both show the new location.
                    WeatherCalc.scheduleWidgetUpdate(graphActivity, graphActivity.widgetId, false);
                    graphActivity.refresh();
                    return;
                }
                return;
            case 1:
                GraphView graphView = graphActivity.graphView;
                if (graphView == null) {
                    WeatherCalc.throwUninitialized("graph");
                    // throwUninitialized always throws; this throw only ends the branch for the
                    // compiler.
                    throw null;
                }
                // 0.71428573 is 1 / 1.4, so one zoom-out undoes one zoom-in from action 2.
                graphView.zoomBy(0.71428573f);
                return;
            case 2:
                GraphView graphView2 = graphActivity.graphView;
                if (graphView2 == null) {
                    WeatherCalc.throwUninitialized("graph");
                    throw null;
                }
                graphView2.zoomBy(1.4f);
                return;
            case 3:
                // The widget id is passed as appWidgetId so the opened screen works on the same
                // widget.
                graphActivity.startActivity(new Intent(graphActivity, ConfigActivity.class).putExtra("appWidgetId", graphActivity.widgetId));
                return;
            case 4:
                graphActivity.startActivity(new Intent(graphActivity, SkyActivity.class).putExtra("appWidgetId", graphActivity.widgetId));
                return;
            default:
                // The default branch catches every code above 4 and any negative code.
                graphActivity.startActivity(new Intent(graphActivity, ToolsActivity.class));
                return;
        }
    }
}
