package unnamed;

import ee.cylefen.celaje.ConfigActivity;

/**
 * Holds a config activity with a slot index and an action.
 */
public final class WidgetSlot {
    public final int action;
    public final ConfigActivity activity;
    public final int slot;

    public WidgetSlot(ConfigActivity activity, int slot, int action) {
        this.action = action;
        this.activity = activity;
        this.slot = slot;
    }
}
