/*
 * Robolectric tests drive HomeActivity and WifiManagerActivity through an AppDriver, tapping views
 * by id name and reading back visibility, text, orientation and window flags. Every test starts
 * its activities anew, and tearDown finishes them all, so no screen carries over into the next
 * test. The live-screen tests first wait for the record-and-snap module through startLive. The
 * fullscreen and ISP tests then share toLandscape to reach landscape full screen. The Wi-Fi test
 * loads scan results and connection info into Robolectric's WifiManager shadow before the activity
 * starts, then checks the network that the password popup adds.
 */
package com.pridadex.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridadex.dashcam.Activity.HomeActivity;
import com.pridadex.dashcam.Activity.WifiManagerActivity;
import com.pridadex.dashcam.View.UILoadingWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.startStandins();
    }

    @After
    public void tearDown() {
        app.finishAll();
    }

    /**
     * The tab bar's first child is the group of tab buttons. Index 0 is the tab whose page shows
     * rl_title, 1 shows lv_photo and 2 shows lv_about, as tabsShowTheirFragmentAndSetCurrentTab
     * checks.
     */
    private ViewGroup tabs(HomeActivity home) {
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabbar_bottom)).getChildAt(0);
    }

    private int visibility(String id) {
        return app.view(id).getVisibility();
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * Reads the window's own FLAG_FULLSCREEN bit, not the look of the views.
     */
    private boolean fullScreen(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Wholly inside the visible part of the screen, where a user can tap it. */
    private boolean onScreen(String id) {
        View v = app.view(id);
        Rect r = new Rect();
        // A partly clipped view fails this check, because its visible rectangle is smaller than
        // its size. For example, a 100x100 button with 40 pixels off screen yields a 60-wide rect,
        // and 60 is not 100.
        return v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    private boolean landscape(Activity a) {
        return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Waits up to 20000 ms, because the record-and-snap module only becomes visible once the live
     * view is ready.
     */
    private HomeActivity startLive() {
        HomeActivity home = app.start(HomeActivity.class);
        assertTrue(app.waitFor(() -> visibility("module_record_snap") == View.VISIBLE, 20000));
        return home;
    }

    private void toLandscape(HomeActivity home) {
        // Tapping the live picture reveals the portrait controls, and ib_landscape sits among
        // them, so the tap must come before the landscape click.
        app.click("sv_live");
        assertEquals(View.VISIBLE, visibility("module_user_portrait"));
        app.click("ib_landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        // Checks both the orientation the activity requested and the resulting configuration.
        assertTrue(landscape(home));
    }

    @Test
    public void tabsShowTheirFragmentAndSetCurrentTab() throws Exception {
        HomeActivity home = app.start(HomeActivity.class);
        // Reads the private current-tab index by reflection, so the test can see which tab the
        // activity itself believes is current.
        Field cur = HomeActivity.class.getDeclaredField("mCurFragment");
        cur.setAccessible(true);
        String[] shown = {"rl_title", "lv_photo", "lv_about"};
        // Tab 2 comes twice, once after tab 0, so returning to a page whose fragment already
        // exists is checked as well as a first visit.
        for (int tab : new int[] {1, 2, 0, 2}) {
            tabs(home).getChildAt(tab).performClick();
            app.idle(100);
            assertEquals(tab, cur.getInt(home));
            for (int i = 0; i < 3; i++) {
                View v = app.view(shown[i]);
                // Each page's marker view must show only on its own tab. A null view counts as not
                // shown, which covers a fragment that has not been created yet.
                assertEquals(shown[i], i == tab, v != null && v.isShown());
            }
        }
        // Rotating without entering live full screen must leave the about tab and the status view
        // visible. Contrast fullScreenInAndOut, where both become GONE.
        app.turn(home, "+land");
        app.idle(200);
        assertEquals(View.VISIBLE, tabs(home).getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, visibility("v_status"));
    }

    @Test
    public void fullScreenInAndOut() {
        HomeActivity home = startLive();
        toLandscape(home);
        assertEquals(View.GONE, visibility("rl_title"));
        assertEquals(View.GONE, visibility("module_record_snap"));
        assertEquals(View.GONE, tabs(home).getChildAt(2).getVisibility());
        assertEquals(View.GONE, visibility("v_status"));
        assertTrue(fullScreen(home));

        // Before it is tapped, the exit button must be wholly on screen, not merely VISIBLE.
        assertTrue(onScreen("ib_exit_fullscreen"));
        app.click("ib_exit_fullscreen");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        assertFalse(landscape(home));
        assertEquals(View.GONE, visibility("ib_exit_fullscreen"));
        assertEquals(View.VISIBLE, visibility("rl_title"));
        assertEquals(View.VISIBLE, visibility("module_record_snap"));
        assertEquals(View.VISIBLE, tabs(home).getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, visibility("v_status"));
        assertFalse(fullScreen(home));
    }

    @Test
    public void ispPanelsShowSliderValues() {
        HomeActivity home = startLive();
        app.click("ib_isp");
        assertEquals(View.VISIBLE, visibility("module_ips_control"));
        assertEquals(View.INVISIBLE, visibility("module_record_snap"));
        ((SeekBar) app.view("sb_light")).setProgress(73);
        assertEquals("73", text("tv_light_pos"));
        // The 600 ms pause keeps the second tap on ib_isp from being dropped as a repeat of the
        // first.
        app.idle(600);
        app.click("ib_isp");
        assertEquals(View.INVISIBLE, visibility("module_ips_control"));
        assertEquals(View.VISIBLE, visibility("module_record_snap"));

        toLandscape(home);
        // In landscape the ISP button stays hidden until a tap on the live picture brings up the
        // controls.
        assertFalse(onScreen("ib_isp_landscape"));
        app.click("sv_live");
        assertTrue(onScreen("ib_isp_landscape"));
        app.click("ib_isp_landscape");
        assertTrue(onScreen("module_ips_control_landscape"));
        ((SeekBar) app.view("sb_saturation_landscape")).setProgress(21);
        assertEquals("21", text("tv_saturation_pos_landscape"));
    }

    @Test
    public void ispPanelClosesWhileVideoControlsShow() {
        // Unlike ispPanelsShowSliderValues, the video controls are opened before the panel, so
        // closing it has to work in that state too.
        startLive();
        app.click("sv_live");
        app.click("ib_isp");
        app.idle(600);
        app.click("ib_isp");
        assertEquals(View.INVISIBLE, visibility("module_ips_control"));
        assertEquals(View.VISIBLE, visibility("module_record_snap"));
    }

    @Test
    public void secondLoadingWindowClosesTheFirst() {
        HomeActivity home = app.start(HomeActivity.class);
        // The same getInstance object shows twice over the live view. Showing the second window
        // must close the first popup rather than stack a second one.
        UILoadingWindow.getInstance().show(home, app.view("sv_live"), "1");
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        UILoadingWindow.getInstance().show(home, app.view("sv_live"), "2");
        assertFalse(first.isShowing());
        // Dismissing here leaves no loading window showing after the test.
        UILoadingWindow.getInstance().dismiss();
    }

    @Test
    public void aboutTabToastsVersionAndClearsCache() {
        HomeActivity home = app.start(HomeActivity.class);
        tabs(home).getChildAt(2).performClick();
        app.idle(100);
        ListView list = app.view("lv_about");
        // The about list's rows, as checked: 0 and 1 toast a text, 2 shows the version, and 3
        // clears the cache and then shows 0M.
        assertEquals("V1.0.0", ((TextView) list.getChildAt(2).findViewById(R.id.tv_info)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(home.getString(R.string.user_discription), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(home.getString(R.string.last_version), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(3), 3, 3);
        app.idle(100);
        assertEquals("0M", ((TextView) list.getChildAt(3).findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void wifiScanListsCameraNetworksAndConnects() throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager radio = shadowOf(wm);
        // Of four scanned networks, only the two named CAR-DVR are expected in the list, in scan
        // order. HomeNet and the SK-DVR network must not appear.
        radio.setScanResults(Arrays.asList(scan("HomeNet"), scan("CAR-DVR-1A2B"), scan("SK-DVR-0001"),
                scan("CAR-DVR-3C4D")));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The current connection is CAR-DVR-3C4D, so only that row's tv_cnn marker should be
        // VISIBLE.
        shadowOf(info).setSSID("CAR-DVR-3C4D");
        radio.setConnectionInfo(info);
        // Wi-Fi starts off so the test can check that opening the activity turns it on.
        wm.setWifiEnabled(false);

        WifiManagerActivity activity = app.start(WifiManagerActivity.class);
        assertTrue(wm.isWifiEnabled());
        ListView list = app.view("lv_wifi");
        assertTrue(app.waitFor(() -> list.getChildCount() == 2, 5000));
        String[] ssids = {"CAR-DVR-1A2B", "CAR-DVR-3C4D"};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(ssids[i], ((TextView) row.findViewById(R.id.tv_ssid)).getText().toString());
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.tv_cnn).getVisibility());
        }

        list.performItemClick(list.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.input_wifi_pwd)).setText("n3w-Pass");
        popup.getContentView().findViewById(R.id.btn_yes).performClick();
        app.idle(100);
        assertFalse(popup.isShowing());
        // Once the popup closes, the window's alpha must be back at 1.0.
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0f);
        WifiConfiguration added = wm.getConfiguredNetworks().get(0);
        // Android's WifiConfiguration holds a text SSID and passphrase wrapped in double quotes,
        // so the stored values include them.
        assertEquals("\"CAR-DVR-1A2B\"", added.SSID);
        assertEquals("\"n3w-Pass\"", added.preSharedKey);
        // The shadow records the last network enabled as a pair whose first value is the network
        // id. It must be the id of the configuration just added.
        assertEquals(added.networkId, (int) radio.getLastEnabledNetwork().first);

        // a new search while the list shows: the list view's count follows its adapter's
        radio.setScanResults(Arrays.asList(scan("CAR-DVR-3C4D")));
        app.view("btn_search").performClick();
        // The test runs on the main thread, so this second of real time lets background search
        // work run without any main-thread step in between.
        Thread.sleep(1000);
        assertEquals(list.getAdapter().getCount(), list.getCount());
        assertTrue(app.waitFor(() -> list.getChildCount() == 1, 5000));
    }

    private static ScanResult scan(String ssid) {
        // Only the SSID varies: every result shares the same BSSID, WPA2-PSK security, a -50 dBm
        // level and the 2412 MHz channel.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412);
    }
}
