/*
 * Robolectric tests cover the firmware update flow: checking for a new version from
 * SettingActivity, then downloading, uploading and restarting in UpdateActivity. Each test writes
 * a catalogue line of product, version and package name into AppDriver.catalogue, and package
 * files beside it, which are fetched from SERVER. During the check, Wi-Fi is off and the heartbeat
 * state is "false"; the toast and timeout outcomes turn Wi-Fi back on. The update downloads the
 * package into the cache directory, uploads it to the camera's card, sends the update commands and
 * counts down the restart.
 */
package com.pridadex.dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridadex.dashcam.Activity.SettingActivity;
import com.pridadex.dashcam.Activity.UpdateActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /**
     * Package URL prefix built from the dashcam.update system property; a saved download address
     * must equal this plus the file name.
     */
    private static final String SERVER = "http://" + System.getProperty("dashcam.update") + "/packages/";
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.startStandins();
        // Each test starts with Wi-Fi on, so the check can be seen to turn it off.
        wifi().setWifiEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        app.finishAll();
    }

    @Test
    public void checkFindsNewerVersionAndYesOpensUpdateWithAddressSaved() throws Exception {
        pkg("FW_1.0.0.3.bin");
        catalogue(AppDriver.camera.product + " 1.0.0.3 FW_1.0.0.3.bin");
        open();
        long start = System.currentTimeMillis();
        check();
        assertEquals("false", pref("heartbeatstate", "state"));
        assertFalse(wifi().isWifiEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.waitFor(() -> "检测到固件新版本V1.0.0.3,是否升级？".equals(popupText()), 25000));
        assertTrue(System.currentTimeMillis() - start >= 15000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SERVER + "FW_1.0.0.3.bin", pref("bindownloadAddress", "ProDownAddr"));
        popup(R.id.btn_yes);
        assertTrue(app.top() instanceof UpdateActivity);
        assertTrue(app.waitFor(() -> app.view("update_download_package_state").isShown(), 10000));
        assertEquals(R.mipmap.update_ok, icon("update_download_package_state"));
    }

    /**
     * The first line repeats the camera's own version, and the second adds a fourth field,
     * OTHER_CAM. Each gives its own toast instead of the upgrade popup, Wi-Fi and a "true"
     * heartbeat come back, and no address is saved.
     */
    @Test
    public void sameVersionAndOtherProductToastAndTurnWifiBackOn() throws Exception {
        open();
        String[][] cases = {
                {AppDriver.camera.product + " " + AppDriver.camera.version + " FW_same.bin", "固件版本已经是最新版本，不用升级."},
                {AppDriver.camera.product + " 9.9.9.9 FW_other.bin OTHER_CAM", "产品型号不一致，不能升级,请检查设备."}};
        for (String[] c : cases) {
            catalogue(c[0]);
            check();
            assertFalse(wifi().isWifiEnabled());
            assertTrue(c[1], app.waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()), 25000));
            assertTrue(app.waitFor(() -> wifi().isWifiEnabled() && "true".equals(pref("heartbeatstate", "state")), 5000));
            assertEquals("", popupText());
            assertEquals("", pref("bindownloadAddress", "ProDownAddr"));
        }
    }

    /**
     * With this catalogue line the test expects the timeout toast no sooner than 59 s after the
     * yes, followed by Wi-Fi coming back on and no popup.
     */
    @Test
    public void noAnswerForSixtySecondsToastsTimeoutAndTurnsWifiBackOn() throws Exception {
        catalogue("OTHER_CAM 9.9.9.9 FW_other.bin");
        open();
        long start = System.currentTimeMillis();
        check();
        String timeout = "连接服务器超时，请检查手机移动数据是否打开.";
        assertTrue(app.waitFor(() -> timeout.equals(ShadowToast.getTextOfLatestToast()), 70000));
        assertTrue(System.currentTimeMillis() - start >= 59000);
        assertTrue(app.waitFor(() -> wifi().isWifiEnabled(), 5000));
        assertEquals("", popupText());
    }

    /**
     * Runs UpdateActivity from a saved address with Wi-Fi off. Back is refused while the update
     * runs. The package is downloaded into the cache directory with Wi-Fi turned back on, then
     * uploaded to the card. The restart countdown lasts at least 27 s before the finish mark
     * appears and back works again.
     */
    @Test
    public void updateDownloadsUploadsToCameraAndCountsDownTheRestart() throws Exception {
        byte[] bin = pkg("FW_1.0.0.4.bin");
        File onCard = new File(AppDriver.sd, "FW_1.0.0.4.bin");
        savedAddress(SERVER + "FW_1.0.0.4.bin");
        wifi().setWifiEnabled(false);
        // Commands received so far, so only this update's commands are matched below.
        int sent = AppDriver.camera.received().size();
        try {
            UpdateActivity u = app.start(UpdateActivity.class);
            app.idle(600);
            app.click("ib_update_back");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_state),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(u.isFinishing());
            assertTrue(app.waitFor(() -> app.view("update_download_package_state").isShown(), 10000));
            assertEquals(R.mipmap.update_ok, icon("update_connect_internet_state"));
            assertEquals(R.mipmap.update_ok, icon("update_download_package_state"));
            assertEquals(100, progress("progress_update_download_package"));
            // The cached download must equal the package byte for byte.
            assertArrayEquals(bin, Files.readAllBytes(new File(u.getCacheDir(), "FW_1.0.0.4.bin").toPath()));
            assertTrue(wifi().isWifiEnabled());

            assertTrue(app.waitFor(() -> app.view("update_upload_package_state").isShown(), 20000));
            assertEquals(R.mipmap.update_ok, icon("update_connect_recorder_state"));
            assertEquals(R.mipmap.update_ok, icon("update_upload_package_state"));
            assertEquals(100, progress("progress_update_upload_package"));
            assertArrayEquals(bin, Files.readAllBytes(onCard.toPath()));
            String cmds = String.join("\n", AppDriver.camera.received().subList(sent, AppDriver.camera.received().size()));
            // each command goes out on its own thread: only 5004, sent on 5003's answer, has a fixed place
            assertTrue(cmds, cmds.matches("(?s)(.*cmd=2103 .*){4}.*cmd=5003 .*cmd=5004 .*"));
            assertTrue(cmds.contains("cmd=2001 custom=1&cmd=2001&par=0"));
            assertTrue(cmds.contains("cmd=2106 custom=1&cmd=2106&par=0"));
            assertTrue(cmds.contains("cmd=5001 "));

            assertTrue(app.waitFor(() -> text("update_success_decive_restart").startsWith("设备重启中("), 25000));
            assertEquals(R.mipmap.update_ok, icon("update_update_doing_state"));
            assertEquals(100, progress("progress_update_update_doing"));
            // During the update step, 5002 goes out at least five times.
            assertTrue(AppDriver.camera.received().stream().filter(l -> l.startsWith("cmd=5002 ")).count() >= 5);
            long countdown = System.currentTimeMillis();
            assertTrue(app.waitFor(() -> "升级完成".equals(text("update_state")), 35000));
            assertTrue(System.currentTimeMillis() - countdown >= 27000);
            assertEquals("设备重启完成", text("update_success_decive_restart"));
            assertEquals(R.mipmap.update_ok, icon("update_update_success_state"));
            assertTrue(app.view("update_finish").isShown());
            app.idle(600);
            app.click("ib_update_back");
            assertTrue(u.isFinishing());
            assertEquals("true", pref("heartbeatstate", "state"));
        } finally {
            onCard.delete();
            // the stand-in does not restart: put recording and its code back as the update found them
            for (String q : new String[] {"cmd=2001&par=1", "cmd=2106&par=1"}) {
                new URL("http://" + System.getProperty("dashcam.camera") + "/?custom=1&" + q).openStream().close();
            }
        }
    }

    @Test
    public void failedDownloadShowsItsErrorMarkAndFailureText() {
        savedAddress(SERVER + "FW_missing.bin");
        wifi().setWifiEnabled(false);
        UpdateActivity u = app.start(UpdateActivity.class);
        assertTrue(app.waitFor(() -> "升级失败".equals(text("update_state")), 10000));
        assertEquals(R.mipmap.update_ok, icon("update_connect_internet_state"));
        assertEquals(R.mipmap.update_err, icon("update_download_package_state"));
        assertEquals(R.mipmap.update_finish_err, icon("update_finish"));
        assertEquals(View.GONE, app.view("progress_update").getVisibility());
        assertFalse(app.view("update_connect_recorder_state").isShown());
        assertTrue(wifi().isWifiEnabled());
        app.idle(600);
        app.click("ib_update_back");
        assertTrue(u.isFinishing());
    }

    /**
     * Waits until row 8 of the settings list shows the camera's version, the sign that the
     * settings have loaded.
     */
    private SettingActivity open() {
        SettingActivity s = app.start(SettingActivity.class);
        assertTrue(app.waitFor(() -> AppDriver.camera.version.equals(
                ((SettingActivity.ItemNode) ((ListView) app.view("lv_setting")).getAdapter().getItem(8)).info), 10000));
        return s;
    }

    /** Taps the firmware update row and answers yes. */
    private void check() {
        ListView lv = app.view("lv_setting");
        // setSelection brings row 9 into view; getChildAt counts only visible children, so the
        // index is offset by the first visible position.
        lv.setSelection(9);
        app.idle(60);
        lv.performItemClick(lv.getChildAt(9 - lv.getFirstVisiblePosition()), 9, 9);
        app.idle(100);
        // The first popup asks for confirmation before the check starts.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_update_version), popupText());
        popup(R.id.btn_yes);
    }

    /**
     * Returns the message of the latest popup window, or an empty string when there is none or it
     * is hidden.
     */
    private String popupText() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? "" : ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Waits 600 ms, clicks the given button in the latest popup window, then gives its handlers
     * 100 ms.
     */
    private void popup(int button) {
        app.idle(600);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        app.idle(100);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so state marks can be
     * compared with R.mipmap ids.
     */
    private int icon(String id) {
        return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
    }

    private int progress(String id) {
        return ((ProgressBar) app.view(id)).getProgress();
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A missing key reads as an empty string, which lets the tests check that no address was
     * saved.
     */
    private static String pref(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * commit writes synchronously, so UpdateActivity finds the address when it starts.
     */
    private static void savedAddress(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("bindownloadAddress", Context.MODE_PRIVATE)
                .edit().putString("ProDownAddr", url).commit();
    }

    /**
     * Replaces the whole catalogue with this one line.
     */
    private static void catalogue(String line) throws Exception {
        Files.writeString(new File(AppDriver.catalogue, standin.UpdateServer.CATALOGUE).toPath(), line + "\n");
    }

    /** A package of a few hundred KB whose bytes come from its name. */
    private static byte[] pkg(String name) throws Exception {
        // Size is 300 KiB plus the name's length: 307214 bytes for FW_1.0.0.3.bin, whose name has
        // 14 characters.
        byte[] b = new byte[300 * 1024 + name.length()];
        for (int i = 0; i < b.length; i++) {
            // Multiplication binds tighter than >>>, so each byte is (hashCode * (i + 7)) >>> 5
            // cut to its low 8 bits. The int product wraps on overflow, so the bytes depend only
            // on the name's hashCode and the position.
            b[i] = (byte) (name.hashCode() * (i + 7) >>> 5);
        }
        Files.write(new File(AppDriver.catalogue, name).toPath(), b);
        return b;
    }

}
