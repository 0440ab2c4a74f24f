/*
 * Robolectric tests for the settings screen and the screens it opens: option lists, the Wi-Fi
 * password form and the device-use monitor. They check both what the rows show and which commands
 * reach AppDriver.camera. The helpers read rows through the settings ListView's adapter or its
 * laid-out children, tap rows and popup buttons, and search camera.received(), whose entries start
 * with "cmd=N ". Most tests call open() first, which waits until rows 6 and 8 hold data from the
 * camera. Timing relies on app.idle and app.waitFor, with a 600 ms idle before most taps.
 */
package com.pridadex.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridadex.dashcam.Activity.GetDeviceUserActivity;
import com.pridadex.dashcam.Activity.ItemsActivity;
import com.pridadex.dashcam.Activity.SettingActivity;
import com.pridadex.dashcam.Activity.SettingWifiPwd;


import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.startStandins();
    }

    @After
    public void tearDown() throws Exception {
        app.finishAll();
    }

    @Test
    public void openingFillsRowsFromCameraAndRefusesTapsUntilVersion() {
        SettingActivity s;
        // holding the stand-in's lock keeps its replies back, so the version has not come yet
        synchronized (AppDriver.camera) {
            s = app.start(SettingActivity.class);
            // This back tap comes before any camera reply, and the screen must ignore it.
            app.click("ib_back");
            assertFalse(s.isFinishing());
        }
        // Once the lock is released the replies arrive, and the test waits up to 10 s for row 6's
        // data.
        assertTrue(app.waitFor(() -> node(6) != null, 10000));
        assertEquals(AppDriver.camera.version, info(8));
        assertEquals(space(), info(7));
        assertEquals(switchOn(AppDriver.camera.setting(2007) == 1), switchIcon(1));
        assertEquals(switchOn(AppDriver.camera.setting(3109) == 1), switchIcon(2));
        // Each choice row maps the camera's code to an array index. Row 3 uses 2 - code, so
        // setting 2003 = 0 shows circle_rec_arr[2]. Row 4 uses 5 - code, row 5 uses 3 - code, and
        // row 6 indexes directly.
        assertEquals(arr(R.array.circle_rec_arr)[2 - AppDriver.camera.setting(2003)], info(3));
        assertEquals(arr(R.array.shutdown_time_arr)[5 - AppDriver.camera.setting(2108)], info(4));
        assertEquals(arr(R.array.sensor_arr)[3 - AppDriver.camera.setting(2011)], info(5));
        assertEquals(arr(R.array.redio_ratio)[AppDriver.camera.setting(2002)], info(6));
        // Now that the version has arrived, the back tap after the 600 ms pause closes the screen.
        app.idle(600);
        app.click("ib_back");
        assertTrue(s.isFinishing());
    }

    @Test
    public void switchesSendToCameraAndFlip() {
        open();
        int[][] rows = {{1, 2007}, {2, 3109}};
        for (int[] r : rows) {
            int before = AppDriver.camera.setting(r[1]);
            for (int flip = 1; flip <= 2; flip++) {
                // The first flip expects the opposite of the start value and the second expects
                // the start value again: before 0 gives want 1, then 0.
                int want = flip == 1 ? 1 - before : before;
                app.idle(600);
                row(r[0]).findViewById(R.id.ib_switch).performClick();
                assertTrue(app.waitFor(() -> AppDriver.camera.setting(r[1]) == want, 5000));
                assertEquals(switchOn(want == 1), switchIcon(r[0]));
            }
            // After two flips, the last command sent for this setting carries the starting value
            // as its par.
            assertTrue(last(r[1]).endsWith("&par=" + before));
        }
    }

    @Test
    public void choicesSendToCameraAndRowShowsConfirmedChoice() {
        open();
        // row, command, choices, code of choice p: base - p (arrays.xml), or p when base is 0
        int[][] rows = {{3, 2003, R.array.circle_rec_arr, 2}, {4, 2108, R.array.shutdown_time_arr, 5},
                {5, 2011, R.array.sensor_arr, 3}, {6, 2002, R.array.redio_ratio, 0}};
        for (int[] r : rows) {
            String[] items = arr(r[2]);
            // The first pick is the next item, wrapping around (three items with was 2 give 0).
            // The second pick returns to was, so the camera ends where it began.
            int was = Arrays.asList(items).indexOf(info(r[0]));
            for (int pick : new int[] {(was + 1) % items.length, was}) {
                int cur = Arrays.asList(items).indexOf(info(r[0]));
                tapRow(r[0]);
                // Only the shutdown-time row asks for confirmation first, and the test answers
                // yes.
                if (r[0] == 4) {
                    assertEquals(getString(R.string.tip_shutdown_time), popupText());
                    popup(R.id.btn_yes);
                }
                assertTrue(app.top() instanceof ItemsActivity);
                // The option screen's title is the set_name_arr entry at the same index as the
                // tapped row.
                assertEquals(arr(R.array.set_name_arr)[r[0]], text("tv_title"));
                ListView lv = app.view("lv_text");
                assertEquals(items.length, lv.getCount());
                // The current choice is marked by its check icon being visible.
                assertEquals(View.VISIBLE, lv.getChildAt(cur).findViewById(R.id.iv_choice).getVisibility());
                lv.performItemClick(lv.getChildAt(pick), pick, pick);
                app.idle(100);
                assertTrue(app.top() instanceof SettingActivity);
                assertTrue(app.waitFor(() -> items[pick].equals(info(r[0])), 5000));
                // Worked values: row 3 (base 2) with pick 0 sends par=2, and row 6 (base 0) with
                // pick 1 sends par=1.
                int code = r[3] == 0 ? pick : r[3] - pick;
                assertTrue(last(r[1]).endsWith("cmd=" + r[1] + "&par=" + code));
                assertEquals(Integer.valueOf(code), AppDriver.camera.setting(r[1]));
            }
        }
        // For row 13 the test checks only the toast naming the picked option, and that the screen
        // returns to settings.
        tapRow(13);
        ListView lv = app.view("lv_text");
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        app.idle(100);
        assertEquals("发送画质选项：2", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof SettingActivity);
        // Rows 14 to 17 each toast a request message, listed here in row order.
        String[] toasts = {"发送请求CPU百分比", "发送请求内存百分比", "发送请求TF卡使用百分比", "发送请求设备温度"};
        for (int i = 0; i < toasts.length; i++) {
            tapRow(14 + i);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void wifiPasswordChangesOnCameraAndWrongOldPasswordIsTold() {
        // The form checks the typed old password against the one saved in preferences, so the
        // saved value is set to the camera's current password.
        String old = AppDriver.camera.password();
        savedPwd(old);
        open();
        tapRow(0);
        SettingWifiPwd w = (SettingWifiPwd) app.top();
        fill(old, "NewPass123", "NewPass123");
        // No confirmation popup may show before OK is tapped.
        assertTrue(popupText().isEmpty());
        app.click("btn_wifi_ok");
        assertEquals(getString(R.string.tip_modifyt), popupText());
        popup(R.id.btn_yes);
        assertTrue(app.waitFor(w::isFinishing, 5000));
        assertEquals("WIFI密码设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("NewPass123", AppDriver.camera.password());

        // The original password is no longer the camera's, so the camera refuses: all three fields
        // are cleared and the screen stays open.
        w = app.start(SettingWifiPwd.class);
        fill(old, "Other1234", "Other1234");
        app.click("btn_wifi_ok");
        popup(R.id.btn_yes);
        assertTrue(app.waitFor(() -> "WIFI密码设置失败,旧密码输入错误!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", text("old_pwd") + text("first_pwd") + text("second_pwd"));
        assertFalse(w.isFinishing());

        // Saves the new password so the local check passes, then changes the camera back to the
        // original for the tests that follow.
        savedPwd("NewPass123");
        w = app.start(SettingWifiPwd.class);
        fill("NewPass123", old, old);
        app.click("btn_wifi_ok");
        popup(R.id.btn_yes);
        assertTrue(app.waitFor(w::isFinishing, 5000));
        assertEquals(old, AppDriver.camera.password());
    }

    @Test
    public void passwordRulesToastAndClearTheirField() {
        // saved, old, new, confirm, toast, fields left (old/new/confirm)
        String[][] cases = {
                {"Saved1234", "", "NewPass123", "NewPass123", "旧密码不能为空!", "011"},
                {"Saved1234", "Saved1234", "", "NewPass123", "新密码不能为空!", "101"},
                {"Saved1234", "Saved1234", "NewPass123", "", "确认密码不能为空!", "110"},
                {"Saved1234", "Saved1234", "Saved1234", "Saved1234", "旧密码和新密码一样,不用修改密码!", "111"},
                {"Saved1234", "Wrong1234", "NewPass123", "NewPass123", "旧密码不正确,不能修改密码，请重新输入!", "011"},
                {"Short1", "Short1", "NewPass123", "NewPass123", "旧密码为8~26位，A~Z,a~z,0~9,请重新输入!", "011"},
                {"Saved1234", "Saved1234", "New_Pass1", "New_Pass1", "新密码为8~26位，A~Z,a~z,0~9，请重新输入!", "101"},
                {"Saved1234", "Saved1234", "NewPass123", "New", "确认密码为8~26位，A~Z,a~z,0~9，请重新输入!", "110"},
                {"Saved1234", "Saved1234", "NewPass123", "NewPass456", "两次输入的密码不一致,请重新输入!", "100"}};
        // Counts the 3105 commands sent before the cases. Rejected input must never reach the
        // camera, so the count must not change.
        long sent = count(3105);
        for (String[] c : cases) {
            savedPwd(c[0]);
            app.start(SettingWifiPwd.class);
            fill(c[1], c[2], c[3]);
            app.click("btn_wifi_ok");
            // The case's toast text doubles as the assertion message, naming which case failed.
            assertEquals(c[4], c[4], ShadowToast.getTextOfLatestToast());
            String left = "";
            for (String id : new String[] {"old_pwd", "first_pwd", "second_pwd"}) {
                // Builds one digit per field, "1" where the field kept its text. For example,
                // "011" means only the old password field was cleared.
                left += text(id).isEmpty() ? "0" : "1";
            }
            assertEquals(c[4], c[5], left);
            assertTrue(c[4], popupText().isEmpty());
            app.finishAll();
        }
        assertEquals(sent, count(3105));
    }

    @Test
    public void formatPollsProgressThenToastsAndReadsSpaceAgain() throws Exception {
        // Puts a 64 MiB file (64L << 20 = 67,108,864 bytes) on the card, so used space is above
        // zero and formatting has something to delete.
        File big = new File(AppDriver.sd, standin.CameraServer.LOOP + "2026_1216_080000_900.MP4");
        big.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(64L << 20);
        }
        open();
        assertEquals(space(), info(7));
        long polls = count(3110);
        tapRow(10);
        popup(R.id.btn_yes);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(app.waitFor(() -> "SD卡格式化成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(progress.isShowing());
        assertFalse(big.exists());
        // The progress dialog must poll with command 3110 at least four times during the format.
        assertTrue(count(3110) - polls >= 4);
        assertTrue(app.waitFor(() -> space().equals(info(7)), 5000));
    }

    @Test
    public void formatWithoutCardShowsErrorPopup() {
        open();
        // Renaming the card folder away leaves the camera with no card. The finally block renames
        // it back for the tests that follow.
        File out = new File(AppDriver.sd.getPath() + ".out");
        assertTrue(AppDriver.sd.renameTo(out));
        try {
            tapRow(10);
            popup(R.id.btn_yes);
            assertTrue(app.waitFor(() -> getString(R.string.tip_format_error).equals(popupText()), 5000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            assertTrue(out.renameTo(AppDriver.sd));
        }
    }

    @Test
    public void rebootIsSentAndFactoryResetClosesScreen() {
        SettingActivity s = open();
        // Reboot is checked only by a new 3035 command. The factory reset that follows must close
        // the screen and send 3011.
        long reboots = count(3035);
        tapRow(18);
        assertEquals(getString(R.string.tip_reboot), popupText());
        popup(R.id.btn_yes);
        assertTrue(app.waitFor(() -> count(3035) > reboots, 5000));
        tapRow(11);
        popup(R.id.btn_yes);
        assertTrue(app.waitFor(s::isFinishing, 5000));
        assertEquals("恢复出厂设置成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(last(3011).startsWith("cmd=3011"));
    }

    @Test
    public void deviceUseShowsCpuAndMemoryEveryThreeSeconds() {
        open();
        tapRow(20);
        GetDeviceUserActivity d = (GetDeviceUserActivity) app.top();
        // Both readings must look like "12.5%": digits, a point, one digit, then a percent sign.
        assertTrue(app.waitFor(() -> text("cpu_user").matches("\\d+\\.\\d%") && text("mem_user").matches("\\d+\\.\\d%"), 5000));
        long polls = count(3104);
        // Idling 3200 ms, just past the three-second period, must add at least one 3104 poll.
        app.idle(3200);
        assertTrue(count(3104) > polls);
        app.idle(600);
        app.click("ib_back");
        assertTrue(d.isFinishing());
    }

    @Test
    public void deviceUseLeftWithoutBackStopsPolling() {
        GetDeviceUserActivity d = app.start(GetDeviceUserActivity.class);
        app.idle(600);
        // Closing the screen without the back button must still stop polling: after a 1 s settle,
        // 3.5 s pass with no new 3104, and the activity is off the EventBus.
        app.finishAll();
        app.idle(1000);
        long polls = count(3104);
        app.idle(3500);
        assertEquals(polls, count(3104));
        assertFalse(EventBus.getDefault().isRegistered(d));
    }

    @Test
    public void deviceUseBackTappedTwiceBeforeItCloses() throws Exception {
        GetDeviceUserActivity d = app.start(GetDeviceUserActivity.class);
        app.idle(600);
        View back = app.view("ib_back");
        back.performClick();
        // Thread.sleep lets wall-clock time pass without running queued main-thread work. The
        // screen must be finishing after this second tap.
        Thread.sleep(600);
        back.performClick();
        assertTrue(d.isFinishing());
    }

    private SettingActivity open() {
        SettingActivity s = app.start(SettingActivity.class);
        // Waits up to 10 s for rows 6 and 8, the last row of the choices checked above and the
        // version row.
        assertTrue(app.waitFor(() -> node(6) != null && node(8) != null, 10000));
        return s;
    }

    private String node(int pos) {
        ListView lv = app.view("lv_setting");
        // Reads the adapter's item rather than a view, so this works even for rows that are not
        // laid out.
        return ((SettingActivity.ItemNode) lv.getAdapter().getItem(pos)).info;
    }

    private View row(int pos) {
        ListView lv = app.view("lv_setting");
        // Scrolls the row into view and idles 60 ms for layout, then takes the child relative to
        // the first visible row: pos 18 with row 12 first visible gives child 6.
        lv.setSelection(pos);
        app.idle(60);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private String info(int pos) {
        return ((TextView) row(pos).findViewById(R.id.tv_info)).getText().toString();
    }

    private int switchIcon(int pos) {
        ImageButton ib = row(pos).findViewById(R.id.ib_switch);
        // Compares the resource id the drawable was made from, either kai (on) or guan (off).
        return shadowOf(ib.getDrawable()).getCreatedFromResId();
    }

    private static int switchOn(boolean on) {
        return on ? R.mipmap.kai : R.mipmap.guan;
    }

    private void tapRow(int pos) {
        ListView lv = app.view("lv_setting");
        lv.performItemClick(row(pos), pos, pos);
        app.idle(100);
    }

    private String popupText() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns an empty string when there is no popup or it is dismissed, so callers can test
        // isEmpty.
        return p == null || !p.isShowing() ? "" : ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString();
    }

    private void popup(int button) {
        // The 600 ms idle lets the popup show before its button is clicked.
        app.idle(600);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(button).performClick();
        app.idle(100);
    }

    private void fill(String old, String first, String second) {
        ((EditText) app.view("old_pwd")).setText(old);
        ((EditText) app.view("first_pwd")).setText(first);
        ((EditText) app.view("second_pwd")).setText(second);
        app.idle(600);
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static void savedPwd(String pwd) {
        // Writes to the preferences file and key the password form reads. commit writes
        // synchronously, so a screen started next sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("decivewifiinformation", Context.MODE_PRIVATE)
                .edit().putString("wifiPWD", pwd).commit();
    }

    private static String[] arr(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String last(int cmd) {
        List<String> r = AppDriver.camera.received();
        for (int i = r.size() - 1; i >= 0; i--) {
            // The trailing space in the prefix stops cmd=300 from matching cmd=3001. The list is
            // scanned newest first, and "" is returned when nothing matches.
            if (r.get(i).startsWith("cmd=" + cmd + " ")) return r.get(i);
        }
        return "";
    }

    private static long count(int cmd) {
        return AppDriver.camera.received().stream().filter(l -> l.startsWith("cmd=" + cmd + " ")).count();
    }

    /** Free and total space as the settings row shows them, from the files on the stand-in's card. */
    private static String space() {
        long used;
        try (Stream<Path> files = Files.walk(AppDriver.sd.toPath())) {
            used = files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Assumes a 32 GiB card and formats free space to two decimals with integer math. With the
        // 64 MiB file, (total - used) * 100 / 2^30 = 3193.75, truncated to 3193, which gives
        // "31.93GB / 32.00GB".
        long total = 32L << 30;
        return String.format(Locale.US, "%d.%02dGB / 32.00GB", (total - used) * 100 / (1L << 30) / 100,
                (total - used) * 100 / (1L << 30) % 100);
    }

}
