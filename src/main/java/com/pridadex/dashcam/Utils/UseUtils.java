/*
 * Static helpers for ignoring repeated taps, converting dp to pixels and checking whether an
 * activity class is at the top of its task.
 */
package com.pridadex.dashcam.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class UseUtils {
    private static long mLastClickTime = 0;
    private static final int MIN_CLICK_DELAY_TIME = 500;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // True when called within 500 ms of the previous call; the time is recorded either way, so
        // steady quick taps keep returning true.
        boolean flag = (time - mLastClickTime) < MIN_CLICK_DELAY_TIME;
        mLastClickTime = time;
        return flag;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest, e.g. 150 dp at density 2.75 gives 412.5 +
        // 0.5 = 413.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isActivityTop(Class clazz, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = null;
        // Below Android Q runningActivity stays null, so the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        }
        return clazz.getName().equals(runningActivity);
    }
}
