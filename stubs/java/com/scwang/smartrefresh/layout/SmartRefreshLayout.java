// Stand-in for SmartRefreshLayout: pull down at the top to refresh, pull up at the bottom to load more.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    // finishRefresh / finishLoadMore may come from any thread
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mSpinnerHeight;
    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private int mState = IDLE;
    private float mDownY;
    private float mOffset;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        // XML attributes reach only FrameLayout here; the library also reads its own, such as
        // srlEnableRefresh.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpinnerHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A header or footer child from XML is only kept out of the content role here; the library
        // installs such a child as the header or footer.
        if (mContent == null && !(child instanceof RefreshHeader) && !(child instanceof RefreshFooter)) {
            mContent = child;
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mMainHandler.post(() -> finish(REFRESHING));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mMainHandler.post(() -> finish(LOADING));
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        attach(mHeader == null ? null : mHeader.getView(), header.getView(), Gravity.TOP);
        mHeader = header;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        attach(mFooter == null ? null : mFooter.getView(), footer.getView(), Gravity.BOTTOM);
        mFooter = footer;
        return this;
    }

    /**
     * Pulls come only from touch events here; the library also takes part in nested scrolling from
     * child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY() - mDownY);
        }
        return mState == PULL_DOWN || mState == PULL_UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(dy);
                if (mState == PULL_DOWN) {
                    moveTo(Math.max(0, dy / 2));
                } else if (mState == PULL_UP) {
                    moveTo(Math.min(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == PULL_DOWN && mOffset >= mSpinnerHeight) {
                    mState = REFRESHING;
                    animateTo(mSpinnerHeight);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else if (mState == PULL_UP && -mOffset >= mSpinnerHeight) {
                    mState = LOADING;
                    animateTo(-mSpinnerHeight);
                    mLoadMoreListener.onLoadMore(this);
                } else if (mState == PULL_DOWN || mState == PULL_UP) {
                    mState = IDLE;
                    animateTo(0);
                }
                break;
        }
        return true;
    }

    private void startDrag(float dy) {
        if (mState != IDLE || mContent == null) {
            return;
        }
        if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
            mState = PULL_DOWN;
        } else if (dy < -mTouchSlop && mLoadMoreListener != null && !mContent.canScrollVertically(1)) {
            mState = PULL_UP;
        }
        if (mState != IDLE && mAnimator != null) {
            mAnimator.cancel();
        }
    }

    private void finish(int state) {
        if (mState == state) {
            mState = IDLE;
            animateTo(0);
        }
    }

    private void attach(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, mSpinnerHeight, gravity));
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(250);
        mAnimator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
        mAnimator.start();
    }

    private void moveTo(float offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        // With no header set nothing shows above the content here, while the library falls back to
        // a default header.
        if (mHeader != null) {
            place(mHeader.getView(), mHeader.getSpinnerStyle(), Math.max(0, offset), true);
        }
        if (mFooter != null) {
            place(mFooter.getView(), mFooter.getSpinnerStyle(), Math.min(0, offset), false);
        }
    }

    private void place(View view, SpinnerStyle style, float offset, boolean top) {
        view.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        if (style == SpinnerStyle.Scale) {
            view.setPivotY(top ? 0 : mSpinnerHeight);
            view.setScaleY(Math.min(1f, Math.abs(offset) / mSpinnerHeight));
        } else {
            view.setTranslationY(top ? offset - mSpinnerHeight : offset + mSpinnerHeight);
        }
    }
}
