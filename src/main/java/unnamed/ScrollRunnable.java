/*
 * Restores the scroll positions of a horizontal and a vertical scroll view. Either view may be
 * null and is then skipped.
 */
package unnamed;

import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public final class ScrollRunnable implements Runnable {
    public final HorizontalScrollView horizontalView;
    public final float scrollX;
    public final ScrollView verticalView;
    public final float scrollY;

    public ScrollRunnable(HorizontalScrollView horizontalView, float scrollX, ScrollView verticalView, float scrollY) {
        this.horizontalView = horizontalView;
        this.scrollX = scrollX;
        this.verticalView = verticalView;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        HorizontalScrollView horiz = this.horizontalView;
        if (horiz != null) {
            // The float is truncated toward zero before clamping, so -3.7 becomes -3 and then 0,
            // and 2.9 scrolls to 2.
            horiz.scrollTo((int) this.scrollX < 0 ? 0 : (int) this.scrollX, 0);
        }

        ScrollView vert = this.verticalView;
        if (vert != null) {
            vert.scrollTo(0, (int) this.scrollY < 0 ? 0 : (int) this.scrollY);
        }
    }
}
