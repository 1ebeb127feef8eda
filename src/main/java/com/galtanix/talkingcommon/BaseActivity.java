/*
 * Wires the face view, the toolbar buttons, the pitch controller and the microphone thread into
 * one screen. Clicks arrive in onClick and go by button id to drawing, undo, save, open or a
 * dialog, while FaceView, EffectDialog and PitchController call back through the listener methods.
 * Listening is paused while the pitch dialog is up and resumed when a pitch is chosen or the
 * dialog is cancelled. Subclasses supply the pro dialog, the app name and pitchShiftThread.
 */
package com.galtanix.talkingcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.galtanix.commons.callback.CancelListener;
import com.galtanix.talkingcommon.dsp.PitchController;
import com.galtanix.talkingcommon.dsp.PitchShiftThread;
import com.galtanix.talkingcommon.graphics.EffectDialog;
import com.galtanix.talkingcommon.sound.SoundPlayer;
import com.galtanix.talkingcommon.widget.ActionButton;
import com.galtanix.talkingsmiley.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseActivity extends Activity implements FaceView.FaceListener,
    EffectDialog.EffectListener, PitchController.PitchListener, CancelListener, View.OnClickListener {

    private static final int BACKGROUND_COLOR = Color.WHITE;

    private static final int DRAW_COLOR = Color.BLUE;

    private static final float DRAW_WIDTH = 8.0f;

    /**
     * Not assigned in this class; it must exist by onResume, since the lifecycle methods and the
     * pitch handlers call it without a null check.
     */
    protected PitchShiftThread pitchShiftThread;

    protected PitchShiftThread.AudioListener audioListener;

    protected PitchController pitchController;

    protected FaceView faceView;

    protected ActionButton pitchButton;

    private ActionButton undoButton;

    private SoundPlayer soundPlayer = new SoundPlayer();

    protected abstract Dialog createDialog();

    protected abstract String getAppName();

    /**
     * Undo starts disabled, as there is no stroke yet; onStroke and the undo handler keep it in
     * step afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        faceView = findViewById(R.id.face_view);
        faceView.setFaceListener(this);
        pitchButton = setUpButton(R.id.pitch_button, R.string.pitch, R.drawable.ic_pitch);
        setUpButton(R.id.effect_button, R.string.draw_effect, R.drawable.ic_effect);
        undoButton = setUpButton(R.id.undo_button, R.string.undo, R.drawable.ic_undo);
        undoButton.setImageResources(R.drawable.ic_undo, R.drawable.ic_undo_disabled);
        undoButton.setEnabled(false);
        setUpButton(R.id.save_button, R.string.save, R.drawable.ic_save);
        setUpButton(R.id.open_button, R.string.open, R.drawable.ic_open);
        setUpButton(R.id.pro_button, R.string.pro, R.drawable.ic_pro);

        pitchController = new PitchController(this);
        pitchController.setPitchListener(this);
        pitchController.setCancelListener(this);
        // PitchShiftThread posts mouth changes through a main-looper handler, so this redraw runs
        // on the UI thread.
        audioListener = new PitchShiftThread.AudioListener() {

            @Override
            public void onMouthChanged(boolean mouthOpen) {
                faceView.invalidate();
            }
        };
    }

    /**
     * All buttons share this activity as click listener; onClick tells them apart by id.
     */
    private ActionButton setUpButton(int id, int titleId, int imageId) {
        ActionButton button = findViewById(id);
        button.setTitle(titleId);
        button.setImageResource(imageId);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Sounds are loaded before listening resumes; onPause pauses listening before releasing them,
     * the reverse order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        soundPlayer.load(this);
        pitchShiftThread.resumeListening();
    }

    @Override
    protected void onPause() {
        pitchShiftThread.pauseListening();
        soundPlayer.release();
        super.onPause();
    }

    /**
     * end wakes the thread if it waits while paused, letting it leave its loop and release the
     * recorder and track.
     */
    @Override
    protected void onDestroy() {
        pitchShiftThread.end();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // ActionButton hands on the image button when that is what was clicked.
        int id = (view instanceof ActionButton ? view : (View) view.getParent()).getId();
        if (id == R.id.pitch_button) {
            // Paused before the dialog opens, so nothing heard meanwhile is played; onPitchChanged
            // or onCancel resumes it.
            pitchShiftThread.pauseListening();
            pitchController.showPitchDialog();
        } else if (id == R.id.effect_button) {
            // The effect button toggles: while drawing it leaves drawing mode, so the next drag
            // swipes instead of stroking.
            if (faceView.isDrawing()) {
                faceView.stopDrawing();
            } else {
                new EffectDialog(this, this, BACKGROUND_COLOR, DRAW_COLOR, DRAW_WIDTH).show();
            }
        } else if (id == R.id.undo_button) {
            // Enabled only while strokes remain: with two strokes the first click leaves one and
            // keeps it enabled, the second leaves none and disables it.
            undoButton.setEnabled(faceView.undo() > 0);
            soundPlayer.playUndo();
        } else if (id == R.id.save_button) {
            saveFace();
        } else if (id == R.id.open_button) {
            showOpenDialog();
        } else if (id == R.id.pro_button) {
            createDialog().show();
        }
    }

    /**
     * The factor is set before listening resumes, so the next take uses it; preferences are
     * written only when changed is true, and apply saves them without blocking.
     */
    @Override
    public void onPitchChanged(int pitchFactor, boolean changed) {
        pitchShiftThread.setPitchFactor(pitchFactor);
        if (changed) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            pitchController.savePitch(editor);
            editor.apply();
        }
        pitchShiftThread.resumeListening();
    }

    @Override
    public void onCancel() {
        pitchShiftThread.resumeListening();
    }

    @Override
    public void onEffectSelected(int index) {
        faceView.startDrawing(index, DRAW_COLOR, DRAW_WIDTH);
    }

    @Override
    public void onSwipe() {
        soundPlayer.playSwipe();
    }

    @Override
    public void onStroke() {
        undoButton.setEnabled(true);
    }

    /**
     * Stores only the three part indices as big-endian ints, 12 bytes in all; strokes are not
     * saved. mkdirs creates the folder on the first save.
     */
    private void saveFace() {
        BaseFaceDrawable drawable = faceView.getDrawable();
        File file = AppUtils.getNextFile();
        file.getParentFile().mkdirs();
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(file))) {
            output.writeInt(drawable.faceIndex);
            output.writeInt(drawable.eyesIndex);
            output.writeInt(drawable.mouthIndex);
            Toast.makeText(this, file.getName(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showOpenDialog() {
        final String[] names = AppUtils.listFiles();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getAppName());
        builder.setItems(names, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFace(new File(AppUtils.getDirectory(), names[which]));
            }
        });
        builder.show();
    }

    /**
     * Reads the ints in saveFace's order. A file under 12 bytes throws EOFException, an
     * IOException, and like a rejected combination it leaves the face as it was and shows the
     * invalid-file toast.
     */
    private void openFace(File file) {
        BaseFaceDrawable drawable = faceView.getDrawable();
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            int face = input.readInt();
            int eyes = input.readInt();
            int mouth = input.readInt();
            if (drawable.isValidCombination(face, eyes, mouth)) {
                drawable.setParts(face, eyes, mouth);
                faceView.invalidate();
                return;
            }
        } catch (IOException e) {
            // Told below, like a combination that isn't valid
        }
        Toast.makeText(this, R.string.invalid_file, Toast.LENGTH_SHORT).show();
    }
}
