/*
 * Holds the voice pitch as a small integer step from -2 to 2 and maps it to the signed factor that
 * getPitchFactor returns. The constructor restores the step from the default shared preferences.
 * setPitch changes it without telling anyone. The choice made in showPitchDialog goes through
 * applyPitch with preview enabled, so a registered PitchListener hears the new factor. savePitch
 * only writes into an editor the caller supplies, so committing that editor is the caller's job.
 */
package com.galtanix.talkingcommon.dsp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtanix.commons.callback.CancelListener;
import com.galtanix.talkingsmiley.R;

public class PitchController {

    private Context context;

    private CancelListener cancelListener;

    private PitchListener pitchListener;

    /**
     * Starts at -1, so a stored value of -1 counts as unchanged in the constructor's applyPitch
     * call.
     */
    private int pitch = -1;

    public PitchController(Context context) {
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference defaults to step 1. No listener can be registered yet at this
        // point, so the preview callback cannot fire here.
        applyPitch(preferences.getInt("pitch", 1), true);
    }

    public int getPitchFactor() {
        // Positive steps are multiplied by 6 and the rest by 4, so 2 gives 12, 1 gives 6, 0 gives
        // 0 and -2 gives -8.
        return (pitch > 0) ? pitch * 6 : pitch * 4;
    }

    public int getPitch() {
        return pitch;
    }

    public void savePitch(SharedPreferences.Editor editor) {
        editor.putInt("pitch", pitch);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setPitchListener(PitchListener pitchListener) {
        this.pitchListener = pitchListener;
    }

    public void setPitch(int pitch) {
        applyPitch(pitch, false);
    }

    private void applyPitch(int pitch, boolean showPreview) {
        // changed compares the requested value, not the stored one, so a request of 5 while the
        // pitch is 1 reports true although the stored pitch stays 1.
        boolean changed = pitch != this.pitch;
        if (changed) {
            if (pitch >= -2 && pitch <= 2) {
                this.pitch = pitch;
            } else {
                this.pitch = 1;
            }
        }
        if (showPreview && pitchListener != null) {
            pitchListener.onPitchChanged(getPitchFactor(), changed);
        }
    }

    public void showPitchDialog() {
        final String[] values = context.getResources().getStringArray(R.array.pitch_values);
        // Row 3 stays preselected when the current pitch matches no entry of pitch_values.
        int checked = 3;
        for (int index = 0; index < values.length; index++) {
            int value = Integer.parseInt(values[index]);
            if (pitch == value) {
                checked = index;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pitch);
        builder.setSingleChoiceItems(R.array.pitch_keys, checked, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // pitch_values and pitch_keys are read in parallel, so which picks the numeric
                // value behind the label the user tapped.
                applyPitch(Integer.parseInt(values[which]), true);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        builder.show();
    }

    public interface PitchListener {
        public void onPitchChanged(int pitchFactor, boolean changed);
    }
}
