package com.pridadex.dashcam.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pictures: a multi-touch zoom can make ViewPager throw
 * "pointerIndex out of range" while intercepting; that touch is then left to the child.
 */
public class UIImageViewPager extends ViewPager {

    public UIImageViewPager(Context context) {
        super(context);
    }

    public UIImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("UIImageViewPager", "err:" + e.toString());
            return false;
        }
    }
}
