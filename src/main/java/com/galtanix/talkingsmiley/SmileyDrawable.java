/*
 * Builds a smiley from stacked bitmaps: a face, a closed or open mouth, eyes, and optional ring
 * and extra-mouth layers. Each layer is picked by an index into a parallel resource table.
 * nextPart and previousPart move the face, eye or mouth index around its table, skip zero entries
 * and reload the matching scaled bitmaps. drawFrame then stacks the current bitmaps, placing mouth
 * and eyes at heights given as fractions of size. The ring table shares faceIndex with the face
 * table and all mouth tables share mouthIndex, so the tables in each group must stay the same
 * length.
 */
package com.galtanix.talkingsmiley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galtanix.talkingcommon.BaseFaceDrawable;

public class SmileyDrawable extends BaseFaceDrawable {

    /**
     * Both eye tables need eyeDrawables.length entries, which is 31. drawFrame uses eyeHeightRatios
     * as the eyes' vertical extent.
     */
    private static final float[] eyeHeightRatios =
        { 0.19f, 0.27f, 0.15f, 0.15f, 0.23f, 0.09f, 0.33f, 0.25f, 0.31f, 0.26f, 0.37f, 0.32f, 0.33f,
            0.29f, 0.28f, 0.33f, 0.41f, 0.32f, 0.39f, 0.14f, 0.25f, 0.30f, 0.28f, 0.21f, 0.21f,
            0.29f, 0.34f, 0.44f, 0.59f, 0.54f, 0.25f };

    private static final float[] eyeYRatios =
        { 0.34f, 0.25f, 0.35f, 0.42f, 0.32f, 0.37f, 0.24f, 0.30f, 0.30f, 0.35f, 0.20f, 0.35f, 0.29f,
            0.30f, 0.29f, 0.33f, 0.28f, 0.15f, 0.13f, 0.51f, 0.42f, 0.18f, 0.29f, 0.34f, 0.29f,
            0.34f, 0.28f, 0.10f, 0.00f, 0.03f, 0.31f };

    /**
     * Zero entries are unused eye slots that navigation skips, so only even indexes hold images.
     */
    private static final int[] eyeDrawables = { R.drawable.eyes1, 0, R.drawable.eyes3, 0,
        R.drawable.eyes5, 0, R.drawable.eyes7, 0, R.drawable.eyes9, 0, R.drawable.eyes11, 0,
        R.drawable.eyes13, 0, R.drawable.eyes15, 0, R.drawable.eyes17, 0, R.drawable.eyes19, 0,
        R.drawable.eyes21, 0, R.drawable.eyes23, 0, R.drawable.eyes25, 0, R.drawable.eyes27, 0,
        R.drawable.eyes29, 0, R.drawable.eyes31 };

    /**
     * Indexes 0 and 3 both use face1, and index 3 differs only by its ring layer.
     */
    private static final int[] faceDrawables = { R.drawable.face1, R.drawable.face2,
        R.drawable.face3, R.drawable.face1, R.drawable.face4, R.drawable.face5, R.drawable.face6,
        R.drawable.face7, };

    /**
     * Read with faceIndex alongside faceDrawables, and only the face at index 3 gets a ring.
     */
    private static final int[] ringDrawables = { 0, 0, 0, R.drawable.ring, 0, 0, 0, 0, };

    /**
     * Zero entries are slots that nextMouth and previousMouth skip. mouthOpenDrawables holds its
     * images at the same indexes, so one validity check covers both.
     */
    private static final int[] mouthClosedDrawables = { R.drawable.mouth1, 0, R.drawable.mouth3, 0,
        0, R.drawable.mouth5, 0, R.drawable.mouth7, 0, R.drawable.mouth9, 0, R.drawable.mouth11, 0,
        R.drawable.mouth13, 0, R.drawable.mouth15, 0, R.drawable.mouth17, 0, R.drawable.mouth19, 0,
        R.drawable.mouth21, 0, R.drawable.mouth23, 0, R.drawable.mouth25 };

