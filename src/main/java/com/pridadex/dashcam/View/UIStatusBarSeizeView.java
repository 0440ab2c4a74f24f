/*
 * Layout that reserves the height of the status bar, read from the system dimen resource. A
 * seizeType attribute of 0, the default, fixes the measured height to exactly that value. A value
 * of 1 adds it as bottom padding and lets normal LinearLayout measurement size the view around its
 * children.
 */
package com.pridadex.dashcam.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pridadex.dashcam.R;

public class UIStatusBarSeizeView extends LinearLayout {

    private int type;
    private int statusBarHeight;

    public UIStatusBarSeizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UIStatusBarSeizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public UIStatusBarSeizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attributeSet) {

        // If the resource is not found the id is 0, statusBarHeight keeps its default of 0, and
        // neither mode adds any height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarHeight = 0;
        } else if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Without attributes type stays 0, so the view uses fixed-height mode.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.UIStatusBarSeizeView);
            // 注意TypedArray获取的属性获取值index要根据attrs定义的属性顺序来
            type = typedArray.getInt(R.styleable.UIStatusBarSeizeView_seizeType, 0);
            typedArray.recycle();
        }

        // Padding is set once at construction: the top is forced to 0 and the bottom becomes the
        // status bar height, while left and right keep their values.
        if (type == 1) {    // type为1时
            // 使用高度>status_bar_height的Paddin自身撑起高度
            setPadding(getPaddingLeft(), 0, getPaddingRight(), statusBarHeight);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (type == 0) {    // type为0时，使用setMeasuredDimension()固定高度为状态栏高度
            // Children are not measured in this mode, and the height ignores the parent's height
            // spec.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
