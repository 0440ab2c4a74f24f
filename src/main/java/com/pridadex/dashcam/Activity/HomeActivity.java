/*
 * Hosts the app's three-tab bottom bar, with device, photo and about fragments, and switches the
 * screen between full screen and normal mode through event bus messages. register builds the tabs,
 * records the selected tab in mCurFragment and creates the photo directory. Full screen makes a
 * round trip through events: BUS_NOTIFY_FULLSCREEN or its exit counterpart sets the requested
 * orientation. A configuration change reaching this activity while on the device tab then posts
 * BUS_UPDATEUI_FULLSCREEN or BUS_UPDATEUI_EXIT_FULLSCREEN, and BUS_HIDE_BOTTOMBAR and
 * BUS_SHOW_BOTTOMBAR change the bar and the system full screen state. Back must be pressed twice
 * within 3 s to exit.
 */
package com.pridadex.dashcam.Activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.hjm.bottomtabbar.BottomTabBar;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Fragment.AboutFragment;
import com.pridadex.dashcam.Fragment.DeviceFragment;
import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.OSUtils;
import com.pridadex.dashcam.View.UIStatusBarSeizeView;

public class HomeActivity extends BaseActivity {

    //底部导航栏的三个按钮标签指向的fragmentID
    private static final int ID_FRAGMENT_DEVICE    = 0;  //设备界面
    /**
     * The IDs equal the order of addTabItem calls in register, which is both the position the tab
     * listener reports and the child index inside the bar's tab row.
     */
    private static final int ID_FRAGMENT_PHOTO     = 1;  //图片界面
    private static final int ID_FRAGMENT_ABOUT     = 2;  //关于界面

    private BottomTabBar mBottomTabBar;
    private UIStatusBarSeizeView mStatusBarView;
    private ImageView mExitFull;

    /**
     * Starts at 0, the device tab, and follows the tab listener; onConfigurationChanged reads it
     * to decide whether to post.
     */
    private int mCurFragment = 0;
    /**
     * Set by the first Back press and cleared by mHandle 3000 ms later; while it is true, a second
     * Back exits.
     */
    private boolean mIsExit = false;
    private Toast mToast;

    @Override
    protected void findView() {
        mBottomTabBar = findViewById(R.id.tabbar_bottom);
        mStatusBarView= findViewById(R.id.v_status);
        mExitFull = findViewById(R.id.ib_exit_fullscreen);
    }

    @Override
    protected void setListener() {
        mExitFull.setOnClickListener(mListener);
    }

