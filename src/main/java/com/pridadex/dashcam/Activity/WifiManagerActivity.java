/*
 * Lists nearby Wi-Fi networks whose SSID begins with "CAR-DVR-" and connects to one with a
 * password typed into a popup. register switches Wi-Fi on if needed, asks for location to be
 * enabled, requests both location permissions, binds mWifiList to a WifiAdapter and runs the first
 * scan; the search button runs it again. Each scan empties mWifiList, reads the networks on a
 * worker thread and passes the kept nodes to MsgHandle, which appends them on the thread that owns
 * the handler. Tapping a row opens a popup that dims the window until it is dismissed.
 */
package com.pridadex.dashcam.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.pridadex.dashcam.Adapter.WifiAdapter;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Manager.PermissionManager;
import com.pridadex.dashcam.Manager.WIFIManager;
import com.pridadex.dashcam.R;

import java.util.ArrayList;
import java.util.List;

public class WifiManagerActivity extends BaseActivity {
    //view
    private ImageButton mIBtnBack;
    private Button      mBtnSearch;
    private ListView    mLvWifis;
    private WifiAdapter mWifiAdapter;
    private View        mPopView;

    /**
     * Backs mWifiAdapter, so it must be created in register before any scan; doSearchWifis empties
     * it, MsgHandle refills it, and row positions index into it directly.
     */
    private ArrayList<WifiNode> mWifiList;
    /**
     * Built with the activity, so it is bound to the looper of the thread that constructs the
     * activity, the main thread; scan results posted from the worker thread are handled there.
     */
    private MsgHandle mHandle = new MsgHandle();

