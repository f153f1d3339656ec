/*
 * Handles the add button on the place setup screen. It copies the current draft place into the
 * activity's location list unless the list already holds 25 entries. It then clears the name field
 * and the chip row and redraws the list.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import ee.cylefen.celaje.ConfigActivity;
import ee.cylefen.celaje.R;

public final class AddPlaceClickListener implements View.OnClickListener {
    public final ConfigActivity activity;
    public final Place placeDraft;
    public final EditText nameInput;
    public final LinearLayout chipContainer;

    public AddPlaceClickListener(ConfigActivity activity, Place placeDraft, EditText nameInput, LinearLayout chipContainer) {
        this.activity = activity;
        this.placeDraft = placeDraft;
        this.nameInput = nameInput;
        this.chipContainer = chipContainer;
    }

    @Override
    public final void onClick(View view) {
        ConfigActivity activity = this.activity;
        Place placeDraft = this.placeDraft;
        EditText nameInput = this.nameInput;
        LinearLayout chipContainer = this.chipContainer;
        // The cap is checked before adding, so the list never grows past 25. The same number is
        // passed into the toast message.
        if (activity.locations.size() >= 25) {
            Toast.makeText(activity, activity.getString(R.string.cfg_max_places, 25), Toast.LENGTH_SHORT).show();
            return;
        }
        // The new GeoPoint takes the draft's name, lat and lon as they are at click time.
        activity.locations.add(new GeoPoint(placeDraft.name, placeDraft.lat, placeDraft.lon));
        nameInput.setText("");
        chipContainer.removeAllViews();
        activity.refreshLocationList();
    }
}
