/*
 * Draws a ruler down the view's height, with millimeter ticks along the left edge and
 * sixteenth-of-an-inch ticks along the right. Tick spacing comes from the screen's vertical dpi
 * times `calibration`, so both scales stretch together; setCal and setTint store a value and
 * invalidate to redraw. Every paint takes the RGB of `tint` and an alpha chosen per element
 * through withAlpha.
 */
package ee.cylefen.celaje;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Drawn ruler surface — millimeters on the left, sixteenths of an inch on the
 *  right, labels every centimeter/inch. */
public final class RulerView extends View {

    /**
     * Multiplier on the reported dpi; 1.0 uses the screen's value unchanged.
     */
    public double calibration = 1.0;
    public final void setCal(double value) { calibration = value; invalidate(); }

    /**
     * Vertical pixels per inch, used because the scales run along the y axis.
     */
    public final double yDpi;

    public int tint = 0xFFECEFF1;
    public final void setTint(int value) { tint = value; invalidate(); }

    /** The tint with the given alpha (0–255). */
    public final int withAlpha(int a) { return 0 | a << 24 | tint & 0x00FFFFFF; }

    /**
     * Display metrics are read once here; later changes are not picked up.
     */
    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        yDpi = getResources().getDisplayMetrics().ydpi;
        this.density = getResources().getDisplayMetrics().density;
    }

    public final float density;

    @Override public final void onDraw(Canvas canvas) {
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setColor(withAlpha(0xCC));
        stroke.setStrokeWidth(1f * density);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(withAlpha(0xCC));
        text.setTextSize(11f * density);

        // Real millimeters from the physical dpi; calibration corrects the screen's reported value.
        double mmPx = yDpi / 25.4 * calibration;
        // Ticks continue until they pass the bottom edge, e.g. ydpi 400, calibration 1 → 15.75 px
        // per mm.
        for (int mm = 0; mm * mmPx <= getHeight(); mm++) {
            float y = (float) (mm * mmPx);
            // Centimeter, half-centimeter and millimeter ticks are 28, 18 and 10 dp long.
            float len = mm % 10 == 0 ? 28 * density : mm % 5 == 0 ? 18 * density : 10 * density;
            canvas.drawLine(0, y, len, y, stroke);
            if (mm % 10 == 0) {
                // Centimeter count from zero.
                text.setTextAlign(Paint.Align.LEFT);
                // The centimeter number sits 3 dp right of its tick, with its baseline 4 dp below
                // the tick.
                canvas.drawText(String.valueOf(mm / 10), 3 * density + len, y + 4 * density, text);
            }
        }
        // Sixteenths of an inch along the right edge.
        double fracPx = yDpi * calibration / 16.0;
        for (int s = 0; s * fracPx <= getHeight(); s++) {
            float y = (float) (s * fracPx);
            // Tick length follows the largest fraction dividing s, e.g. s = 24: 24 % 16 = 8, 24 %
            // 8 = 0 → 20 dp (half inch).
            int tick = s % 16 == 0 ? 28 : s % 8 == 0 ? 20 : s % 4 == 0 ? 15 : s % 2 == 0 ? 10 : 6;
            float len = tick * density;
            canvas.drawLine(getWidth() - len, y, getWidth(), y, stroke);
            if (s % 16 == 0) {
                // Whole inches.
                text.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.valueOf(s / 16),
                    getWidth() - len - 3 * density, y + 4 * density, text);
            } else if (s % 4 == 0) {
                text.setTextAlign(Paint.Align.RIGHT);
                float size = 9 * density;
                Paint fracPaint = new Paint(text); fracPaint.setTextSize(size);
                // Alpha 150 makes fractions fainter than the 0xCC whole-inch labels.
                fracPaint.setAlpha(150);
                String fracText = s % 16 == 4 ? "¼" : s % 16 == 8 ? "½" : s % 16 == 12 ? "¾" : "";
                canvas.drawText(fracText, getWidth() - len - 3 * density, y + 4 * density, fracPaint);
            }
        }
        // Unit labels at the top.
        Paint labelMm = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both unit labels use alpha 0x99; "in" is placed 18 dp in from the right edge.
        float labelSize = 10 * density;
        labelMm.setColor(withAlpha(0x99)); labelMm.setTextSize(labelSize);
        canvas.drawText("cm", 3 * density, 12 * density, labelMm);
        Paint labelIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelIn.setColor(withAlpha(0x99)); labelIn.setTextSize(labelSize);
        canvas.drawText("in",
            getWidth() - 18 * density, 12 * density, labelIn);
    }
}
