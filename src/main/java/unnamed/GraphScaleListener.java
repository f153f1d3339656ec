/*
 * Turns pinch gestures into graph zoom changes. During a pinch it multiplies the graph's current
 * zoom by each scale factor around the focus point. At the end it reports the final zoom through
 * the graph's zoom-changed callback.
 */
package unnamed;

public final class GraphScaleListener extends android.view.ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ee.cylefen.celaje.GraphView graphView;

    public GraphScaleListener(ee.cylefen.celaje.GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public final boolean onScale(android.view.ScaleGestureDetector scaleGesture) {
        ee.cylefen.celaje.GraphView graphView = this.graphView;
        // The detector's scale factor is relative, so multiplying by the current zoom gives the
        // absolute target. Zoom 2.0 times factor 1.1 gives 2.2.
        float newZoom = graphView.zoom * scaleGesture.getScaleFactor();
        graphView.zoomTo(newZoom, scaleGesture.getFocusX(), scaleGesture.getFocusY());
        // Returning true marks the factor as consumed, so the next one is measured from this point
        // rather than accumulated.
        return true;
    }

    @Override
    public final boolean onScaleBegin(android.view.ScaleGestureDetector scaleGesture) {
        android.view.ViewParent parent = this.graphView.getParent();
        if (parent != null) {
            // Stops the parent from intercepting the touch stream, so a scrolling container does
            // not take over the pinch.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public final void onScaleEnd(android.view.ScaleGestureDetector scaleGesture) {
        ee.cylefen.celaje.GraphView graphView = this.graphView;
        DaySwipeListener zoomChangedCallback = graphView.getOnZoomChanged();
        if (zoomChangedCallback != null) {
            // The callback gets the zoom only once, at gesture end, not on every scale step.
            zoomChangedCallback.invoke(graphView.zoom);
        }
    }
}
