/*
 * Handles two kinds of click, picked by mode. Mode 0 starts a place search. It trims the city
 * text, clears the results container and runs a PlaceSearchTask on a new thread. Any other mode
 * toggles the PlanetsActivity heading mode. It pushes the new state into the compass view and the
 * two north buttons, then refreshes the heading text.
 */
package unnamed;

public final class ActionClickListener implements android.view.View.OnClickListener {
    public final int mode;
    /**
     * Typed as KeyEvent.Callback, which both View and Activity implement. One class can then hold
     * an EditText in mode 0 or an activity otherwise. onClick casts by mode, so passing the wrong
     * kind of object throws ClassCastException.
     */
    public final android.view.KeyEvent.Callback first;
    public final android.view.View view;
    public final android.view.KeyEvent.Callback second;

    public ActionClickListener(android.view.KeyEvent.Callback first, android.view.View view,
                               android.view.KeyEvent.Callback second, int mode) {
        this.mode = mode;
        this.first = first;
        this.view = view;
        this.second = second;
    }

    @Override
    public final void onClick(android.view.View clicked) {
        switch(this.mode) {
            case 0:
                android.widget.EditText cityInput = (android.widget.EditText) this.first;
                android.widget.LinearLayout resultsContainer = (android.widget.LinearLayout) this.view;
                ee.cylefen.celaje.ConfigActivity configActivity = (ee.cylefen.celaje.ConfigActivity) this.second;
                // Trimming makes whitespace-only input count as empty, so nothing happens for it.
                String query = unnamed.StringUtils.trim(cityInput.getText().toString()).toString();
                if (query.length() != 0) {
                    // Old results are removed before the background task starts, so new entries do
                    // not pile up under earlier ones.
                    resultsContainer.removeAllViews();
                    (new Thread(new unnamed.PlaceSearchTask(
                            query, configActivity, resultsContainer, cityInput, 1)))
                            .start();
                }
                return;
            default:
                final ee.cylefen.celaje.PlanetsActivity planetsActivity =
                        (ee.cylefen.celaje.PlanetsActivity) this.first;
                final android.widget.TextView setNorthButton =
                        (android.widget.TextView) this.view;
                android.widget.TextView autoNorthButton =
                        (android.widget.TextView) this.second;
                // Flips the heading mode first; the compass, both buttons and the heading text all
                // read the new value.
                planetsActivity.headingEnabled = !planetsActivity.headingEnabled;
                ee.cylefen.celaje.PlanetCompassView compassView = planetsActivity.compassView;
                if (compassView == null) {
                    unnamed.WeatherCalc.throwUninitialized("compass");
                    throw null;
                }
                // The flag was already flipped, so the compass receives the state the user just
                // switched to.
                compassView.setCardinals(planetsActivity.headingEnabled);
                // The north buttons take no space while heading mode is off.
                setNorthButton.setVisibility(planetsActivity.headingEnabled ? android.view.View.VISIBLE : android.view.View.GONE);
                autoNorthButton.setVisibility(planetsActivity.headingEnabled ? android.view.View.VISIBLE : android.view.View.GONE);
                // This runs last so the text reflects the updated flag and visibility.
                planetsActivity.updateHeadingText();
        }
    }
}
