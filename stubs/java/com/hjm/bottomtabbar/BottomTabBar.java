// Stand-in for the BottomTabBar library: a bottom row of icon-over-text tabs that switches fragments in a container above it.
package com.hjm.bottomtabbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class BottomTabBar extends RelativeLayout {
    public interface OnTabChangeListener {
        void onTabChange(int position, String name);
    }

    private final LinearLayout mTabRow;      // child 0: tab i is mTabRow.getChildAt(i)
    private final FrameLayout mContainer;    // child 1: the fragments
    private final View mDivider;             // child 2
    private final List<Class<? extends Fragment>> mClasses = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private OnTabChangeListener mListener;
    private float mImgWidth = 24, mImgHeight = 24, mFontSize = 12;
    private float mPadTop = 4, mPadMiddle = 2, mPadBottom = 4;
    private int mSelectedColor = Color.BLACK, mUnselectedColor = Color.GRAY;
    private int mCurrent = -1;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabRow = new LinearLayout(context);
        mTabRow.setId(View.generateViewId());
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mTabRow, rowParams);

        mContainer = new FrameLayout(context);
        mContainer.setId(View.generateViewId());
        LayoutParams boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        boxParams.addRule(ABOVE, mTabRow.getId());
        addView(mContainer, boxParams);

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.LTGRAY);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ABOVE, mTabRow.getId());
        addView(mDivider, lineParams);
    }

    public BottomTabBar init(FragmentManager manager) {
        mFragmentManager = manager;
        return this;
    }

    public BottomTabBar setImgSize(float width, float height) {
        mImgWidth = width;
        mImgHeight = height;
        return this;
    }

    public BottomTabBar setFontSize(float size) {
        mFontSize = size;
        return this;
    }

    public BottomTabBar setTabPadding(float top, float middle, float bottom) {
        mPadTop = top;
        mPadMiddle = middle;
        mPadBottom = bottom;
        return this;
    }

    public BottomTabBar setChangeColor(int selected, int unselected) {
        mSelectedColor = selected;
        mUnselectedColor = unselected;
        recolor();
        return this;
    }

    public BottomTabBar addTabItem(String name, int drawableRes, Class<? extends Fragment> fragmentClass) {
        final int position = mClasses.size();
        mClasses.add(fragmentClass);
        mFragments.add(null);

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER_HORIZONTAL);
        tab.setPadding(0, dp(mPadTop), 0, dp(mPadBottom));
        ImageView image = new ImageView(getContext());
        image.setImageResource(drawableRes);
        tab.addView(image, new LinearLayout.LayoutParams(dp(mImgWidth), dp(mImgHeight)));
        TextView text = new TextView(getContext());
        text.setText(name);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
        text.setPadding(0, dp(mPadMiddle), 0, 0);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        tab.addView(text);
        tab.setOnClickListener(v -> select(position));
        mTabRow.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (mCurrent < 0) {
            select(position);
        }
        recolor();
        return this;
    }

    public BottomTabBar isShowDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public BottomTabBar setOnTabChangeListener(OnTabChangeListener listener) {
        mListener = listener;
        return this;
    }

    private void select(int position) {
        if (position == mCurrent) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mCurrent >= 0) {
            transaction.hide(mFragments.get(mCurrent));
        }
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = mFragmentManager.getFragmentFactory().instantiate(
                    getContext().getClassLoader(), mClasses.get(position).getName());
            mFragments.set(position, fragment);
            transaction.add(mContainer.getId(), fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        mCurrent = position;
        recolor();
        if (mListener != null) {
            mListener.onTabChange(position, tabText(position).getText().toString());
        }
    }

    private void recolor() {
        for (int i = 0; i < mTabRow.getChildCount(); i++) {
            tabText(i).setTextColor(i == mCurrent ? mSelectedColor : mUnselectedColor);
        }
    }

    private TextView tabText(int position) {
        return (TextView) ((LinearLayout) mTabRow.getChildAt(position)).getChildAt(1);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
