/*
 * Draws a sky dome with two concentric rings, a center dot, eight compass labels just outside the
 * outer ring and one labelled dot for each target above the horizon. Callers pass targets through
 * setDots, which repaints at once, and a color through setTint. Positions use a linear projection:
 * altitude 90 maps to the center and altitude 0 to the outer ring. Azimuth runs clockwise from
 * north at the top, so east is on the right.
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

public final class SkyDomeView extends View {

    public SkyDomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setDots(List<SkyTarget> v) {
        this.dots = v;
        invalidate();
    }

    /**
     * Does not call invalidate, so a new tint shows only on the next redraw, such as the one
     * setDots triggers.
     */
    public final void setTint(int c) {
        tint = c;
    }

    public List<SkyTarget> dots = EmptyList.INSTANCE;

    public int tint = -1249295;

    public final float density = getResources().getDisplayMetrics().density;

    @Override
    public final void onDraw(Canvas canvas) {
        // The 18 dp margin leaves room for labels placed 11 dp beyond the ring; for example, a 300
        // by 400 px view at density 2 gives r = 150 − 36 = 114 px.
        final float cx = (float) getWidth() / 2,

                cy = (float) getHeight() / 2,
                r = Math.min(getWidth(), getHeight()) / 2f - 18f * density;

        final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

        ring.setStyle(Paint.Style.STROKE);
        // Keeps the tint's RGB and forces alpha to 0x33 (51). The zenith dot below uses 0x66
        // (102).
        ring.setColor((tint & 16777215) | 855638016);

        ring.setStrokeWidth(density * 1f);
        canvas.drawCircle(cx, cy, r, ring);
        canvas.drawCircle(cx, cy, r * .5f, ring);

        final Paint zenithDot = new Paint(Paint.ANTI_ALIAS_FLAG);
        zenithDot.setColor((tint & 16777215) | 1711276032);

        canvas.drawCircle(cx, cy, density * 1.5f, zenithDot);

        final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(density * 12f);

        for (Pair direction : ListUtils.listOf(new Pair[] { new Pair<String, Double>("N", 0.0),
                new Pair<String, Double>("E", 90.0), new Pair<String, Double>("S", 180.0),
                new Pair<String, Double>("W", 270.0),
                new Pair<String, Double>("NE", 45.0),
                new Pair<String, Double>("SE", 135.0),
                new Pair<String, Double>("SW", 225.0),
                new Pair<String, Double>("NW", 315.0) })) {

            final String name = (String) direction.first;
            boolean cardinal;
            double rad = Math.toRadians(((Number) direction.second).doubleValue());

            // Sine gives the x offset and minus cosine the y offset, so azimuth 0 lands above the
            // center; the extra 4 dp moves the text baseline down.
            final float x = cx + (float) ((r + density * 11f) * Math.sin(rad)),

                    y = cy - (float) ((r + density * 11f) * Math.cos(rad)) + density * 4f;
            // Single-letter labels are the main directions and are drawn larger.
            cardinal = name.length() == 1;

            // N always gets one fixed color; other labels use the tint's RGB at alpha 170 for
            // single letters and 85 for two-letter ones.
            label.setColor(name.equals("N") ? -44462 : ((cardinal ? 170 : 85) << 24) | (tint & 16777215));

            label.setTextSize(density * (cardinal ? 12f : 9f));
            canvas.drawText(name, x, y, label);
        }

        Paint nameLabel = new Paint(Paint.ANTI_ALIAS_FLAG);

        nameLabel.setTextAlign(Paint.Align.CENTER);
        nameLabel.setTextSize(density * 10f);

        final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (SkyTarget target : this.dots) {

            double altitude = target.altitude;
            int color = target.color;

            if (!(altitude <= 0)) {

                double rad = Math.toRadians(target.azimuth);

                // Altitude 45 gives (1 − 0.5)·r, which puts the dot on the inner half-radius ring.
                float dist = (float) ((1.0 - target.altitude / 90.0) * r);

                float x = cx + (float) (dist * Math.sin(rad)),

                        y = cy - (float) (dist * Math.cos(rad));

                // Brighter objects (lower magnitude) get a larger dot.
                float radius = (float) WeatherCalc.coerceInDouble(5.0 - (target.magnitude + 4.4) * .4, 3.0, 6.0) * density,

                        textY = y - radius - 3f * density;

                // In the radius formula above, magnitude −4.4 gives 5 dp and magnitude 0 gives 5 −
                // 1.76 = 3.24 dp, while magnitude 1 or fainter clamps to 3 dp; the name is drawn 3
                // dp above the top of the dot.
                dot.setColor(color);
                canvas.drawCircle(x, y, radius, dot);

                nameLabel.setColor(color);
                canvas.drawText(target.name, x, textY, nameLabel);
            }
        }
    }
}
