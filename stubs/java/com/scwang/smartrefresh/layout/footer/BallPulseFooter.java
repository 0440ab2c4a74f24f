// Stand-in for SmartRefreshLayout's BallPulseFooter: three pulsing balls shown as the load-more footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BallPulseFooter extends View implements RefreshFooter {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public BallPulseFooter(Context context) {
        super(context);
        // Always gray; the library's footer offers color setters.
        mPaint.setColor(Color.GRAY);
    }

    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        long now = AnimationUtils.currentAnimationTimeMillis();
        for (int i = 0; i < 3; i++) {
            double phase = (now / 750.0 + i / 3.0) * Math.PI;
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.cos(phase));
            canvas.drawCircle(getWidth() / 2f + (i - 1) * 3 * radius, getHeight() / 2f, radius * scale, mPaint);
        }
        // Redraws every frame while shown; the library's footer pulses only during loading.
        postInvalidateOnAnimation();
    }
}
