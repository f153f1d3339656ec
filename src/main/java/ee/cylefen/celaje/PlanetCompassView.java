/*
 * Draws a fixed-scale sky window around a pointing direction. Callers write bearing and altitude
 * straight into the fields and replace targets and cardinals through setters that redraw. onDraw
 * turns degree offsets into pixels with one linear scale per axis. It then draws the horizon line
 * and label, optional compass ticks, a reticle at the view centre, and each target either at its
 * scaled spot or clamped to an edge.
 */
package ee.cylefen.celaje;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import unnamed.EmptyList;
import unnamed.ListUtils;
import unnamed.Pair;
import unnamed.SkyTarget;
import unnamed.WeatherCalc;

/**
 * "Planet compass" — plots targets on a narrow equirectangular sky window:
 * azimuth spans ±halfWidthDeg around bearing, altitude spans ±halfHeightDeg
 * around altitude, both about the current pointing centre. Targets off the
 * window dock at the nearest edge, dimmed. Positions arrive from the caller
 * (SkyTarget); this view only plots.
 */
public final class PlanetCompassView extends View {

    /**
     * Writing bearing or altitude does not invalidate the view, so the caller must request a
     * redraw after changing them.
     */
    public double bearing;       // facing direction, degrees
    public double altitude;      // centre altitude, degrees
    /**
     * Together with halfHeightDeg, this gives a window 110° wide and 84° tall.
     */
    public final double halfWidthDeg = 55;
    public final double halfHeightDeg = 42;
    public List<SkyTarget> targets = EmptyList.INSTANCE;
    public boolean showCardinals;
    public int tint = 0xFFECEFF1;        // default chrome tint
    /**
     * Read once at construction; every size below is given in dp and multiplied by it.
     */
    public final float density = getResources().getDisplayMetrics().density;

    public PlanetCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tint colour with the given alpha. */
    public static final int withAlpha(PlanetCompassView view, int alpha) {
        // Keeps the tint's RGB and replaces its alpha, e.g. the default 0xFFECEFF1 with alpha 42
        // (0x2A) gives 0x2AECEFF1.
        return view.tint & 0x00FFFFFF | alpha << 24;
    }

    public final void setCardinals(boolean show) {
        showCardinals = show;
        invalidate();
    }

    public final void setTargets(List<SkyTarget> list) {
        targets = list;
        invalidate();
    }

