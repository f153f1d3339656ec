/*
 * On each scroll change, asks the graph to redraw only while selectedIndex is zero or more; with a
 * negative index, scrolling does nothing.
 */
package unnamed;

import android.view.ViewTreeObserver;

import ee.cylefen.celaje.GraphView;

public final class GraphScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final GraphView graph;

    public GraphScrollListener(GraphView graph) {
        this.graph = graph;
    }

    @Override
    public final void onScrollChanged() {
        if (graph.selectedIndex >= 0) graph.invalidate();
    }
}
