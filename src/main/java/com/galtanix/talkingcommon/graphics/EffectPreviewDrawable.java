/*
 * Holds a fixed size, a background colour and a stroke paint set up once by setEffect; draw fills
 * the background and strokes an S-shaped cubic across it. FaceView uses setEffect for real strokes
 * too, so a preview and a drawn stroke share the same paint settings.
 */
package com.galtanix.talkingcommon.graphics;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A sample stroke on the background colour, drawn with the effect of its index in draw_effects.
 */
public class EffectPreviewDrawable extends Drawable {

    private int width;

    private int height;

    private int backgroundColor;

    private Paint paint = new Paint();

    public EffectPreviewDrawable(int width, int height, int backgroundColor, int drawColor, int effect,
            float drawWidth) {
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        setEffect(paint, effect, drawColor, drawWidth);
    }

    /**
     * Sets up a stroke paint with the effect of the given index: 0 plain, 1 dashed, 2 blurred.
     */
    public static void setEffect(Paint paint, int effect, int color, float width) {
        // The constructor and FaceView.startDrawing both pass a new Paint, so no earlier path
        // effect or mask filter carries over; indices other than 1 and 2 stay plain.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        if (effect == 1) {
            // Dashes and gaps scale with the width: width 8 gives 16 on and 24 off.
            paint.setPathEffect(new DashPathEffect(new float[] { width * 2, width * 3 }, 0));
        } else if (effect == 2) {
            // The blur radius equals the stroke width.
            paint.setMaskFilter(new BlurMaskFilter(width, BlurMaskFilter.Blur.NORMAL));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        Path path = new Path();
        path.moveTo(width * 0.1f, height * 0.7f);
        // Runs from 10% across and 70% down to 90% across and 30% down, pulled towards the top and
        // then the bottom.
        path.cubicTo(width * 0.4f, 0, width * 0.6f, height, width * 0.9f, height * 0.3f);
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Alpha and the colour filter reach the stroke paint only; the background fill ignores them.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
