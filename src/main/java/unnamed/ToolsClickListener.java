/*
 * Opens a tool screen from a ToolsActivity card, using an explicit intent. Index 0 opens the
 * ruler, 1 the converter, and any other index the boil screen.
 */
package unnamed;

// Tool card click listeners, one per tool.
public final class ToolsClickListener implements android.view.View.OnClickListener {
    public final int index;
    public final ee.cylefen.celaje.ToolsActivity activity;

    public ToolsClickListener(ee.cylefen.celaje.ToolsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(this.index) {
            case 0:
                // The activity is the Context for both building the intent and starting it, so the
                // new screen joins the activity's task.
                android.content.Context context = this.activity;
                android.content.Intent rulerIntent = new android.content.Intent(context, ee.cylefen.celaje.RulerActivity.class);
                context.startActivity(rulerIntent);
                break;
            case 1:
                android.content.Context convertContext = this.activity;
                android.content.Intent convertIntent = new android.content.Intent(convertContext, ee.cylefen.celaje.ConvertActivity.class);
                convertContext.startActivity(convertIntent);
                break;
            // Every index other than 0 and 1 ends up here, so an unexpected index still opens the
            // boil screen.
            default:
                android.content.Context boilContext = this.activity;
                android.content.Intent boilIntent = new android.content.Intent(boilContext, ee.cylefen.celaje.BoilActivity.class);
                boilContext.startActivity(boilIntent);
        }
    }
}
