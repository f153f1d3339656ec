package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import ee.cylefen.celaje.AstroView;
import ee.cylefen.celaje.GraphView;
import ee.cylefen.celaje.R;

/**
 * Gestures of two custom views. Kind 0: a horizontal fling on AstroView moves one day. Kind 1: a
 * tap on GraphView selects or clears an hour, or explains the cloud band when it hits the info
 * badge.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final View view;
    public final int kind;

    public GestureListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    /**
     * Claims every gesture at its start; a view that ignores DOWN never receives the rest.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the AstroView kind handles flings. Returning false leaves the fling unhandled for
        // other kinds.
        if (this.kind != 0) {
            return false;
        }
        // Kind 0 requires the view to be an AstroView, or this cast throws.
        DaySwipeListener listener = ((AstroView) this.view).getOnDaySwipe();
        // Only mostly horizontal flings count. A swipe to the left shows the next day, like the
        // forward button.
        if (Math.abs(velocityX) <= Math.abs(velocityY) || listener == null) {
            return false;
        }
        // The argument is a day offset boxed to Integer: +1 for the next day, -1 for the previous
        // one.
        listener.invoke(velocityX < 0.0F ? 1 : -1);
        return true;
    }

    /**
     * Fires on the finger lifting, without waiting out the double-tap timeout.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (this.kind != 1) {
            return false;
        }
        GraphView graph = (GraphView) this.view;
        // The canvas is drawn scaled by zoom, so touch points are mapped back to unzoomed
        // coordinates, the ones hitRect and xOf use.
        float x = e.getX() / graph.zoom;
        float y = e.getY() / graph.zoom;
        if (graph.hitRect.contains(x, y)) {
            Toast.makeText(graph.getContext(), R.string.graph_info, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Inverse of xOf: hour i spans [8 dp + i * pxPerHour, 8 dp + (i + 1) * pxPerHour).
        int index = (int) Math.floor((x - 8.0F * graph.density) / GraphView.pxPerHourOf(graph));
        if (index >= 0 && index < graph.entries.size()) {
            // Tapping the selected hour again clears the selection.
            graph.selectedIndex = index == graph.selectedIndex ? -1 : index;
            graph.invalidate();
        }
        // Taps that hit no hour are still consumed.
        return true;
    }
}
