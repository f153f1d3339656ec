package unnamed;

import ee.cylefen.celaje.ConfigActivity;

/**
 * Holds a config activity with a slot index and an id.
 */
public final class WidgetSlot {
    public final int id;
    public final ConfigActivity activity;
    public final int slot;

    public WidgetSlot(ConfigActivity activity, int slot, int id) {
        this.id = id;
        this.activity = activity;
        this.slot = slot;
    }
}
