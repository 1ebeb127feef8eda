/*
 * Keeps the storage settings for saved faces in static fields, so configure must run before
 * getDirectory, getNextFile or listFiles, which all build on the folder under external storage.
 * Also builds the dialog that sends the user to the pro package's store page.
 */
package com.galtanix.talkingcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.galtanix.talkingsmiley.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Locale;

public class AppUtils {

    private static String directory;

    private static String filePrefix;

    private static String filePattern;

    public static void configure(String directory, String filePrefix, String filePattern) {
        AppUtils.directory = directory;
        AppUtils.filePrefix = filePrefix;
        AppUtils.filePattern = filePattern;
    }

    public static File getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), directory);
    }

    /**
     * Counts up from 1 and returns the first name not on disk, e.g. with prefix smiley and 0001
     * and 0002 present it gives smiley0003.thm; a deleted lower number is taken again. %04d is
     * only a minimum width, so past 9999 names get five digits.
     */
    public static File getNextFile() {
        for (int number = 1;; number++) {
            File file = new File(getDirectory(), String.format(Locale.US, "%s%04d.thm", filePrefix, number));
            if (!file.exists()) {
                return file;
            }
        }
    }

    /**
     * matches needs the whole name to fit filePattern. A missing or unreadable directory gives
     * null, returned as an empty array; sorting by name gives numeric order while numbers keep
     * four digits.
     */
    public static String[] listFiles() {
        String[] names = getDirectory().list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.matches(filePattern);
            }
        });
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    /**
     * Only a positive button is set; it opens the store page through a market: URI built from
     * packageName.
     */
    public static Dialog createProDialog(final Activity activity, int nameId, int iconId, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(iconId);
        builder.setTitle(nameId);
        builder.setMessage(R.string.pro_message);
        builder.setPositiveButton(R.string.pro, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
        });
        return builder.create();
    }
}