    private static final int[] mouthOpenDrawables = { R.drawable.mouth1b, 0, R.drawable.mouth3b, 0,
        0, R.drawable.mouth5b, 0, R.drawable.mouth7b, 0, R.drawable.mouth9b, 0, R.drawable.mouth11b,
        0, R.drawable.mouth13b, 0, R.drawable.mouth15b, 0, R.drawable.mouth17b, 0,
        R.drawable.mouth19b, 0, R.drawable.mouth21b, 0, R.drawable.mouth23b, 0, R.drawable.mouth25b };

    /**
     * Only mouth index 25 adds a third layer, drawn at the same height as the mouth.
     */
    private static final int[] mouthExtraDrawables = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.drawable.mouth25c };

    /**
     * Fractions of size that give the top of the open mouth. The closed table sits slightly lower,
     * for example 0.51 open and 0.54 closed at index 0.
     */
    private static final float[] mouthOpenYRatios =
        { 0.51f, 0.57f, 0.62f, 0.63f, 0.65f, 0.59f, 0.52f, 0.52f, 0.56f, 0.57f, 0.55f, 0.62f, 0.61f,
            0.57f, 0.57f, 0.61f, 0.62f, 0.70f, 0.48f, 0.60f, 0.60f, 0.65f, 0.62f, 0.62f, 0.68f,
            0.51f };

    private static final float[] mouthClosedYRatios =
        { 0.54f, 0.59f, 0.65f, 0.65f, 0.67f, 0.62f, 0.54f, 0.54f, 0.59f, 0.59f, 0.57f, 0.63f, 0.63f,
            0.58f, 0.58f, 0.63f, 0.64f, 0.72f, 0.51f, 0.62f, 0.62f, 0.68f, 0.65f, 0.64f, 0.71f,
            0.53f };

    private Bitmap ringBitmap;

    private Bitmap extraMouthBitmap;

    public SmileyDrawable(Context context) {
        super(context);
    }

    @Override
    public synchronized void drawFrame(Canvas canvas, boolean mouthOpen) {
        // The face is drawn first at the origin so every later layer covers it.
        canvas.drawBitmap(faceBitmap, 0, 0, paint);

        float mouthY;
        if (mouthOpen) {
            mouthY = size * mouthOpenYRatios[mouthIndex];
            canvas.drawBitmap(mouthOpenBitmap, 0, mouthY, paint);
        } else {
            mouthY = size * mouthClosedYRatios[mouthIndex];
            canvas.drawBitmap(mouthClosedBitmap, 0, mouthY, paint);
        }

        // Keep the eyes from reaching below the top of the mouth
        float eyesY = size * eyeYRatios[eyesIndex];
        // For size 400, eyes index 28 and closed mouth 0, eyesY is 0, the eyes are 236 tall and
        // the mouth top is 216. The sum 236 exceeds 216, so the eyes move up to -20 and end
        // exactly at the mouth.
        if (size * eyeHeightRatios[eyesIndex] + eyesY > mouthY) {
            eyesY = mouthY - size * eyeHeightRatios[eyesIndex];
        }
        canvas.drawBitmap(eyesBitmap, 0, eyesY, paint);

        // The ring and extra mouth come last so they are drawn over the eyes and mouth.
        if (ringBitmap != null) {
            canvas.drawBitmap(ringBitmap, 0, 0, paint);
        }
        if (extraMouthBitmap != null) {
            canvas.drawBitmap(extraMouthBitmap, 0, mouthY, paint);
        }
    }

    /**
     * The background, overlay and effect hooks draw nothing for this face.
     */
    @Override
    public synchronized void drawBackground(Canvas canvas, Paint paint) {
    }

    @Override
    public synchronized void drawOverlay(Canvas canvas, Paint paint) {
    }

    @Override
    public synchronized void drawEffects(Canvas canvas, Paint paint, boolean pitchOverlay) {
    }

    @Override
    public boolean isValidCombination(int face, int eyes, int mouth) {
        // Checks only that each index lands on a non-zero slot. An index outside a table throws
        // instead of returning false.
        return faceDrawables[face] != 0 && eyeDrawables[eyes] != 0
            && mouthClosedDrawables[mouth] != 0;
    }

    private void nextEyes() {
        do {
            // Wraps from the last slot to 0. For example, from eyes index 30 the step reaches 31,
            // which equals the length, so it wraps to 0, and that slot holds eyes1, which ends the
            // loop.
            if (++eyesIndex == eyeDrawables.length) {
                eyesIndex = 0;
            }
        } while (eyeDrawables[eyesIndex] == 0);
        loadEyesBitmap();
    }

    private void nextFace() {
        do {
            if (++faceIndex == faceDrawables.length) {
                faceIndex = 0;
            }
        } while (faceDrawables[faceIndex] == 0);
        loadFaceBitmap();
    }

    private void nextMouth() {
        do {
            if (++mouthIndex == mouthClosedDrawables.length) {
                mouthIndex = 0;
            }
        } while (mouthClosedDrawables[mouthIndex] == 0);
        loadMouthBitmaps();
    }

    @Override
    public void nextPart(int part) {
        // Part 0 is the face, 1 the eyes and 2 the mouth; any other value changes nothing.
        if (part == 0) {
            nextFace();
        } else if (part == 1) {
            nextEyes();
        } else if (part == 2) {
            nextMouth();
        }
    }

    private void previousEyes() {
        do {
            // Going below 0 wraps to the last slot, which is non-zero in the eye, face and mouth
            // tables alike.
            if (--eyesIndex == -1) {
                eyesIndex = eyeDrawables.length - 1;
            }
        } while (eyeDrawables[eyesIndex] == 0);
        loadEyesBitmap();
    }

    private void previousFace() {
        do {
            if (--faceIndex == -1) {
                faceIndex = faceDrawables.length - 1;
            }
        } while (faceDrawables[faceIndex] == 0);
        loadFaceBitmap();
    }

    private void previousMouth() {
        do {
            if (--mouthIndex == -1) {
                mouthIndex = mouthClosedDrawables.length - 1;
            }
        } while (mouthClosedDrawables[mouthIndex] == 0);
        loadMouthBitmaps();
    }

    @Override
    public void previousPart(int part) {
        if (part == 0) {
            previousFace();
        } else if (part == 1) {
            previousEyes();
        } else if (part == 2) {
            previousMouth();
        }
    }

    @Override
    public synchronized void loadEyesBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, eyeDrawables[eyesIndex]);
        // The eyes keep their drawable proportions multiplied by scale, while the face is
        // stretched to size by size.
        eyesBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
            (int) (bitmap.getHeight() * scale), true);
    }

    @Override
    public synchronized void loadFaceBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, faceDrawables[faceIndex]);
        faceBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

        // ringBitmap must be reset to null for faces without a ring, or the previous face's ring
        // would still be drawn.
        if (ringDrawables[faceIndex] != 0) {
            bitmap = BitmapFactory.decodeResource(resources, ringDrawables[faceIndex]);
            ringBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), true);

        } else {
            ringBitmap = null;
        }
    }

    @Override
    public synchronized void loadMouthBitmaps() {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, mouthClosedDrawables[mouthIndex]);
        mouthClosedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
            (int) (bitmap.getHeight() * scale), true);

        // Both the open and closed mouths are decoded here, so drawFrame can switch between them
        // on every frame without decoding.
        bitmap = BitmapFactory.decodeResource(resources, mouthOpenDrawables[mouthIndex]);
        mouthOpenBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
            (int) (bitmap.getHeight() * scale), true);

        if (mouthExtraDrawables[mouthIndex] != 0) {
            bitmap = BitmapFactory.decodeResource(resources, mouthExtraDrawables[mouthIndex]);
            extraMouthBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), true);
        } else {
            extraMouthBitmap = null;
        }
    }
}
