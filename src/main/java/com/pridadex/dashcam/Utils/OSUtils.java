/*
 * Two static window and package helpers: one sets or clears FLAG_FULLSCREEN on an activity's
 * window. The other returns the installed versionName.
 */
package com.pridadex.dashcam.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;

public class OSUtils {

    /**
     * bFullScreen true hides the status bar (full screen), false shows it again.
     */
    public static void setFullScreen(Activity activity, boolean bFullScreen) {
        if (bFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("OSUtils", "err:" + e.toString());
            return "";
        }
    }
}
