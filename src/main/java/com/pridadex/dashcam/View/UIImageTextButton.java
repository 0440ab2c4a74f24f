/*
 * Button that centres its drawable and text vertically as one block: before normal drawing it pads
 * the top and shifts the canvas.
 */
package com.pridadex.dashcam.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 图片在上、文字在下的button
 */
@SuppressLint("AppCompatCustomView")
public class UIImageTextButton extends Button {

    private static final int MARGIN = 40;

    public UIImageTextButton(Context context) {
        super(context);
    }

    public UIImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(getTopCanvas(canvas));
    }

    private Canvas getTopCanvas(Canvas canvas) {
        Drawable[] allDrawables = getCompoundDrawables();
        if (allDrawables == null) {
            return canvas;
        }

        // Index 1 is the top compound drawable; the bottom one at index 3 is used when no top
        // drawable is set.
        Drawable drawable = allDrawables[1];

        if (drawable == null) {
            drawable = allDrawables[3];
        }

        // Block height is text size plus drawable height plus drawable padding plus a fixed
        // 40-pixel margin, e.g. 36 + 48 + 8 + 40 = 132.
        float contentHeight = getPaint().getTextSize() + drawable.getIntrinsicHeight() + getCompoundDrawablePadding() + MARGIN;

        // Top padding pushes the content to the bottom; shifting up by half the spare space then
        // centres it, e.g. height 200 and content 132 give padding 68 and a shift of -34.
        setPadding(0, (int) (getHeight() - contentHeight), 0, 0);
        canvas.translate(0, (contentHeight - getHeight()) / 2);

        return canvas;
    }
}
