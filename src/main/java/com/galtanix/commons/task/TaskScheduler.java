/*
 * Runs a task on the context's main thread after the given delay, through a new Handler on its
 * main looper.
 */
package com.galtanix.commons.task;

import android.content.Context;
import android.os.Handler;

public class TaskScheduler {

    public static void runDelayed(Context context, long delayMillis, Runnable task) {
        new Handler(context.getMainLooper()).postDelayed(task, delayMillis);
    }
}
