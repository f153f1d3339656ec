/*
 * Paints a polar sky chart in layers: rings, constellation segments, star dots, labelled markers,
 * then the four compass letters, so later layers lie on top. Data arrives through public fields
 * that the caller sets before invalidating. Stars come as flat triples of azimuth, altitude and
 * magnitude, lines as flat azimuth/altitude pair lists, and markers as objects. projectX and
 * projectY map altitude 90 to the center and altitude 0 to the outer ring, with north up and
 * azimuth growing clockwise.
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
import unnamed.SkyMarker;
import unnamed.WeatherCalc;

public final class StarsView extends View {

    public final void setTint(int c) {
        tint = c;
    }

    public double[] stars = new double[0];

    public List<double[]> lines = EmptyList.INSTANCE;

    public List<SkyMarker> markers = EmptyList.INSTANCE;

    public int tint = -1249295;

    public final float density = getResources().getDisplayMetrics().density;

    /**
     * Keeps the tint's RGB and replaces its alpha with the argument, which should be 0 to 255; for
     * example, 51 gives 0x33.
     */
    public final int withAlpha(int alpha) {
        return ((tint & 16777215) | (alpha << 24));
    }

    /**
     * Example: azimuth 90 and altitude 30 give cx + (2/3)·r, two thirds of the way toward the east
     * edge.
     */
    public static final float projectX(double az, double alt, float cx, float r) {
        return (cx + (float) ((1.0 - alt / 90.0) * Math.sin(Math.toRadians(az)) * r));
    }

    /**
     * Subtracts the cosine because screen y grows downward, which puts azimuth 0 above the center.
     */
    public static final float projectY(double az, double alt, float cy, float r) {
        return (cy - (float) ((1.0 - alt / 90.0) * Math.cos(Math.toRadians(az)) * r));
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The 16 dp margin leaves room for compass letters drawn 11 dp beyond the outer ring.
        final float cx = (float) getWidth() / 2,

                cy = (float) getHeight() / 2,
                r = Math.min(getWidth(), getHeight()) / 2f - 16f * density;

        final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(withAlpha(51));
        ring.setStrokeWidth(density);
        canvas.drawCircle(cx, cy, r, ring);
        canvas.drawCircle(cx, cy, r * .5f, ring);

        final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        line.setColor(withAlpha(85));
        line.setStrokeWidth(density);

        for (double[] arr : this.lines) {

            double prevAlt;
            double alt;

            // Segments are drawn only where both ends are above the horizon.
            for (int i = 2; i < arr.length; i += 2) {

                // At step i, arr[i−2] and arr[i−1] are the previous point and arr[i] and arr[i+1]
                // the current one; a list with a single point draws nothing.
                prevAlt = arr[i - 1];
                alt = arr[i + 1];

                if (prevAlt > 0.0 && alt > 0.0) {
                    canvas.drawLine(projectX((arr[i - 2]), prevAlt, cx, r), projectY((arr[i - 2]), prevAlt, cy, r),
                            projectX((arr[i]), alt, cx, r), projectY((arr[i]), alt, cy, r), line);
                }
            }
        }

        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

        dot.setColor(withAlpha(224));

        int index = 0;

        // Consumes three values per pass, so the array length must be a multiple of 3.
        while (index < stars.length) {
            double az = stars[index];
            double alt = stars[index + 1];
            double mag = stars[index + 2];

            if (alt > 0.0) {
                // Radius in dp: magnitude 0 gives 2.25, magnitude 3.3 or fainter clamps to 0.6,
                // and magnitude −1.9 or brighter clamps to 3.2.
                double size = WeatherCalc.coerceInDouble((4.5 - mag) * .5, 0.6, 3.2);

                canvas.drawCircle(projectX(az, alt, cx, r), projectY(az, alt, cy, r),
                        (float) size * density, dot);
            }
            index += 3;
        }

        Paint markerLabel = new Paint(Paint.ANTI_ALIAS_FLAG);

        markerLabel.setTextAlign(Paint.Align.CENTER);
        markerLabel.setTextSize(10f * density);

        final Paint markerDot = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (SkyMarker marker : this.markers) {

            double altitude = marker.altitude;
            int color = marker.color;

            if (!(altitude <= 0)) {

                float x = projectX(marker.azimuth, altitude, cx, r),

                        y = projectY(marker.azimuth, marker.altitude, cy, r);

                // Markers all share a 4 dp dot regardless of object, and each label baseline sits
                // 7 dp above the center.
                float radius = 4f * density;

                markerDot.setColor(color);
                canvas.drawCircle(x, y, radius, markerDot);

                markerLabel.setColor(color);
                canvas.drawText(marker.label, x, y - 7f * density, markerLabel);
            }
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12f * density);

        for (Pair direction : ListUtils.listOf(new Pair[] { new Pair<String, Double>("N", 0.0),
                new Pair<String, Double>("E", 90.0), new Pair<String, Double>("S", 180.0),
                new Pair<String, Double>("W", 270.0) })) {

            final String label = (String) direction.first;

            double rad = Math.toRadians(((Number) direction.second).doubleValue());

            final float dist = r + 11f * density,

                    x = cx + (float) (dist * Math.sin(rad)),

                    y = cy - (float) (dist * Math.cos(rad)) + 4f * density;

            // N always gets one fixed color, and the other letters use the tint at alpha 170.
            paint.setColor(WeatherCalc.equalsNullable(label, "N") ? -44462 : withAlpha(170));

            canvas.drawText(label, x, y, paint);
        }
    }
}
