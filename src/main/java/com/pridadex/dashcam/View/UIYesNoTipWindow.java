/*
 * Builds a popup with a title, a message and yes and no buttons below an anchor view, through a
 * lazily created shared instance. Callers first set the text with setMessage and the click handler
 * and id with setButtonListener. showBottomPop then reads those stored values, so they carry over
 * to later shows until replaced. Both buttons share one listener and carry the same id as tag.
 * While the popup is open the activity window is dimmed to 0.7 alpha, and it is restored to full
 * when the popup closes.
 */
package com.pridadex.dashcam.View;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridadex.dashcam.R;

/**
 * 底部弹出框 是和否界面
 */

public class UIYesNoTipWindow{

    /**
     * Holds the latest popup built by showBottomPop and is not cleared on dismiss.
     */
    PopupWindow mPopWindow = null;
    private View.OnClickListener mListener;
    private String mTitle,mMessage;
    private int mId;
    private static UIYesNoTipWindow mWindow = null;
    public UIYesNoTipWindow(){
        super();
    }
    public static UIYesNoTipWindow getInstance(){
        if(mWindow==null){
            mWindow = new UIYesNoTipWindow();
        }

        return mWindow;
    }
    public  UIYesNoTipWindow setMessage(String title,String message){
        mTitle = title;
        mMessage = message;
        return this;
    }
    public UIYesNoTipWindow setButtonListener(int id, View.OnClickListener listener){
        mListener = listener;
        mId = id;
        return this;
    }
    /**
     * 底部弹框
     */
    public void showBottomPop(final Activity activity, View view, boolean bCancel) {
        View contentView = View.inflate(activity, R.layout.popup_yesno, null);
        showAnimation(contentView);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        TextView tvMsg = contentView.findViewById(R.id.tv_msg);
        tvMsg.setText(mMessage);
        Button btnNo = contentView.findViewById(R.id.btn_no);
        Button btnYes = contentView.findViewById(R.id.btn_yes);
        if(bCancel){
            btnNo.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the no button's space in the layout.
            btnNo.setVisibility(View.INVISIBLE);
        }
        // Both buttons get the same tag, so a listener tells them apart only by the clicked view
        // itself.
        btnNo.setTag(mId);
        btnYes.setTag(mId);
        btnNo.setOnClickListener(mListener);
        btnYes.setOnClickListener(mListener);
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, 	ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before being made focusable and outside-touchable; the update() call below applies
        // those settings to the popup already on screen.
        mPopWindow.showAsDropDown(view);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.update();  // 刷新状态
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        // The listener restores full alpha whenever the popup closes, whether through
        // dismissBottomPop or by a touch outside it.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }
    public void dismissBottomPop(){
        if(mPopWindow!=null){
            mPopWindow.dismiss();
        }
    }

    /** 动画效果 */
    private void showAnimation(View layout) {
        // false lets each animation keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);

        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        set.addAnimation(alpha);

        // Slides up from one full own height below its final position while fading from
        // transparent to opaque, both over 300 ms.
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translate.setDuration(300);
        set.addAnimation(translate);

        layout.startAnimation(set);
    }
}
