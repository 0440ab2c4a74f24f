// Stand-in for SmartRefreshLayout's WaveSwipeHeader: a spinning progress circle shown as the refresh header.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Plain spinner here; the library's WaveSwipeHeader draws a wave animation.
 */
public class WaveSwipeHeader extends ProgressBar implements RefreshHeader {
    public WaveSwipeHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }
}
