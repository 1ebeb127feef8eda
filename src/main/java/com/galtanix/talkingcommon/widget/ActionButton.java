/*
 * Wraps an inner ImageButton, found after inflation, in a LinearLayout so the wrapper and the
 * image act as one button. Both register this object for clicks, long clicks and touches. The
 * overridden setOnClickListener and setOnTouchListener only store the caller's listener, so every
 * event passes through this class first. A long press shows the title as a toast, and the enabled
 * state chooses between the enabled and disabled images. onFinishInflate must run before
 * setEnabled or setImageResources, because both use the inner button.
 */
package com.galtanix.talkingcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtanix.talkingsmiley.R;

public class ActionButton extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
    View.OnTouchListener {

    private ImageButton imageButton;

    private int disableImageResource = -1;

    private int enableImageResource = -1;

    private OnClickListener clickListener;

    private OnTouchListener touchListener;

    private String title;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        imageButton = findViewById(R.id.action_button_image);
        imageButton.setOnClickListener(this);
        imageButton.setOnLongClickListener(this);
        imageButton.setOnTouchListener(this);

        // The superclass setters are needed here because the overridden ones in this class only
        // store external listeners.
        super.setOnClickListener(this);
        super.setOnLongClickListener(this);
        super.setOnTouchListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        if (title != null) {
            Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        }
        // Returning true consumes the long press even when no title is set.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes the wrapper rather than the inner button as the view, so the caller sees the same
        // source whichever view was touched.
        return touchListener != null ? touchListener.onTouch(this, event) : false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        imageButton.setEnabled(enabled);
        // When enabled is true but no enabled image is set, the else branch still applies the
        // disabled image if one exists.
        if (enabled && enableImageResource != -1) {
            imageButton.setImageResource(enableImageResource);
        } else if (disableImageResource != -1) {
            imageButton.setImageResource(disableImageResource);
        }
    }

    public void setImageResource(int resId) {
        setImageResources(resId, resId);
    }

    public void setImageResources(int enableResId, int disableResId) {
        enableImageResource = enableResId;
        disableImageResource = disableResId;
        imageButton.setImageResource(isEnabled() ? enableImageResource : disableImageResource);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public void setTitle(int resId) {
        title = getContext().getString(resId);
    }
}
