/*
 * Robolectric tests of HomeActivity's Device tab, run against the shared camera and stats servers
 * that AppDriver starts once per JVM. Each test opens the home screen and mostly waits until the
 * tab shows the camera's SSID. It then changes the server's state (SSID, card folder, files, a
 * stopped server) or posts bus events. Finally it checks views, toasts, preferences, downloaded
 * files and the commands the camera logged. Because the servers outlive each test, tests that
 * change their state restore it in finally blocks. They then wait for the tab to reconnect, so the
 * next test starts connected.
 */
package com.pridadex.dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridadex.dashcam.Activity.HomeActivity;
import com.pridadex.dashcam.Activity.SettingActivity;
import com.pridadex.dashcam.Activity.UpdateActivity;
import com.pridadex.dashcam.Bean.HttpCheckDeviceState;
import com.pridadex.dashcam.Fragment.DeviceFragment;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.Manager.PlayerManager;
import com.pridadex.dashcam.View.UILoadingWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import standin.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {
    /**
     * A new AppDriver per test resets the default EventBus and gives WIFIManager its context.
     */
    private final AppDriver app = new AppDriver();
    private HomeActivity home;
    private CameraServer cam;
    /**
     * The camera's request log keeps growing across tests; this index marks where the current
     * test's requests begin.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        AppDriver.startStandins();
        cam = AppDriver.camera;
        seen = cam.received().size();
    }

    @After
    public void tearDown() {
        // UILoadingWindow is one shared instance; waiting up to 5 s for it to close keeps a
        // pending request's window from leaking into the next test.
        app.waitFor(() -> !UILoadingWindow.getInstance().isShow(), 5000);
        app.finishAll();
    }

    private void open() {
        home = app.start(HomeActivity.class);
    }

    private void connect() {
        open();
        connected(cam.ssid);
        SharedPreferences sp = home.getSharedPreferences("severinformation", Context.MODE_PRIVATE);
        // The MAC stored in "severinformation" shows that the device information reply was
        // handled, so tests start after the start-up exchange.
        assertTrue(app.waitFor(() -> cam.mac.equals(sp.getString("mac", "")), 5000));
    }

    private void connected(String ssid) {
        // The SSID label alone is not enough: the loading window must also be gone, within 10 s.
        assertTrue(ssid, app.waitFor(() -> ssid.equals(text("tv_wifi")) && !UILoadingWindow.getInstance().isShow(), 10000));
        assertTrue(app.view("module_record_snap").isShown());
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private String str(int res) {
        return home.getString(res);
    }

    private int icon(String id) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
    }

    private List<String> sent(int cmd) {
        List<String> all = cam.received();
        // Log lines have the form "cmd=<n> <query>". The trailing space keeps, e.g., sent(210)
        // from matching "cmd=2102 custom=1&cmd=2102&par=1".
        return all.subList(seen, all.size()).stream().filter(l -> l.startsWith("cmd=" + cmd + " "))
                .collect(Collectors.toList());
    }

    private boolean toasted(int res) {
        return ShadowToast.showedToast(str(res));
    }

    private PlayerManager player() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The player is read from DeviceFragment's private field mPlayerManager by reflection.
            if (f instanceof DeviceFragment) return ReflectionHelpers.getField(f, "mPlayerManager");
        }
        throw new AssertionError("no Device tab");
    }

    private void waitSd(int res) {
        assertTrue(app.waitFor(() -> str(res).equals(text("tv_sd")), 6000));
    }

    /** Takes the card out of the camera while r runs. */
    private void withoutCard(Runnable r) {
        // Renaming the card folder to a "-out" sibling makes the server report no card. The
        // finally block renames it back even when r fails.
        File out = new File(AppDriver.sd.getPath() + "-out");
        assertTrue(AppDriver.sd.renameTo(out));
        try {
            waitSd(R.string.tip_sdcard_removed);
            r.run();
        } finally {
            assertTrue(out.renameTo(AppDriver.sd));
        }
        // Waiting for the inserted label again leaves later steps and tests with a card the tab
        // has seen.
        waitSd(R.string.tip_sdcard_inserted);
    }

    private Set<String> names(String dir) {
        String[] n = new File(AppDriver.sd, dir).list();
        // list() gives null for a missing folder, which becomes an empty set.
        return new HashSet<>(Arrays.asList(n == null ? new String[0] : n));
    }

    private void assertReported(int before) {
        // Reports are compared as whole maps, so a match needs exactly these seven keys and
        // values. Only reports after index before count.
        Map<String, String> report = Map.of("UserId", "admin", "DevMac", cam.mac, "DevSnNo", cam.pid,
                "SoftVer", cam.version, "DevType", cam.product, "DevLongit", "12.0", "DevLatit", "12.0");
        assertTrue(app.waitFor(() -> {
            List<Map<String, String>> r = AppDriver.stats.reports();
            return r.subList(before, r.size()).contains(report);
        }, 6000));
    }

    @Test
    public void connectsShowsSsidAndSdAndSendsStartCommandsOnce() {
        // Same yyyy-MM-dd form as the str value expected in the 3005 command.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        connect();
        assertFalse(app.view("module_add_wifi").isShown());
        assertTrue(toasted(R.string.tip_openstream_ok));
        assertTrue(player().isPlaying());
        waitSd(R.string.tip_sdcard_inserted);
        assertEquals(Color.BLACK, ((TextView) app.view("tv_sd")).getCurrentTextColor());
        assertTrue(app.waitFor(() -> text("tv_bitrate").matches("\\d+\\.\\d\\dKB/s"), 5000));
        ImageView rec = app.view("iv_rec_status");
        // The record indicator's tag must reach 1 and then 0, which proves it blinks rather than
        // staying set.
        assertTrue(app.waitFor(() -> (int) rec.getTag() == 1, 4000));
        assertTrue(app.waitFor(() -> (int) rec.getTag() == 0, 4000));
        // The icon follows the camera's 2102 setting: 1 selects the _p drawable, anything else the
        // plain one.
        assertEquals(cam.setting(2102) == 1 ? R.drawable.audio_sound_landscape_p : R.drawable.audio_sound_landscape,
                icon("ib_sound"));
        SharedPreferences sp = home.getSharedPreferences("severinformation", Context.MODE_PRIVATE);
        assertEquals(cam.product, sp.getString("product", null));
        assertEquals(cam.version, sp.getString("gjversion", null));
        assertEquals(cam.pid, sp.getString("pid", null));
        assertEquals(cam.mac, sp.getString("mac", null));
        // Three more seconds give any repeated start command time to appear before each is
        // required exactly once.
        app.idle(3000);
        assertEquals(List.of("cmd=3005 custom=1&cmd=3005&str=" + today), sent(3005));
        assertEquals(1, sent(3006).size());
        // The 3006 command carries the phone's time; only its HH:mm:ss form is checked because the
        // clock moves.
        assertTrue(sent(3006).get(0).matches(".*&str=\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(List.of("cmd=2106 custom=1&cmd=2106&par=1"), sent(2106));
        assertEquals(List.of("cmd=2001 custom=1&cmd=2001&par=1"), sent(2001));
    }

    @Test
    public void foreignSsidShowsNoWifiStopsStreamAndReportsUsage() {
        connect();
        int before = AppDriver.stats.reports().size();
        String own = cam.ssid;
        // A name the tab does not accept as a camera makes it fall back to the no-Wi-Fi layout.
        cam.ssid = "HOME-NET";
        try {
            assertTrue(app.waitFor(() -> app.view("module_add_wifi").isShown(), 6000));
            assertTrue(app.view("rl_discnn").isShown());
            assertFalse(app.view("module_record_snap").isShown());
            assertFalse(app.view("btn_setting").isShown());
            assertEquals(str(R.string.no_wifi_cnn), text("tv_wifi"));
            assertFalse(player().isPlaying());
            assertReported(before);
        } finally {
            cam.ssid = own;
        }
        connected(own);
    }

    @Test
    public void onlyDeviceSsidPrefixesConnect() {
        connect();
        String own = cam.ssid;
        // Each pair is a rejected name followed by an accepted one. The rejected names put DVR
        // later, drop the hyphen after SK-DVR, or use lower case, so prefix, hyphen and case all
        // must match.
        String[][] pairs = {{"CAR_DVR-1", "SK-DVR-0001"}, {"SK-DVR0002", "SK-D001-0002"}, {"sk-d001-3", "MY-CAR-DVR-3"}};
        try {
            for (String[] pair : pairs) {
                cam.ssid = pair[0];
                assertTrue(pair[0], app.waitFor(() -> str(R.string.no_wifi_cnn).equals(text("tv_wifi")), 6000));
                // After the no-Wi-Fi label appears, 1.5 s more checks that the add-device module
                // stays shown.
                app.idle(1500);
                assertTrue(app.view("module_add_wifi").isShown());
                cam.ssid = pair[1];
                connected(pair[1]);
            }
        } finally {
            cam.ssid = own;
        }
    }

    @Test
    public void stoppedCameraGivesNoWifiReportAndAtMostThreeTimeoutToasts() throws Exception {
        connect();
        int before = AppDriver.stats.reports().size();
        cam.stop();
        try {
            assertTrue(app.waitFor(() -> app.view("module_add_wifi").isShown(), 6000));
            assertEquals(str(R.string.no_wifi_cnn), text("tv_wifi"));
            assertReported(before);
            app.idle(7000);
            // Counts every shown toast whose text, read from the shadow's "text" field, is the
            // timeout message. About 7 s after the loss is seen, exactly three are required.
            assertEquals(3, shadowOf(home.getApplication()).getShownToasts().stream().filter(t ->
                    str(R.string.http_connect_timeout).equals(ReflectionHelpers.getField(shadowOf(t), "text"))).count());
        } finally {
            String host = System.getProperty("dashcam.camera");
            // A new server on the port parsed from the host:port in dashcam.camera replaces the
            // shared static one for later tests.
            AppDriver.camera = cam = CameraServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)), AppDriver.sd);
        }
        connected(cam.ssid);
    }

    @Test
    public void heartbeatStatesSetSdLabelColourAndLayout() {
        connect();
        // Indexed by Status_SDCard_state: 0 removed, 1 inserted, 2 locked, 3 and 4 error. Only
        // state 3 turns the label red; 4 shows the error label in black.
        int[] labels = {R.string.tip_sdcard_removed, R.string.tip_sdcard_inserted, R.string.tip_sdcard_locked,
                R.string.tip_sdcard_error, R.string.tip_sdcard_error};
        for (int state = 0; state < labels.length; state++) {
            HttpCheckDeviceState beat = new HttpCheckDeviceState();
            beat.Status_SDCard_state = state;
            beat.Status_stop_state = 1;
            // The checks follow the post with no idling, so the tab must apply the event during
            // postMessage.
            EventBusManager.getInstance().postMessage(33, beat);
            TextView sd = app.view("tv_sd");
            assertEquals(str(labels[state]), sd.getText().toString());
            assertEquals(state == 3 ? Color.RED : Color.BLACK, sd.getCurrentTextColor());
        }
        HttpCheckDeviceState bad = new HttpCheckDeviceState();
        // A nonzero Status_heart_state drops the connection even with the card inserted: no-Wi-Fi
        // layout and the player stopped.
        bad.Status_heart_state = 1;
        bad.Status_SDCard_state = 1;
        EventBusManager.getInstance().postMessage(33, bad);
        assertTrue(app.view("module_add_wifi").isShown());
        assertEquals(str(R.string.no_wifi_cnn), text("tv_wifi"));
        assertFalse(player().isPlaying());
        connected(cam.ssid);
    }

    @Test
    public void newParkingPhotoIsDownloadedOncePerPath() throws Exception {
        connect();
        String stamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        File[] park = {new File(AppDriver.sd, CameraServer.PARK + stamp + "_001.JPG"),
                new File(AppDriver.sd, CameraServer.PARK + stamp + "_002.JPG")};
        File[] got = new File[2];
        try {
            for (int i = 0; i < 2; i++) {
                byte[] photo = ("parked " + i + " " + stamp).getBytes(StandardCharsets.US_ASCII);
                park[i].getParentFile().mkdirs();
                Files.write(park[i].toPath(), photo);
                // Modification times one and two minutes ahead make each photo newer than anything
                // the tab has seen, and the second newer than the first.
                park[i].setLastModified(System.currentTimeMillis() + 60000L * (i + 1));
                File dl = got[i] = new File(FileManager.getDownloadPhotosPath(), park[i].getName());
                // Waiting on the length gives the download time to finish before its bytes are
                // compared.
                assertTrue(app.waitFor(() -> dl.length() == photo.length, 8000));
                assertArrayEquals(photo, Files.readAllBytes(dl.toPath()));
                // After the local copy is deleted, 3 s of idling must not bring it back: a path is
                // fetched only once.
                assertTrue(dl.delete());
                app.idle(3000);
                assertFalse(dl.exists());
            }
        } finally {
            for (int i = 0; i < 2; i++) {
                park[i].delete();
                if (got[i] != null) got[i].delete();
            }
        }
    }

    @Test
    public void remoteLockNeedsInsertedCard() throws Exception {
        connect();
        withoutCard(() -> {
            app.click("btn_remote_rec_portrait");
            assertTrue(toasted(R.string.tip_urgent_err_nosd));
        });
        // Both no-card attempts were refused before any 2109 command went to the camera.
        assertEquals(0, sent(2109).size());
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + "_001.MP4";
        File loop = new File(AppDriver.sd, CameraServer.LOOP + name);
        File event = new File(AppDriver.sd, CameraServer.EVENT + name);
        loop.getParentFile().mkdirs();
        Files.write(loop.toPath(), name.getBytes(StandardCharsets.US_ASCII));
        // A future modification time makes this the newest loop file. The lock copies it into
        // EVENT under the same name, as the byte comparison checks.
        loop.setLastModified(System.currentTimeMillis() + 60000);
        try {
            app.click("btn_remote_rec_portrait");
            assertTrue(app.waitFor(() -> toasted(R.string.tip_urgent_lock_ok), 5000));
            assertEquals(1, sent(2109).size());
            TextView button = app.view("btn_remote_rec_portrait");
            // The button must switch to its other label and disable within 5 s, then return to its
            // own label and re-enable within 8 s.
            assertTrue(app.waitFor(() -> "紧急录像中".contentEquals(button.getText()) && !button.isEnabled(), 5000));
            assertTrue(app.waitFor(() -> "紧急录像".contentEquals(button.getText()) && button.isEnabled(), 8000));
            assertArrayEquals(Files.readAllBytes(loop.toPath()), Files.readAllBytes(event.toPath()));
        } finally {
            loop.delete();
            event.delete();
        }
    }

    @Test
    public void remoteLockRefusedByCameraToastsError() {
        connect();
        // mkdirs makes sure the loop folder exists to be renamed; with it moved away, the camera
        // has nothing to lock and refuses.
        File loop = new File(AppDriver.sd, CameraServer.LOOP);
        File away = new File(AppDriver.sd, "loop-away");
        loop.mkdirs();
        assertTrue(loop.renameTo(away));
        try {
            app.click("btn_remote_rec_portrait");
            assertTrue(app.waitFor(() -> toasted(R.string.tip_urgent_lock_err), 5000));
            assertFalse(UILoadingWindow.getInstance().isShow());
        } finally {
            assertTrue(away.renameTo(loop));
        }
    }

    @Test
    public void remoteSnapNeedsInsertedCard() {
        connect();
        withoutCard(() -> {
            app.click("btn_remote_snap_portrait");
            assertTrue(toasted(R.string.tip_snap_err_nosd));
        });
        assertEquals(0, sent(2017).size());
        Set<String> photos = names(CameraServer.PHOTO);
        app.view("btn_remote_snap_portrait").performClick();
        // The popup text is read right after the click, before any idling, while the snap request
        // is still running.
        assertEquals(home.getString(R.string.tip_snap_loading), ((TextView) FilesTest.popup(R.id.tv_tip)).getText().toString());
        assertTrue(app.waitFor(() -> toasted(R.string.tip_snap_ok), 5000));
        assertEquals(1, sent(2017).size());
        Set<String> added = names(CameraServer.PHOTO);
        added.removeAll(photos);
        // Added photos are deleted before the count is asserted, so the card is cleaned even when
        // the count is wrong.
        for (String name : added) {
            assertTrue(new File(AppDriver.sd, CameraServer.PHOTO + name).delete());
        }
        assertEquals(1, added.size());
        assertTrue(added.iterator().next().matches("\\d{4}_\\d{4}_\\d{6}_\\d{3}\\.JPG"));
    }

    @Test
    public void audioButtonTogglesCameraAudio() {
        connect();
        // start is 0 or 1 and indexes both icons and the expected values.
        int start = cam.setting(2102);
        int[] icons = {R.drawable.audio_frequency_portrait, R.drawable.audio_frequency_portrait_p};
        assertTrue(app.waitFor(() -> icon("ib_audio") == icons[start], 4000));
        app.click("sv_live");
        assertTrue(app.view("ib_audio").isShown());
        // Switches to the opposite value and then back, so the camera ends as it started for later
        // tests.
        for (int v : new int[] {1 - start, start}) {
            app.idle(600);
            app.click("ib_audio");
            assertTrue(app.waitFor(() -> cam.setting(2102) == v && icon("ib_audio") == icons[v], 5000));
        }
        assertEquals(List.of("cmd=2102 custom=1&cmd=2102&par=" + (1 - start), "cmd=2102 custom=1&cmd=2102&par=" + start),
                sent(2102));
    }

    @Test
    public void addDeviceButtonsOpenWifiPicker() {
        String own = cam.ssid;
        cam.ssid = "HOME-NET";
        try {
            open();
            // Two 3029 requests give the tab time to settle in its no-camera layout before the
            // buttons are tried.
            assertTrue(app.waitFor(() -> sent(3029).size() >= 2, 6000));
            for (String id : new String[] {"ib_wifi_add", "btn_wifi_add"}) {
                assertTrue(app.view(id).isShown());
                app.view(id).performClick();
                // The picker intent is taken from the shadow directly, so AppDriver.follow never
                // tries to start it as an app activity.
                Intent picker = shadowOf(home.getApplication()).getNextStartedActivity();
                assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.getAction());
                app.idle(600);
            }
        } finally {
            cam.ssid = own;
        }
    }

    @Test
    public void settingAndUpdateButtonsOpenTheirScreens() {
        connect();
        app.click("btn_setting");
        Activity settings = app.top();
        assertTrue(settings instanceof SettingActivity);
        // Back is pressed again on each poll until the settings screen reports it is finishing,
        // for up to 6 s.
        assertTrue(app.waitFor(() -> {
            settings.onBackPressed();
            return settings.isFinishing();
        }, 6000));
        // Idling lets AppDriver.follow drop the finished settings screen, so home is back on top.
        app.idle(200);
        assertSame(home, app.top());
        assertTrue(app.waitFor(() -> !UILoadingWindow.getInstance().isShow(), 5000));
        app.click("btn_update");
        assertTrue(app.top() instanceof UpdateActivity);
    }
}
