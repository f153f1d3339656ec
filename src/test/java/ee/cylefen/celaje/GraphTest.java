/*
 * Robolectric tests for the hourly graph screen at a fixed 360x740 dp xhdpi size. Each test seeds
 * places, opens GraphActivity for a widget id and polls until GraphView's entries are filled. The
 * tests then read the view's fields directly (zoom, selectedIndex, tides, contentHeight, hitRect)
 * and drive it with clicks and hand-built touch events. Zoom is read from and written to the "ilm"
 * preferences, so a later open picks it up. Drawing into a bitmap is what places the info badge's
 * hitRect, so tests that tap the badge draw first.
 */
package ee.cylefen.celaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The hourly graph screen (GraphActivity + GraphView) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class GraphTest {
    static final int ID = 42;
    /**
     * Bare JSON objects rather than lists, so tests can join them into one- or two-place lists.
     */
    static final String BREST = "{\"n\":\"Brest\",\"lat\":48.39,\"lon\":-4.49}";
    static final String BERLIN = "{\"n\":\"Berlin\",\"lat\":52.52,\"lon\":13.41}";

    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.useServer();
        // The same preferences file the screen uses for zoom and the active place index.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ilm", Context.MODE_PRIVATE);
    }

    /** Opens the graph for widget ID and waits until ForecastLoader's result is on the graph. */
    static GraphActivity open() {
        return open(ID);
    }

    static GraphActivity open(int widgetId) {
        GraphActivity activity = Robolectric.buildActivity(GraphActivity.class,
                new Intent().putExtra("appWidgetId", widgetId)).setup().get();
        GraphView graph = activity.graphView;
        // The forecast loads asynchronously, so the test polls until the graph holds data.
        TestSupport.until(() -> !graph.entries.isEmpty());
        return activity;
    }

    @Test
    public void opensLoadsTheForecastAndDrawsTheBands() {
        TestSupport.seedPlaces(ID, "[" + BREST + "]");
        GraphActivity activity = open();
        GraphView graph = activity.graphView;
        assertEquals("Brest", activity.titleView.getText().toString());
        // Seven days of hourly entries: 7 × 24 = 168.
        assertEquals(7 * 24, graph.entries.size());
        assertTrue(activity.subtitleView.getText().toString().endsWith("Best match"));
        assertNotNull("coastal place has a tide curve", graph.tides);
        // The view sizes itself from the data: 8 dp margins + 15 dp per hour wide, all bands high,
        // and scrolls both ways inside ScrollView > HorizontalScrollView.
        float density = graph.density;
        // Width is (16 + 168 × 15) = 2536 dp; at xhdpi density 2 that is 5072 px, truncated to
        // int.
        assertEquals((int) ((16 + 168 * 15) * density), graph.getWidth());
        assertEquals((int) graph.contentHeight, graph.getHeight());
        HorizontalScrollView horizontal = (HorizontalScrollView) graph.getParent();
        ScrollView vertical = (ScrollView) horizontal.getParent();
        // Both sizes exceed their scroll containers, so the graph can scroll both ways.
        assertTrue(graph.getWidth() > horizontal.getWidth());
        assertTrue(graph.getHeight() > vertical.getHeight());

        draw(graph);
        // hitRect stays empty until onDraw has placed the badge.
        assertFalse("cloud band drew its info badge", graph.hitRect.isEmpty());
    }

    @Test
    public void bandsFollowTheData() {
        TestSupport.seedPlaces(ID, "[" + BREST + "]");
        float withTide = open().graphView.contentHeight;
        TestSupport.seedPlaces(ID, "[" + BERLIN + "]");
        GraphView inland = open().graphView;
        assertNull(inland.tides);
        // The tide band (120 dp) and its gap (12 dp) are left out.
        assertEquals(withTide - 132 * inland.density, inland.contentHeight, 0.01f);
    }

    @Test
    public void zoomButtonsAndPinchAreClampedAndSaved() {
        TestSupport.seedPlaces(ID, "[" + BREST + "]");
        // 9 is above the allowed range; on open it is clamped to the maximum of 4.
        prefs.edit().putFloat("graph_zoom", 9f).commit();
        GraphActivity activity = open();
        GraphView graph = activity.graphView;
        assertEquals("saved zoom restored, clamped to 4", 4f, graph.zoom, 0f);

        View in = activity.findViewById(R.id.graph_zoom_in);
        View out = activity.findViewById(R.id.graph_zoom_out);
        // Zoom in at the maximum does nothing; zoom out divides by 1.4, giving 4 / 1.4 ≈ 2.857,
        // which is saved at once.
        in.performClick();
        assertEquals(4f, graph.zoom, 0f);
        out.performClick();
        assertEquals(4f / 1.4f, graph.zoom, 0.001f);
        assertEquals(graph.zoom, prefs.getFloat("graph_zoom", 0f), 0f);
        // Further steps give 2.041, 1.458 and 1.041, then 0.744, which is clamped to the minimum
        // of 1; the fifth click stays at 1.
        for (int i = 0; i < 5; i++) {
            out.performClick();
        }
        assertEquals(1f, graph.zoom, 0f);
        in.performClick();
        // One step in from the minimum gives 1 × 1.4.
        assertEquals(1.4f, prefs.getFloat("graph_zoom", 0f), 0.001f);
        // Runs the pending relayout so the new width is in place before it is checked: 2536 dp × 2
        // × 1.4 = 7100.8, truncated to 7100 px.
        ShadowLooper.idleMainLooper();
        assertEquals((int) ((16 + 168 * 15) * graph.density * graph.zoom), graph.getWidth());

        // Pinch: two fingers spread from 400 px to 880 px apart; the zoom is saved when they lift.
        long t = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 300, 300));
        // Pointer 1 goes down; the spread then grows from 400 to 440, 660 and 880 px, a ratio of
        // 2.2.
        graph.dispatchTouchEvent(touch(t, secondPointer(MotionEvent.ACTION_POINTER_DOWN), 300, 300, 700, 300));
        graph.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, 280, 300, 720, 300));
        graph.dispatchTouchEvent(touch(t + 40, MotionEvent.ACTION_MOVE, 170, 300, 830, 300));
        graph.dispatchTouchEvent(touch(t + 60, MotionEvent.ACTION_MOVE, 60, 300, 940, 300));
        graph.dispatchTouchEvent(touch(t + 80, secondPointer(MotionEvent.ACTION_POINTER_UP), 60, 300, 940, 300));
        graph.dispatchTouchEvent(touch(t + 80, MotionEvent.ACTION_UP, 60, 300));
        // The pinch starts at 1.4, so the zoom only has to rise past that.
        assertTrue(graph.zoom > 1.5f);
        assertEquals(graph.zoom, prefs.getFloat("graph_zoom", 0f), 0f);

        // A fresh screen restores the zoom the pinch saved.
        assertEquals(graph.zoom, open().graphView.zoom, 0f);
    }

    @Test
    public void tapSelectsTheHourAndTheBadgeExplainsTheCloudBand() {
        TestSupport.seedPlaces(ID, "[" + BREST + "]");
        GraphActivity activity = open();
        GraphView graph = activity.graphView;
        Bitmap plain = draw(graph);
        // One hour is 15 dp, which is 30 px at density 2, after a left margin of 8 dp, or 16 px.
        float hour = 15 * graph.density;
        float y = 200;

        // x = 16 + 10.5 × 30 = 331 px, the middle of hour 10.
        tap(graph, 8 * graph.density + 10.5f * hour, y);
        assertEquals(10, graph.selectedIndex);
        assertFalse("the tooltip is drawn", plain.sameAs(draw(graph)));
        // A second tap on the selected hour clears the selection.
        tap(graph, 8 * graph.density + 10.5f * hour, y);
        assertEquals(-1, graph.selectedIndex);
        // x = 2 px lies inside the 16 px margin, so no hour is picked.
        tap(graph, 2, y); // left margin: before the first hour
        assertEquals(-1, graph.selectedIndex);

        // The badge's hitRect was set by the draws above; tapping it shows the info toast instead
        // of selecting an hour.
        tap(graph, graph.hitRect.centerX(), graph.hitRect.centerY());
        assertEquals(activity.getString(R.string.graph_info), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, graph.selectedIndex);

        // Zoomed in, touch points are divided by the zoom before picking the hour.
        activity.findViewById(R.id.graph_zoom_in).performClick();
        // The screen coordinates are multiplied by the current zoom, so dividing them back lands
        // in the middle of hour 20.
        tap(graph, (8 * graph.density + 20.5f * hour) * graph.zoom, y * graph.zoom);
        assertEquals(20, graph.selectedIndex);
    }

    @Test
    public void titleCyclesPlacesAndButtonsOpenTheOtherScreens() {
        // Cycling refreshes the widget too, so the graph belongs to a widget on a home screen.
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The shadow registers a real widget id for the widget provider, so the refresh after
        // cycling has a widget to update.
        int id = shadowOf(manager).createWidget(WeatherWidget.class, R.layout.weather_widget);
        TestSupport.seedPlaces(id, "[" + BREST + "," + BERLIN + "]");
        GraphActivity activity = open(id);
        // With more than one place the title ends in "  ›" and taps cycle through the places.
        assertEquals("Brest  ›", activity.titleView.getText().toString());

        activity.titleView.performClick();
        assertEquals(1, prefs.getInt("active_" + id, 0));
        assertEquals("Berlin  ›", activity.titleView.getText().toString());
        // The graph reloads for Berlin (no tide) and the widget is refreshed for it.
        TestSupport.until(() -> activity.graphView.tides == null && !activity.graphView.entries.isEmpty()
                && prefs.contains("lf_" + id + "_1"));
        activity.titleView.performClick();
        // Past the last place the index wraps back to 0.
        assertEquals("wraps around", 0, prefs.getInt("active_" + id, -1));
        TestSupport.until(() -> activity.graphView.tides != null && prefs.contains("lf_" + id + "_0"));

        activity.findViewById(R.id.graph_settings).performClick();
        assertStarted(activity, ConfigActivity.class, id);
        activity.findViewById(R.id.graph_sky).performClick();
        assertStarted(activity, SkyActivity.class, id);
        activity.findViewById(R.id.graph_tools).performClick();
        // Tools is started without an appWidgetId, so the -1 default comes back.
        assertStarted(activity, ToolsActivity.class, -1);
    }

    @Test
    public void withNoPlaceTheScreenFinishesAndOnePlaceDoesNotCycle() {
        GraphActivity empty = Robolectric.buildActivity(GraphActivity.class,
                new Intent().putExtra("appWidgetId", ID)).setup().get();
        // The screen finishes before building the graph, so graphView stays null.
        assertTrue(empty.isFinishing());
        assertNull(empty.graphView);

        TestSupport.seedPlaces(ID, "[" + BREST + "]");
        GraphActivity single = open();
        single.titleView.performClick();
        // With one place a tap stores no active index and the title has no arrow.
        assertFalse(prefs.contains("active_" + ID));
        assertEquals("Brest", single.titleView.getText().toString());
    }

    static void assertStarted(Activity from, Class<?> screen, int widgetId) {
        // Each call takes the next started intent off the shadow's queue, so the checks must
        // follow the click order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(widgetId, started.getIntExtra("appWidgetId", -1));
    }

    /** Draws the graph's left 800 px into a bitmap (onDraw also places the info badge's hitRect). */
    static Bitmap draw(GraphView graph) {
        // Only 800 px wide, whatever the graph's width, but its full height, so the left part with
        // the cloud band and badge is rendered.
        Bitmap bitmap = Bitmap.createBitmap(800, graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, x, y));
        // Idling past the double-tap timeout keeps the next tap from being read as the second half
        // of a double tap.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // no double tap
    }

    static int secondPointer(int action) {
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** A touch-screen event with one pointer per (x, y) pair. */
    static MotionEvent touch(long time, int action, float... xy) {
        // xy holds x, y pairs; integer division drops an unpaired last value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids match their indices, 0 for the first finger and 1 for the second.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // No meta or button state, precision 1 on both axes, device 0, no edge flags, touchscreen
        // source and no flags.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
