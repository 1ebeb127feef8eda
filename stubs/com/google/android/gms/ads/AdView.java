// A stand-in for Google's banner view: the ad service is not served here. It fetches nothing;
// once loadAd is called it shows a plain grey box of its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;

    private String state = "new";

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        state = "loaded";
        setBackgroundColor(Color.LTGRAY);
        requestLayout();
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
    }

    // new, loaded, paused, resumed or destroyed
    public String getState() {
        return state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = state.equals("new") ? 0 : getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
