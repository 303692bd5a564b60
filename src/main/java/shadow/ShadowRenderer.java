/*
 * Paints soft shadows on a Canvas: radial gradients for rounded corners and linear gradients for
 * straight edges. All gradients fade through three shades of one base color that differ only in
 * alpha. The color and stop arrays are static, so every instance shares them and each draw call
 * rewrites them before building its shader. Both draw methods change the RectF passed in, and each
 * applies the given matrix inside a save/restore pair.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[]{0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    /**
     * Index 0 stays at 0.0; indexes 1 and 2 are rewritten on each drawCorner call.
     */
    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private int endColor;
    private final Paint linearPaint;
    private final Paint cornerPaint;
    private int middleColor;
    private final Paint radialPaint;
    private int startColor;
    private final Path path = new Path();

    public ShadowRenderer() {
        this(Color.BLACK);
    }

    /**
     * With a non-negative sweep, the wedge of the original bounds is saved as a clip path, the
     * bounds grow outward by offset, and the gradient goes from clear inside to startColor at the
     * old edge and fades outward. With a negative sweep the bounds stay put, no clip is applied
     * and the colors run the other way.
     */
    public void drawCorner(Canvas canvas, Matrix transform, RectF bounds, int offset, float startAngle, float sweepAngle) {
        boolean flipped = sweepAngle < 0.0f;
        if (!flipped) {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            // This enlarges the caller's RectF in place, so the caller sees the grown bounds
            // afterwards.
            bounds.inset(-offset, -offset);
            radialColors[0] = 0;
            radialColors[1] = startColor;
            radialColors[2] = middleColor;
            radialColors[3] = endColor;
        } else {
            radialColors[0] = 0;
            radialColors[1] = endColor;
            radialColors[2] = middleColor;
            radialColors[3] = startColor;
        }

        // Places the start color where the old edge lies; for grown width 40 and offset 4, stop is
        // 1-4/20=0.8 and middle falls at 0.8+0.1=0.9.
        float stopPoint = 1.0f - (offset / (bounds.width() / 2.0f));
        radialStops[1] = stopPoint;
        radialStops[2] = stopPoint + (((1.0f - stopPoint) / 2.0f));
        radialPaint.setShader(new RadialGradient(
                bounds.centerX(),
                bounds.centerY(),
                bounds.width() / 2f,
                radialColors,
                radialStops,
                Shader.TileMode.CLAMP
        ));
        canvas.save();
        canvas.concat(transform);
        // DIFFERENCE keeps the shadow out of the inner wedge, so only the ring outside the
        // original arc is painted.
        if (!flipped) canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    /**
     * Draws a band that fades from transparent at its top to startColor at its bottom. For top 10,
     * bottom 20 and offset 5, the rect becomes top 5, bottom 20, and this change is kept in the
     * caller's RectF.
     */
    public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int offset) {
        // These two steps grow the rect upward by offset and leave its bottom where it was.
        rectF.bottom += offset;
        rectF.offset(0.0f, -offset);
        linearColors[0] = endColor;
        linearColors[1] = middleColor;
        linearColors[2] = startColor;

        linearPaint.setShader(new LinearGradient(
                rectF.left,
                rectF.top,
                rectF.left,
                rectF.bottom,
                linearColors,
                linearStops,
                Shader.TileMode.CLAMP
        ));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, linearPaint);
        canvas.restore();
    }

    public Paint getCornerPaint() {
        return cornerPaint;
    }

    /**
     * Keeps the base RGB and sets alpha to 68, 20 and 0 for the start, middle and end shades.
     * cornerPaint gets its color only in the constructor, so a later call here leaves it
     * unchanged.
     */
    public void setBaseColor(int baseColor) {
        startColor = ColorUtils.setAlphaComponent(baseColor, 68);
        middleColor = ColorUtils.setAlphaComponent(baseColor, 20);
        endColor = ColorUtils.setAlphaComponent(baseColor, 0);
    }

    public ShadowRenderer(int baseColor) {
        // The colors must exist before cornerPaint reads startColor below.
        setBaseColor(baseColor);
        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        cornerPaint = new Paint();
        cornerPaint.setColor(startColor);
        // Copies radialPaint's dither flag and fill style; the shader is set separately in each
        // draw call.
        linearPaint = new Paint(radialPaint);
    }
}