    public final void setTint(int color) {
        // Does not invalidate, so a new tint shows at the next redraw.
        tint = color;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // An offset of Δ° from the pointing centre lands Δ·(halfPx/halfWidthDeg)
        // pixels from the view centre.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // E.g. an 1100 px wide view gives 550 / 55 = 10 px per degree.
        float xPerDeg = getWidth() / 2f / (float) halfWidthDeg;
        float yPerDeg = getHeight() / 2f / (float) halfHeightDeg;

        // Horizon rule + label.
        float horizonY = cy + (float) altitude * yPerDeg;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(withAlpha(this, 42));
        line.setStrokeWidth(1 * density);
        canvas.drawLine(0, horizonY, getWidth(), horizonY, line);
        Paint hz = new Paint(Paint.ANTI_ALIAS_FLAG);
        hz.setColor(withAlpha(this, 102));
        float labelSize = 9f * density;
        hz.setTextSize(labelSize);
        canvas.drawText("horizon", 6 * density, horizonY - 4 * density, hz);

        // Ground ticks: 8 points of the compass along the horizon, N emphasised.
        if (showCardinals) {
            Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint lab = new Paint(Paint.ANTI_ALIAS_FLAG);
            lab.setTextSize(12f * density);
            lab.setTextAlign(Paint.Align.CENTER);
            for (Pair c : ListUtils.listOf(new Pair[]{
                    new Pair("N", 0.0), new Pair("NE", 45.0), new Pair("E", 90.0), new Pair("SE", 135.0),
                    new Pair("S", 180.0), new Pair("SW", 225.0), new Pair("W", 270.0), new Pair("NW", 315.0),
            })) {
                String name = (String) c.first;
                double az = ((Number) c.second).doubleValue();
                // Wraps the difference into [-180, 180). The +540 offsets the negative remainders
                // from Java's %, e.g. az 10 and bearing 350: -340 → 200 → 200 → 20.
                double delta = ((((az - bearing) % 360.0) + 540.0) % 360.0) - 180.0;
                // Ticks outside the window are skipped, not docked like targets.
                if (Math.abs(delta) > halfWidthDeg) continue;
                float x = cx + (float) delta * xPerDeg;
                // North is drawn red and with a 2.5 dp stroke; the other seven points use the
                // 187-alpha tint at 1 dp.
                boolean north = WeatherCalc.equalsNullable(name, "N");
                int color = north ? 0xFFFF5252 : withAlpha(this, 187);
                tick.setColor(color);
                tick.setStrokeWidth((north ? 2.5f : 1f) * density);
                canvas.drawLine(x, horizonY - 8 * density, x, horizonY + 8 * density, tick);
                lab.setColor(color);
                canvas.drawText(name, x, horizonY - 12 * density, lab);
            }
        }

        // Centre aperture = the pointing reticle.
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(withAlpha(this, 136));
        ring.setStrokeWidth(1.2f * density);
        canvas.drawCircle(cx, cy, 10 * density, ring);
        canvas.drawLine(cx - 16 * density, cy, cx - 10 * density, cy, ring);
        canvas.drawLine(cx + 10 * density, cy, cx + 16 * density, cy, ring);
        canvas.drawLine(cx, cy - 16 * density, cx, cy - 10 * density, ring);
        canvas.drawLine(cx, cy + 10 * density, cx, cy + 16 * density, ring);

        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        float labelTextSize = 11f * density;
        txt.setTextSize(labelTextSize);
        txt.setTextAlign(Paint.Align.CENTER);
        for (SkyTarget t : targets) {
            String name = t.name;
            double tBearing = t.azimuth;
            double tAlt = t.altitude;
            int color = t.color;
            // Uses the same wrap as the ticks, so a target just across north from the bearing
            // lands on the near side.
            double delta = ((((tBearing - bearing) % 360.0) + 540.0) % 360.0) - 180.0;
            double dAlt = tAlt - altitude;
            // Both axes must fit, e.g. delta 30° but dAlt 50° is off the 42° half-height, so the
            // target docks.
            boolean onscreen = Math.abs(delta) <= halfWidthDeg && Math.abs(dAlt) <= halfHeightDeg;
            float bigDotRadius = 6f * density;
            float smallDotRadius = 4f * density;
            float dockOff = 14f * density;
            if (onscreen) {
                float x = cx + (float) delta * xPerDeg;
                // Subtracted because screen y grows downward, so higher targets plot above the
                // centre.
                float y = cy - (float) dAlt * yPerDeg;
                // A target within 3.5° of the reticle on both axes gets the larger dot plus a ring
                // of labelTextSize (11 dp) radius.
                boolean bright = Math.abs(delta) < 3.5 && Math.abs(dAlt) < 3.5;
                dot.setColor(color);
                canvas.drawCircle(x, y, (bright ? bigDotRadius : smallDotRadius), dot);
                if (bright) {
                    Paint highlightRing = new Paint(Paint.ANTI_ALIAS_FLAG);
                    highlightRing.setStyle(Paint.Style.STROKE);
                    highlightRing.setColor(color);
                    highlightRing.setStrokeWidth(2 * density);
                    canvas.drawCircle(x, y, labelTextSize, highlightRing);
                }
                txt.setColor(color);
                // The label sits labelSize (9 dp) above the dot's centre.
                canvas.drawText(name, x, y - labelSize, txt);
            } else {
                // Docked: clamp to the view edge and dim.
                // Math.max keeps the upper bound at least dockOff, so the range stays valid when the
                // view is narrower than twice dockOff.
                float x = WeatherCalc.coerceInFloat(cx + (float) delta * xPerDeg, dockOff, Math.max(dockOff, getWidth() - dockOff));
                float y = WeatherCalc.coerceInFloat(cy - (float) dAlt * yPerDeg, dockOff, Math.max(dockOff, getHeight() - dockOff));
                // Alpha 0x99 replaces the target's own alpha, so docked targets look equally dim
                // whatever their colour.
                dot.setColor((color & 0x00FFFFFF) | 0x99000000);
                canvas.drawCircle(x, y, 3 * density, dot);
                txt.setColor((color & 0x00FFFFFF) | 0x99000000);
                canvas.drawText(name, x, y - 7 * density, txt);
            }
        }
    }
}
