/*
 * Sets up the smiley app on top of BaseActivity. Shared app settings are configured when the class
 * loads. The class supplies the pro-version dialog and the app name. onCreate connects a
 * pitch-shifting audio thread and a SmileyDrawable to the inherited face view. A banner ad is
 * attached two seconds after creation and is paused, resumed and destroyed with the activity.
 */
package com.galtanix.talkingsmiley;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtanix.commons.security.HashUtils;
import com.galtanix.commons.task.TaskScheduler;
import com.galtanix.talkingcommon.AppUtils;
import com.galtanix.talkingcommon.BaseActivity;
import com.galtanix.talkingcommon.dsp.PitchShiftThread;

public class TalkingSmileyActivity extends BaseActivity {

    static {
        // Runs once when the class is loaded, before any instance exists.
        AppUtils.configure("/TalkingSmiley", "smiley", "^smiley\\d{4}\\.thm$");
    }

    private AdView adView;

    @Override
    protected Dialog createDialog() {
        return AppUtils.createProDialog(this, R.string.app_name, R.drawable.ic_launcher, "com.galtanix.talkingsmileypro");
    }

    @Override
    protected String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integrity check of the application name
        if (!HashUtils.hash(getString(R.string.app_name)).equals("732d88df1c88fbcfb3838aa73373bc38")) {
            finish();
        }
        pitchShiftThread = new PitchShiftThread(this, audioListener, 20);
        // The factor is set before start, so the thread begins with the pitch restored by
        // pitchController.
        pitchShiftThread.setPitchFactor(pitchController.getPitchFactor());
        pitchShiftThread.start();
        faceView.setAudioThread(pitchShiftThread);
        faceView.setDrawable(new SmileyDrawable(this));

        pitchButton.setImageResource(R.drawable.ic_pitch);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest adRequest = new AdRequest.Builder().build();
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // The layout is looked up only when the delayed task runs, and adView is added to
                // it before its request loads.
                LinearLayout adLayout = findViewById(R.id.ad_layout);
                adLayout.addView(adView);
                adView.loadAd(adRequest);
            }
        };
        TaskScheduler.runDelayed(this, 2000L, task);
    }

    @Override
    protected void onDestroy() {
        // Each lifecycle callback checks adView for null before using it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
