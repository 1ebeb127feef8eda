/*
 * One no-argument callback; BaseActivity registers itself through it with PitchController so a
 * cancelled pitch choice can resume listening.
 */
package com.galtanix.commons.callback;

public interface CancelListener {
    public void onCancel();
}