    @Override
    protected void onListener(View v, String flag, int position, long id) {
        // The exit full screen button posts BUS_NOTIFY_EXIT_FULLSCREEN, which this activity
        // receives itself and answers by requesting portrait.
        if (flag.equals(EVENT_ONCLICK)) {
            if (v.getId() == R.id.ib_exit_fullscreen)
                EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_EXIT_FULLSCREEN);

        } else if (flag.equals(EVENT_ONITEMCLICK)) {

        }
    }

    @Override
    protected void register() {
        // Without the bar nothing is registered, so no bus events reach this activity and the
        // photo directory is not created.
        if (mBottomTabBar != null) {
                mBottomTabBar.init(getSupportFragmentManager())
                        .setImgSize(50, 50)
                        .setFontSize(12f)
                        .setTabPadding(4, 6, 10)
                        .setChangeColor(Color.RED, Color.DKGRAY)
                        .addTabItem(getString(R.string.device), R.mipmap.device, DeviceFragment.class)
                        .addTabItem(getString(R.string.photo), R.mipmap.photo, PhotoFragment.class)
                        .addTabItem(getString(R.string.about), R.mipmap.about, AboutFragment.class)
                        .isShowDivider(false)
                        .setOnTabChangeListener(new BottomTabBar.OnTabChangeListener() {
                            @Override
                            public void onTabChange(int position, String name) {
                                Log.e("myLog", "position:" + position + " name:" + name);
                                mCurFragment = position;
                            }
                        });

            EventBusManager.getInstance().register(this);
            FileManager.createPhotoDirectory();
        }
    }

    @Override
    protected void unregister() {
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the device tab reacts: rotating to landscape while on the photo tab posts nothing,
        // and orientations other than landscape or portrait are ignored.
        if (mCurFragment == ID_FRAGMENT_DEVICE) {
            //响应设备页面
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_UPDATEUI_FULLSCREEN);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_UPDATEUI_EXIT_FULLSCREEN);
            }
        } else if (mCurFragment == ID_FRAGMENT_PHOTO) {
            //响应图片页面

        } else if (mCurFragment == ID_FRAGMENT_ABOUT) {
            //响应关于页面

        }
    }

    public void onEventMainThread(EventBusManager.EventMsg event) {
        /****************************************************************************************************************************************
            底部mBottomTabBar是com.hjm.bottomtabbar.BottomTabBar类。通过ViewGroup强转获取到mBottomTabBar的所有子视图文件：
                              ------------------------
                              |            A         |
                              |------------------- -------
                              |___|__B__|___|___|___|
          ViewGroup B = (ViewGroup)mBottomTabBar.getChildAt(0);                    //获取到B控件
          View Child0 = B.getChildAt(0);                                           //获取第零个dock上的图标和文本控件（即这里的设备）
          View Child1 = B.getChildAt(1);                                           //获取第一个dock上的图标和文本控件（即这里的图片）
          View Child2 = B.getChildAt(2);                                           //获取第二个dock上的图标和文本控件（即这里的关于）
        ******************************************************************************************************************************************/
        switch (event.what) {
            // Indexes the tab row by ID_FRAGMENT_ABOUT, so this relies on the bar's first child
            // holding the tabs in addTabItem order, as drawn above.
            case EventBusManager.BUS_HIDE_BOTTOMBAR:
                ((ViewGroup)mBottomTabBar.getChildAt(0)).getChildAt(ID_FRAGMENT_ABOUT).setVisibility(View.GONE);            //隐藏“关于”
                mStatusBarView.setVisibility(View.GONE);
                // BUS_HIDE_BOTTOMBAR and BUS_SHOW_BOTTOMBAR mirror each other. BUS_HIDE_BOTTOMBAR hides About and
                // the status-bar spacer on black; BUS_SHOW_BOTTOMBAR restores them on white.
                mBottomTabBar.setBackgroundColor(Color.rgb(0, 0, 0));
                OSUtils.setFullScreen(this, true);
            break;

            case EventBusManager.BUS_SHOW_BOTTOMBAR:
                ((ViewGroup)mBottomTabBar.getChildAt(0)).getChildAt(ID_FRAGMENT_ABOUT).setVisibility(View.VISIBLE);
                mStatusBarView.setVisibility(View.VISIBLE);
                mBottomTabBar.setBackgroundColor(Color.rgb(255, 255, 255));
                OSUtils.setFullScreen(this, false);
                break;

            // Only requests an orientation; the rotation then comes back through
            // onConfigurationChanged, which posts the UI update on the device tab.
            case EventBusManager.BUS_NOTIFY_FULLSCREEN:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case EventBusManager.BUS_NOTIFY_EXIT_FULLSCREEN:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // Only Back counts; other keys go to the base class. The first press only shows the toast
        // and opens a 3000 ms window; a second press inside it finishes and posts 39.
        if (iKeyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(iKeyCode, event);
        }
        if ((!mIsExit)) {
            mIsExit = true;
            mToast = Toast.makeText(this, getString(R.string.tip_exit_process), Toast.LENGTH_SHORT);
            mToast.show();
            // The delayed message clears mIsExit after 3000 ms, closing the window for a second
            // press.
            mHandle.sendEmptyMessageDelayed(0, 3000);
            return true;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // On the second press the toast is removed, the activity finishes and BUS_EXIT_PROCESS
        // goes to subscribers, before the base class also sees the key.
        finish();
        EventBusManager.getInstance().postMessage(EventBusManager.BUS_EXIT_PROCESS);
        return super.onKeyDown(iKeyCode, event);
    }

    /**
     * Created as a field with the no-argument constructor, so it uses the looper of the thread
     * that builds the activity, the main thread; any message it receives resets mIsExit.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsExit = false;
        }
    };

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_home;
    }
}
