/*
 * Shows a 150 by 150 dp popup with a tip text centred on an activity's window, through a lazily
 * created shared instance. show replaces any popup still stored. setMessage changes the text of
 * the latest popup, and isShow reports whether a popup is stored until dismiss clears it.
 */
package com.pridadex.dashcam.View;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.UseUtils;

/**
 * One shared loading popup; every show dismisses the stored window, then builds a new one.
 */
public class UILoadingWindow {
    private static UILoadingWindow mLoadingWindow;
    private PopupWindow mPopWindow = null;
    private TextView mTvTip;
    public static UILoadingWindow getInstance(){
        if(mLoadingWindow==null){
            mLoadingWindow = new UILoadingWindow();
        }

        return mLoadingWindow;
    }

    public void show(Activity activity, View view,String tip)
    {
        // Closing the stored popup first means this instance never keeps more than one loading
        // popup open.
        dismiss();
        mPopWindow = new PopupWindow();
        mPopWindow.setHeight(UseUtils.dip2px(activity, 150));
        mPopWindow.setWidth(UseUtils.dip2px(activity, 150));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(false);

        View conv = LayoutInflater.from(activity).inflate(R.layout.popup_loading, null);//自定义view
        mPopWindow.setContentView(conv);
        mTvTip =  conv.findViewById(R.id.tv_tip);
        mTvTip.setText(tip);
        mPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    public void setMessage(String msg){
        // Needs a prior show call, since mTvTip is set only there; after dismiss it still points
        // at the last popup's text view.
        mTvTip.setText(msg);
    }

    public void dismiss(){
        if(mPopWindow!=null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }
    public boolean isShow(){
        // True from show until dismiss clears the stored window.
        if(mPopWindow==null){
            return false;
        }

        return true;
    }
}