    /**
     * Holds the most recently opened popup; each row tap replaces it, and the yes and no buttons
     * dismiss whatever it holds at the moment they are tapped.
     */
    PopupWindow mPopWindow = null;
    /**
     * Message code sent by the scan thread; MsgHandle acts only on this value.
     */
    private static final int MSG_UPDATE_WIFILIST = 0;

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_wifi_manager;
    }

    @Override
    protected void findView() {
        mIBtnBack = findViewById(R.id.ib_back);
        mLvWifis = findViewById(R.id.lv_wifi);
        mBtnSearch = findViewById(R.id.btn_search);
        // Used only as the anchor below which the password popup is shown.
        mPopView = findViewById(R.id.wifi_popwindow);
    }

    @Override
    protected void setListener() {
        mIBtnBack.setOnClickListener(mListener);
        mBtnSearch.setOnClickListener(mListener);
        mLvWifis.setOnItemClickListener(mItemListener);
    }

    @Override
    protected void onListener(View view, String typeName, int position, long id) {
        // Click and item-click events both arrive here from BaseActivity's shared listeners, told
        // apart by typeName.
        if (typeName.equals(EVENT_ONCLICK)) {
            switch (view.getId()) {
                case R.id.btn_search:
                    doSearchWifis();
                    break;
                case R.id.ib_back:
                    finish();
                    break;
            }
        } else if (typeName.equals(EVENT_ONITEMCLICK)) {
            // A position of -1 is ignored so that no list lookup is made for it.
            if (position == -1) return;
            // The row position maps straight to mWifiList because the adapter is built on that
            // same list.
            WifiNode node = mWifiList.get(position);
            showCentreDialog(mPopView, node);
        }
    }

    @Override
    protected void register() {
        // Wi-Fi is switched on before the scan that is started at the end of this method.
        if (!WIFIManager.getInstance().isWifiEnable())
            WIFIManager.getInstance().enableWIfi(true);

        if (PermissionManager.isLocationEnable(WifiManagerActivity.this) == false) {
            PermissionManager.openGPS(this);
        }

        // Denials come back through onRequestPermissionsResult, which asks again.
        PermissionManager.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PermissionManager.ID_ACCESS_COARSE_LOCATION, PermissionManager.ID_ACCESS_FINE_LOCATION});
        // The list and adapter are created before doSearchWifis, which clears the list and
        // notifies the adapter.
        mWifiList = new ArrayList<>();
        mWifiAdapter = new WifiAdapter(this, mWifiList);
        mLvWifis.setAdapter(mWifiAdapter);
        doSearchWifis();
    }

    @Override
    protected void unregister() {

    }

    private void doConnectDevice(WifiNode node) {

    }

    /**
     * Empties the list and shows the empty list at once, then scans on a worker thread because the
     * SSID and scan-list calls are synchronous. The filtered nodes are handed to the main thread,
     * which adds them to the list and notifies the adapter.
     */
    private void doSearchWifis() {
        mWifiList.clear();
        mWifiAdapter.notifyDataSetChanged();
        new Thread() {
            @Override
            public void run() {
                super.run();
                //sync get wifilist
                String current = WIFIManager.getInstance().getCurrentWifiSSID();
                List<ScanResult> list = WIFIManager.getInstance().getWifiList();
                Log.e("mylog", "list:" + list.size() + " cuurent:" + current);
                ArrayList<WifiNode> nodes = new ArrayList<>();

                // Only SSIDs beginning with "CAR-DVR-" are kept. Every kept node gets the same
                // default password; the popup connects with the one typed there.
                for (ScanResult result : list) {
                    if (result.SSID.startsWith("CAR-DVR-")) {
                        WifiNode node = new WifiNode();
                        node.ssid = result.SSID;
                        node.pwd = "12345678";
                        // The node counts as connected when the current SSID is its SSID.
                        if (current.equals(node.ssid)) {
                            node.status = true;
                        } else {
                            node.status = false;
                        }
                        nodes.add(node);
                    }

                }

                // Only the finished node list crosses threads: the worker never touches mWifiList,
                // and the handler adds the nodes on its own thread.
                mHandle.obtainMessage(MSG_UPDATE_WIFILIST, nodes).sendToTarget();
            }
        }.start();
    }

    //wifi list constract
    public class WifiNode {
        public String  ssid;
        public boolean status;  //true for connect ok: false for connect failture
        public String  pwd;
    }

    /**
     * Appends rather than replaces, so it depends on doSearchWifis having cleared mWifiList before
     * the scan thread started.
     */
    public class MsgHandle extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_WIFILIST) {
                mWifiList.addAll((ArrayList<WifiNode>) msg.obj);
                mWifiAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inflates a new popup on each call and drops it under view; the yes button captures node, so
     * the tapped network's SSID is the one used on confirm.
     */
    public void showCentreDialog(View view, WifiNode node) {
        //获取自定义的弹窗布局
        final View popwindowView = View.inflate(this, R.layout.popup_wifi_pwd, null);
        // The slide-up and fade-in animation is started on the content view before the popup is
        // shown.
        showAnimation(popwindowView);

        mPopWindow = new PopupWindow(popwindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.showAsDropDown(view);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // Focus and outside-touch were set after showing, so update applies them to the popup
        // already on screen.
        mPopWindow.update();
        //背光效果
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 70% opacity; the dismiss listener below restores 1.0,
        // and every way the popup closes, by button, outside tap or back, goes through that
        // listener.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        //监听关闭，主要是将屏幕背光调整回来
        mPopWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                }
        );

        Button yes = popwindowView.findViewById(R.id.btn_yes);
        Button no = popwindowView.findViewById(R.id.btn_no);
        EditText pwd = popwindowView.findViewById(R.id.input_wifi_pwd);
        // Masks the typed characters as a password field.
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Connect wifi;
                WIFIManager.getInstance().connectWifi(node.ssid, pwd.getText().toString());
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置dialog消失
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });
    }

    private void showAnimation(View view) {
        //透明度动画
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        //移动动画
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(300);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        view.startAnimation(animationSet);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied entry and asks for both location permissions again, so each
        // denial brings another request until both are granted.
        int len = permissions.length;
        for (int i = 0; i < len; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                PermissionManager.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PermissionManager.ID_ACCESS_COARSE_LOCATION, PermissionManager.ID_ACCESS_FINE_LOCATION});
                break;
            }
        }
    }

}
