/*
 * Holds a face's part indices, its square size in pixels and the bitmaps for the chosen parts,
 * leaving drawing, part cycling, validation and bitmap loading to subclasses. setSize and setParts
 * both reload all bitmaps, but setParts does so only once a size exists, so parts chosen before
 * layout are loaded when the first size arrives.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class BaseFaceDrawable {

    // The width the art is made for
    private static final int ART_WIDTH = 400;

    protected Resources resources;

    protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    protected int size;

    /**
     * Pixels per unit of the 400-wide art, e.g. a 1080-pixel face gives 2.7.
     */
    protected float scale;

    /**
     * BaseActivity.saveFace writes these three fields, and openFace restores them through
     * setParts.
     */
    protected int faceIndex;

    protected int eyesIndex;

    protected int mouthIndex;

    protected Bitmap faceBitmap;

    protected Bitmap eyesBitmap;

    protected Bitmap mouthOpenBitmap;

    protected Bitmap mouthClosedBitmap;

    public BaseFaceDrawable(Context context) {
        resources = context.getResources();
    }

    public void setSize(int size) {
        this.size = size;
        scale = (float) size / ART_WIDTH;
        loadBitmaps();
    }

    public void setParts(int face, int eyes, int mouth) {
        faceIndex = face;
        eyesIndex = eyes;
        mouthIndex = mouth;
        if (size > 0) {
            loadBitmaps();
        }
    }

    private void loadBitmaps() {
        loadFaceBitmap();
        loadEyesBitmap();
        loadMouthBitmaps();
    }

    public abstract void drawFrame(Canvas canvas, boolean mouthOpen);

    public abstract void drawBackground(Canvas canvas, Paint paint);

    public abstract void drawOverlay(Canvas canvas, Paint paint);

    public abstract void drawEffects(Canvas canvas, Paint paint, boolean pitchOverlay);

    public abstract boolean isValidCombination(int face, int eyes, int mouth);

    public abstract void nextPart(int part);

    public abstract void previousPart(int part);

    public abstract void loadEyesBitmap();

    public abstract void loadFaceBitmap();

    public abstract void loadMouthBitmaps();
}
