package com.pridadex.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.hjm.bottomtabbar.BottomTabBar;
import com.pridadex.dashcam.Activity.FileActivity;
import com.pridadex.dashcam.Activity.FileExActivity;
import com.pridadex.dashcam.Activity.GetDeviceUserActivity;
import com.pridadex.dashcam.Activity.HomeActivity;
import com.pridadex.dashcam.Activity.ImageActivity;
import com.pridadex.dashcam.Activity.ItemsActivity;
import com.pridadex.dashcam.Activity.LaunchActivity;
import com.pridadex.dashcam.Activity.SettingActivity;
import com.pridadex.dashcam.Activity.SettingWifiPwd;
import com.pridadex.dashcam.Activity.UpdateActivity;
import com.pridadex.dashcam.Activity.VideoActivity;
import com.pridadex.dashcam.Activity.WifiManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.startStandins();
    }

    @After
    public void tearDown() {
        app.finishAll();
    }

    @Test
    public void launchEntersHomeWithThreeTabsAndTwoKeysExit() {
        LaunchActivity launch = app.start(LaunchActivity.class);
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                shadowOf(launch).getLastRequestedPermission().requestedPermissions[0]);
        app.click("btn_enter");
        HomeActivity home = (HomeActivity) app.top();
        BottomTabBar bar = home.findViewById(R.id.tabbar_bottom);
        assertEquals(3, ((ViewGroup) bar.getChildAt(0)).getChildCount());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.tip_exit_process), ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        app.idle(100);
        assertTrue(home.isFinishing());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void everyScreenOpensWithItsLayout() {
        Class<?>[] screens = {LaunchActivity.class, HomeActivity.class, FileActivity.class, FileExActivity.class,
                GetDeviceUserActivity.class, ImageActivity.class, ItemsActivity.class, SettingActivity.class,
                SettingWifiPwd.class, UpdateActivity.class, VideoActivity.class, WifiManagerActivity.class};
        for (Class<?> cls : screens) {
            @SuppressWarnings("unchecked")
            Class<Activity> activity = (Class<Activity>) cls;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity)
                    .putExtra("items", new String[] {"1", "3"});
            Activity a = app.start(activity, intent);
            ViewGroup content = a.findViewById(android.R.id.content);
            assertTrue(cls.getSimpleName(), content.getChildCount() > 0);
            app.finishAll();
        }
    }
}
