/*
 * VideoView whose measured size is forced to the values given through setMeasure, using the
 * screen's pixel width or height for any value left at 0.
 */
package com.pridadex.dashcam.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.VideoView;

public class UIVideoViewEx extends VideoView {
    private int mWidth = 0;
    private int mHeight = 0;
    public UIVideoViewEx(Context context)
    {
        super(context);
    }

    public UIVideoViewEx(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public UIVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public UIVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    public void setMeasure(int width,int height){
        mWidth = width;
        mHeight = height;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // VideoView's own sizing runs first, and its result is overwritten below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取屏幕宽高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The screen fallback is written into the fields, so the size stays fixed until setMeasure
        // sets new values, e.g. setMeasure(0, 720) on a 1080-pixel-wide screen measures 1080 by
        // 720.
        if(mWidth==0) {
            mWidth = dm.widthPixels;
        }

        if(mHeight==0) {
            mHeight = dm.heightPixels;
        }

        //设置video的宽高
        Log.d("myvideo","width:"+mWidth+" height:"+mHeight);
        setMeasuredDimension(mWidth, mHeight);
    }
}
