/*
 * Robolectric tests that drive the app's activities through AppDriver. One test walks from the
 * launch screen into home, checks both permission requests and the three bottom tabs, then checks
 * that only a second back press exits. The other test opens every activity in turn and checks that
 * a view from its layout is present. Each test starts with AppDriver.startStandins and ends by
 * finishing all open activities through the shared driver.
 */
package com.pridadex.dashcam;

import static org.junit.Assert.assertArrayEquals;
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
        // Runs before every test, so each test begins with whatever AppDriver starts already
        // running.
        AppDriver.startStandins();
    }

    @After
    public void tearDown() {
        // Closes the screens the test opened, so one test's activities do not carry into the next.
        app.finishAll();
    }

    @Test
    public void launchEntersHomeWithThreeTabsAndTwoKeysExit() {
        LaunchActivity launch = app.start(LaunchActivity.class);
        // one request holds every missing foreground permission: Android drops a second one
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(launch).getLastRequestedPermission().requestedPermissions);
        app.click("btn_enter");
        HomeActivity home = (HomeActivity) app.top();
        BottomTabBar bar = home.findViewById(R.id.tabbar_bottom);
        // The tab bar's first child is its row of tabs, with one child view per tab, so the count
        // must match the three tabs home adds.
        ViewGroup tabs = (ViewGroup) bar.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Polls for up to 2000 ms until the settings button of the first tab is shown; home's
        // permission request is checked only after that.
        assertTrue(app.waitFor(() -> app.view("btn_setting").isShown(), 2000));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Clicking a tab switches fragments in a transaction, and the 100 ms idle lets it run
        // before visibility is checked.
        tabs.getChildAt(1).performClick();
        app.idle(100);
        assertTrue(app.view("lv_photo").isShown());
        tabs.getChildAt(2).performClick();
        app.idle(100);
        assertTrue(app.view("lv_about").isShown());
        assertTrue(!app.view("lv_photo").isShown());

        // Volume keys must not count toward exit: two presses leave home open.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        assertTrue(!home.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit tip toast. The second one, below, finishes
        // home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.tip_exit_process), ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        app.idle(100);
        assertTrue(home.isFinishing());
        // The launch activity is expected to be finishing too, so no screen is left under home
        // after exit.
        assertTrue(launch.isFinishing());
    }

    @Test
    public void everyScreenOpensWithItsLayout() {
        // Each row pairs an activity class with a view id from its layout. The class name is the
        // assertion message, so a failure names the screen.
        Object[][] screens = {{LaunchActivity.class, R.id.btn_enter}, {HomeActivity.class, R.id.tabbar_bottom},
                {FileActivity.class, R.id.lv_files}, {FileExActivity.class, R.id.ib_select},
                {GetDeviceUserActivity.class, R.id.mem_user}, {ImageActivity.class, R.id.vp_image},
                {ItemsActivity.class, R.id.lv_text}, {SettingActivity.class, R.id.lv_setting},
                {SettingWifiPwd.class, R.id.first_pwd}, {UpdateActivity.class, R.id.update_connect_internet_state},
                {VideoActivity.class, R.id.vv_video}, {WifiManagerActivity.class, R.id.lv_wifi}};
        for (Object[] screen : screens) {
            Class<?> cls = (Class<?>) screen[0];
            @SuppressWarnings("unchecked")
            Class<Activity> activity = (Class<Activity>) cls;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity)
                    .putExtra("items", new String[] {"1", "3"});
            Activity a = app.start(activity, intent);
            assertNotNull(cls.getSimpleName(), a.findViewById((Integer) screen[1]));
            // Finishing after each screen keeps a single activity open, so view lookups by id hit
            // the screen just started.
            app.finishAll();
        }
    }
}
