/*
 * Turns touches into part changes or drawn strokes and reports both to a FaceListener. Strokes are
 * kept as a Path plus the Paint it was drawn with, in two lists that undo trims together. Each
 * onDraw asks the audio thread, when one is set, whether the mouth is open and whether pitch
 * shifting is under way. setDrawable must come before layout, since onSizeChanged uses the
 * drawable unchecked.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtanix.talkingcommon.dsp.PitchShiftThread;
import com.galtanix.talkingcommon.graphics.EffectPreviewDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the face in a square of the view's smaller side. Left and right swipes change a part of
 * the face; in drawing mode, strokes follow the finger instead.
 */
public class FaceView extends View {

    private BaseFaceDrawable drawable;

    private PitchShiftThread audioThread;

    private FaceListener faceListener;

    private Paint paint = new Paint();

    /**
     * Parallel to strokePaints: index i of each list belongs to the same stroke.
     */
    private List<Path> strokes = new ArrayList<Path>();

    private List<Paint> strokePaints = new ArrayList<Paint>();

    // Null when not drawing
    private Paint drawPaint;

    private float downX;

    private float downY;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioThread(PitchShiftThread audioThread) {
        this.audioThread = audioThread;
    }

    public void setDrawable(BaseFaceDrawable drawable) {
        this.drawable = drawable;
    }

    public BaseFaceDrawable getDrawable() {
        return drawable;
    }

    public void setFaceListener(FaceListener faceListener) {
        this.faceListener = faceListener;
    }

    /**
     * A new Paint each time, so strokes already drawn keep the effect they were made with.
     */
    public void startDrawing(int effect, int color, float width) {
        drawPaint = new Paint();
        EffectPreviewDrawable.setEffect(drawPaint, effect, color, width);
    }

    public void stopDrawing() {
        drawPaint = null;
    }

    public boolean isDrawing() {
        return drawPaint != null;
    }

    // Returns how many strokes are left
    public int undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            strokePaints.remove(strokePaints.size() - 1);
            invalidate();
        }
        return strokes.size();
    }

    /**
     * e.g. a 1080 by 1920 view gives a 1080-pixel face.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        drawable.setSize(Math.min(width, height));
    }

    /**
     * Strokes are drawn over the face but under the effects and overlay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawable.drawBackground(canvas, paint);
        drawable.drawFrame(canvas, audioThread != null && audioThread.isMouthOpen());
        for (int index = 0; index < strokes.size(); index++) {
            canvas.drawPath(strokes.get(index), strokePaints.get(index));
        }
        drawable.drawEffects(canvas, paint, audioThread != null && audioThread.isPitchShifting());
        drawable.drawOverlay(canvas, paint);
    }

    /**
     * A down in drawing mode starts a stroke; each later event extends it, and the up also reports
     * it. Without drawing only the up counts, as a swipe. Returning true keeps the events after
     * the down coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            if (drawPaint != null) {
                Path path = new Path();
                path.moveTo(x, y);
                strokes.add(path);
                strokePaints.add(drawPaint);
            }
        } else if (drawPaint != null && !strokes.isEmpty()) {
            strokes.get(strokes.size() - 1).lineTo(x, y);
            invalidate();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                faceListener.onStroke();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            swipe(x - downX, y - downY);
        }
        return true;
    }

    // A mostly horizontal move of a fifth of the face or more changes the part of the third where it began.
    private void swipe(float dx, float dy) {
        int size = drawable.size;
        // size / 5 is integer division: with size 900, moves under 180 pixels, more vertical than
        // horizontal, or starting below the face are ignored.
        if (Math.abs(dx) < size / 5 || Math.abs(dx) < Math.abs(dy) || downY >= size) {
            return;
        }
        // Gives 0, 1 or 2 for the top, middle or bottom third, e.g. downY 450 of 900 gives 1; a
        // leftward move goes to the next part.
        int part = (int) (downY * 3 / size);
        if (dx < 0) {
            drawable.nextPart(part);
        } else {
            drawable.previousPart(part);
        }
        invalidate();
        faceListener.onSwipe();
    }

    public interface FaceListener {
        public void onSwipe();

        public void onStroke();
    }
}
