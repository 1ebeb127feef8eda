/*
 * Runs TalkingSmileyActivity under Robolectric with a scripted microphone source and each
 * AudioTrack write copied into one byte buffer, then checks drawing, swipes, strokes, undo, save
 * and open, the pro dialog and pitch playback. start stores the pitch preference and a silent
 * microphone before launching, so a test then picks what the microphone hears with hear and reads
 * what was played with heard. Faces are sampled as pixels at fractions of the face size. Audio
 * runs on the real PitchShiftThread, so the playback checks wait in real time.
 */
package com.galtanix.talkingcommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanix.talkingcommon.sound.SoundPlayer;
import com.galtanix.talkingsmiley.R;
import com.galtanix.talkingsmiley.TalkingSmileyActivity;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalkingSmileyTest {

    private ActivityController<TalkingSmileyActivity> controller;

    private TalkingSmileyActivity activity;

    private FaceView face;

    private BaseFaceDrawable drawable;

    /**
     * Written by the audio thread and read by the test thread, so both lock it.
     */
    private ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * The face drawn during the first loud chunk played, to compare an open mouth with a closed
     * one.
     */
    private Bitmap talkingFace;

    // Starts the manifest's launcher activity as Android does, with a silent microphone
    void start(int pitch) {
        // Stored before setup so the preference is already there when the activity starts; commit
        // writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pitch", pitch).commit();
        hear(0);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galtanix.talkingsmiley");
        // Checks that the launcher intent resolves to this activity before building it from that
        // intent.
        assertEquals(TalkingSmileyActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(TalkingSmileyActivity.class, intent).setup();
        activity = controller.get();
        face = activity.faceView;
        drawable = face.getDrawable();
    }

    /**
     * Registered before each test; the listener receives the bytes of every AudioTrack write.
     */
    @Before
    public void listenToTheSpeaker() {
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                synchronized (output) {
                    output.write(data, 0, data.length);
                }
                // For a full chunk of 1102 samples, 2204 bytes, this is the high byte of sample
                // 551 in little-endian order, which is zero only while that sample lies between 0
                // and 255, so silence leaves talkingFace unset.
                if (talkingFace == null && data[data.length / 2 + 1] != 0) {
                    talkingFace = draw(face);
                }
            }
        });
    }

    /**
     * Skips activities a test already destroyed through its own call to stop.
     */
    @After
    public void stop() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Points are in fractions of the face's size.
    int pixel(Bitmap drawn, float x, float y) {
        // e.g. (0.5, 0.2) on a 1000-pixel face reads pixel (500, 200).
        return drawn.getPixel((int) (x * drawable.size), (int) (y * drawable.size));
    }

    /**
     * A down and an up with no moves between; y stays fixed, so dy is 0 and a span of 0.6 clears
     * the size / 5 swipe minimum. In drawing mode the up draws a straight stroke instead.
     */
    void drag(float fromX, float toX, float y) {
        int size = drawable.size;
        face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX * size, y * size, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, toX * size, y * size, 0));
    }

    /**
     * Clicks go to the image inside the ActionButton, which BaseActivity.onClick maps back to the
     * button's id through its parent.
     */
    ImageView button(int id) {
        return activity.findViewById(id).findViewById(R.id.action_button_image);
    }

    AlertDialog clickForDialog(int id) {
        button(id).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    int[] parts() {
        return new int[] { drawable.faceIndex, drawable.eyesIndex, drawable.mouthIndex };
    }

    /**
     * Follows BaseActivity.soundPlayer and then SoundPlayer.soundPool by reflection and counts the
     * shadow's playbacks of the sound; no pool counts as 0.
     */
    int timesPlayed(int soundId) throws Exception {
        Object pool = activity;
        for (Field field : new Field[] { BaseActivity.class.getDeclaredField("soundPlayer"), SoundPlayer.class.getDeclaredField("soundPool") }) {
            field.setAccessible(true);
            pool = field.get(pool);
        }
        return pool == null ? 0 : shadowOf((SoundPool) pool).getResourcePlaybacks(soundId).size();
    }

    // The microphone hears half a second of 440 Hz at the amplitude, then silence.
    static void hear(int amplitude) {
        // 11025 samples is half a second at 22050 Hz; amplitude 16000 gives a level of 48 percent,
        // and 6000 at most 18.
        short[] samples = new short[11025];
        for (int index = 0; index < samples.length; index++) {
            samples[index] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * index / 22050));
        }
        int[] position = { 0 };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Serves the tone until it runs out, then endless full buffers of silence, each
                // after a 5 ms sleep so the reading thread does not spin.
                int count = Math.min(size, samples.length - position[0]);
                System.arraycopy(samples, position[0], buffer, offset, Math.max(count, 0));
                position[0] += count;
                if (count > 0) {
                    return count;
                }
                Arrays.fill(buffer, offset, offset + size, (short) 0);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    // Length and frequency of the loud part, and bytes, of what plays until still for 0.5 s
    double[] heard(long millis) throws InterruptedException {
        // Polls every 100 ms until something has been played and the size has stayed the same for
        // five polls, or millis runs out.
        for (int size = 0, stable = 0, waited = 0; waited < millis && (size == 0 || stable < 5); waited += 100) {
            stable = size == output.size() ? stable + 1 : 0;
            size = output.size();
            Thread.sleep(100);
        }
        byte[] data;
        synchronized (output) {
            data = output.toByteArray();
            output.reset();
        }
        int first = -1;
        int last = -1;
        int crossings = 0;
        // Samples are little-endian and read from the second one; loud means a magnitude of at
        // least 6554, a fifth of full scale. previous holds the last sample's high byte, so a
        // negative one followed by a non-negative one counts as an upward zero crossing, one per
        // cycle, from the first loud sample on.
        for (int index = 2, previous = 0; index < data.length; previous = data[index + 1], index += 2) {
            if (Math.abs((short) (data[index + 1] << 8 | data[index] & 0xff)) >= 6554) {
                first = first < 0 ? index / 2 : first;
                last = index / 2;
            }
            crossings += first > 0 && previous < 0 && data[index + 1] >= 0 ? 1 : 0;
        }
        // Frequency is cycles over the loud span, e.g. 220 crossings across 11025 samples give 220
        // * 22050 / 11025 = 440 Hz.
        return new double[] { last - first, crossings * 22050.0 / (last - first), data.length };
    }

    /**
     * Samples the face at three heights against fixed colours, then follows the ad view's state
     * through pause, resume and destroy, saving a screenshot to target/start.png on the way.
     */
    @Test
    public void startShowsTheSmileyAndTheAd() throws Exception {
        start(1);
        assertFalse(activity.isFinishing());
        Bitmap drawn = draw(face);
        assertEquals(0xffffd600, pixel(drawn, 0.5f, 0.2f));
        assertEquals(0xff212121, pixel(drawn, 0.5f, 0.43f));
        assertEquals(0xff212121, pixel(drawn, 0.5f, 0.59f));
        // Two seconds of main-looper time lets the ad load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        AdView adView = (AdView) ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0);
        assertEquals("loaded", adView.getState());
        try (FileOutputStream screen = new FileOutputStream("target/start.png")) {
            draw(activity.findViewById(android.R.id.content)).compress(Bitmap.CompressFormat.PNG, 100, screen);
        }
        controller.pause();
        assertEquals("paused", adView.getState());
        controller.resume();
        assertEquals("resumed", adView.getState());
        controller.pause().stop().destroy();
        assertEquals("destroyed", adView.getState());
    }

    @Test
    public void longPressShowsTheButtonTitle() {
        start(1);
        assertEquals(R.drawable.ic_pitch, shadowOf(button(R.id.pitch_button).getDrawable()).getCreatedFromResId());
        button(R.id.pitch_button).performLongClick();
        assertEquals("Pitch", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A stored pitch of 7 is taken as 1, whose factor is 6 semitones.
     */
    @Test
    public void aSavedPitchOutOfRangeFallsBackToHigh() {
        start(7);
        assertEquals(1, activity.pitchController.getPitch());
        assertEquals(6, activity.pitchController.getPitchFactor());
    }

    /**
     * Saved pitch 0 plays unchanged, 2 an octave up and -2 at ratio 2^(-8/12), about 0.63: the
     * half second of 440 Hz becomes about 5512 samples at 880 Hz, or about 17500 samples at 277
     * Hz.
     */
    @Test
    public void talksBackAtTheSavedPitch() throws Exception {
        int[] pitches = { 0, 2, -2 };
        double[] ratios = { 1, 2, Math.pow(2, -8 / 12.0) };
        for (int index = 0; index < pitches.length; index++) {
            start(pitches[index]);
            hear(16000);
            double[] heard = heard(10000);
            assertEquals(11025 / ratios[index], heard[0], 300);
            assertEquals(440 * ratios[index], heard[1], 20);
            stop();
        }
        // The face drawn after the loop has its mouth closed, so it must differ at the mouth from
        // the face captured during sound and match the face colour there.
        Bitmap closed = draw(face);
        assertNotEquals(pixel(closed, 0.5f, 0.7f), pixel(talkingFace, 0.5f, 0.7f));
        assertEquals(pixel(closed, 0.5f, 0.2f), pixel(closed, 0.5f, 0.7f));
    }

    /**
     * Peaks of 6000, a level of at most 18, stay under the activity's threshold, so no take starts
     * and no byte is written.
     */
    @Test
    public void quietInputPlaysNothing() throws Exception {
        start(0);
        hear(6000);
        assertEquals(0, heard(1000)[2], 0);
    }

    @Test
    public void aChosenPitchChangesTheNextPlaybackAndIsKept() throws Exception {
        start(0);
        AlertDialog dialog = clickForDialog(R.id.pitch_button);
        // Not heard until the choice
        hear(16000);
        assertEquals(0, heard(500)[2], 0);
        // Choosing resumes listening; item 4 is expected to give 880 Hz, an octave up, the same as
        // saved pitch 2.
        shadowOf(dialog).clickOnItem(4);
        assertEquals(880, heard(10000)[1], 20);
        stop();

        // A new activity with the default intent reads the kept pitch; cancelling the dialog
        // resumes listening, and idling the main looper delivers the cancel.
        controller = Robolectric.buildActivity(TalkingSmileyActivity.class).setup();
        activity = controller.get();
        clickForDialog(R.id.pitch_button).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.pitchController.getPitch());
        hear(16000);
        assertEquals(880, heard(10000)[1], 20);
    }

    /**
     * The top third changes the face, the middle the eyes and the bottom the mouth; a left drag
     * goes to the next part and a right drag back.
     */
    @Test
    public void swipesChangeThePartOfTheirThird() throws Exception {
        start(1);
        Bitmap first = draw(face);
        drag(0.8f, 0.2f, 0.1f);
        assertArrayEquals(new int[] { 1, 0, 0 }, parts());
        assertFalse(first.sameAs(draw(face)));
        // Dragging back restores the first picture exactly.
        drag(0.2f, 0.8f, 0.1f);
        assertTrue(first.sameAs(draw(face)));
        drag(0.8f, 0.2f, 0.5f);
        drag(0.2f, 0.8f, 0.9f);
        // Eyes 1 is empty and skipped; right of the first mouth is the last.
        assertArrayEquals(new int[] { 0, 2, 25 }, parts());
        // Four swipes give four swipe sounds; with the sound setting off the face still changes
        // but none plays.
        assertEquals(4, timesPlayed(R.raw.swipe));
        stop();

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sound", false).commit();
        start(1);
        drag(0.8f, 0.2f, 0.1f);
        assertEquals(1, drawable.faceIndex);
        assertEquals(0, timesPlayed(R.raw.swipe));
    }

    /**
     * Opens the effect dialog and returns the list nested first in the first child of its content
     * view.
     */
    ListView effectList() {
        button(R.id.effect_button).performClick();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void strokesAreDrawnWithTheChosenEffect() {
        start(1);
        ListView list = effectList();
        String[] names = activity.getResources().getStringArray(R.array.draw_effects);
        Bitmap previous = null;
        for (int index = 0; index < names.length; index++) {
            View row = list.getAdapter().getView(index, null, list);
            assertEquals(names[index], ((TextView) row.findViewById(R.id.effect_item_name)).getText());
            View preview = row.findViewById(R.id.effect_item_image);
            preview.layout(0, 0, 90, 30);
            // The first row is compared with null, which never matches; each later preview must
            // differ from the one before.
            assertFalse(draw(preview).sameAs(previous));
            previous = draw(preview);
        }
        // Item 1 is the dashed effect, so the two drags draw strokes at 0.3 and 0.6 of the height
        // instead of swiping, and the parts stay 0.
        list.performItemClick(null, 1, 1);
        drag(0.1f, 0.9f, 0.3f);
        drag(0.1f, 0.9f, 0.6f);
        assertArrayEquals(new int[] { 0, 0, 0 }, parts());
        // Dashed: along each stroke some pixels have the draw colour and some don't.
        Bitmap drawn = draw(face);
        int blue = 0;
        for (float x = 0.2f; x < 0.8f; x += 0.01f) {
            blue += (pixel(drawn, x, 0.3f) == Color.BLUE ? 1 : 0) + (pixel(drawn, x, 0.6f) == Color.BLUE ? 1 : 0);
        }
        // About 60 samples per stroke, 120 in all: neither very few nor nearly all may have the
        // draw colour.
        assertTrue(blue > 20 && blue < 100);

        // A second click on the effect button leaves drawing mode, so the same drag swipes again.
        button(R.id.effect_button).performClick();
        drag(0.8f, 0.2f, 0.1f);
        assertEquals(1, drawable.faceIndex);
    }

    /**
     * Two plain strokes enable undo; the first undo leaves the stroke at 0.3, and the second
     * empties the list, disables the button with its disabled image and restores the first
     * picture.
     */
    @Test
    public void undoTakesTheStrokesOffOneByOne() throws Exception {
        start(1);
        Bitmap first = draw(face);
        ImageView undo = button(R.id.undo_button);
        assertFalse(undo.isEnabled());
        effectList().performItemClick(null, 0, 0);
        drag(0.1f, 0.9f, 0.3f);
        drag(0.1f, 0.9f, 0.6f);
        assertTrue(undo.isEnabled());
        assertEquals(R.drawable.ic_undo, shadowOf(undo.getDrawable()).getCreatedFromResId());
        undo.performClick();
        assertEquals(Color.BLUE, pixel(draw(face), 0.5f, 0.3f));
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertEquals(R.drawable.ic_undo_disabled, shadowOf(undo.getDrawable()).getCreatedFromResId());
        assertEquals(2, timesPlayed(R.raw.undo));
        assertTrue(first.sameAs(draw(face)));
    }

    /**
     * Saves are numbered from 0001 and the open dialog lists the files fitting the pattern;
     * opening a file the drawable rejects must leave the current parts alone.
     */
    @Test
    public void facesAreSavedAndOpened() throws Exception {
        start(1);
        button(R.id.save_button).performClick();
        assertEquals("smiley0001.thm", ShadowToast.getTextOfLatestToast());
        drag(0.8f, 0.2f, 0.1f);
        drag(0.8f, 0.2f, 0.9f);
        button(R.id.save_button).performClick();
        assertEquals("smiley0002.thm", ShadowToast.getTextOfLatestToast());
        File directory = new File(Environment.getExternalStorageDirectory(), "TalkingSmiley");
        new File(directory, "other.thm").createNewFile();
        // Face 0, eyes 1 (an empty slot), mouth 0
        Files.write(new File(directory, "smiley0003.thm").toPath(), new byte[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0 });

        AlertDialog dialog = clickForDialog(R.id.open_button);
        assertEquals("Talking Smiley", shadowOf(dialog).getTitle());
        // Sorted by name and without other.thm, which does not fit the pattern.
        assertArrayEquals(new String[] { "smiley0001.thm", "smiley0002.thm", "smiley0003.thm" }, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        assertArrayEquals(new int[] { 0, 0, 0 }, parts());
        drag(0.8f, 0.2f, 0.1f);
        // The rejected file shows the toast and leaves the parts as the last swipe set them.
        shadowOf(clickForDialog(R.id.open_button)).clickOnItem(2);
        assertEquals("This file can't be used.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[] { 1, 0, 0 }, parts());
    }

    @Test
    public void proButtonOpensTheStorePage() {
        start(1);
        AlertDialog dialog = clickForDialog(R.id.pro_button);
        assertEquals("Talking Smiley", shadowOf(dialog).getTitle());
        // Idling the main looper lets the click finish before the started activity is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.galtanix.talkingsmileypro", intent.getDataString());
    }
}
