/*
 * Robolectric tests start HomeActivity, wait for the live stream and its first picture, then
 * exercise the bitrate label, the video size, local snapshots and local recording. Each file the
 * app writes is found by comparing the directory's file names before and after a tap. The tests
 * then follow the file through the photo tab into FileExActivity's grid. ShadowStatFs sets the
 * free space the app sees, which decides whether a capture may start. The field home is set by
 * live and read by the assertion helpers, so live must run first in each test.
 */
package com.pridadex.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hjm.bottomtabbar.BottomTabBar;
import com.pridadex.dashcam.Activity.FileExActivity;
import com.pridadex.dashcam.Activity.HomeActivity;
import com.pridadex.dashcam.Manager.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private final AppDriver app = new AppDriver();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.startStandins();
    }

    @After
    public void tearDown() {
        app.finishAll();
    }

    @Test
    public void streamPlaysShowsBitrateAndResizesToItsResolution() {
        live();
        String text = ((TextView) home.findViewById(R.id.tv_bitrate)).getText().toString();
        assertTrue(text, text.matches("\\d+\\.\\d\\dKB/s"));
        assertTrue(text, Float.parseFloat(text.replace("KB/s", "")) > 0);
        int width = home.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams video = home.findViewById(R.id.rl_video).getLayoutParams();
        assertEquals(width, video.width);
        // The video area keeps a 640x360 shape at full screen width. For example, a 480-pixel-wide
        // display gives a height of 360 * 480 / 640 = 270.
        assertEquals(360 * width / 640, video.height);
    }

    @Test
    public void localSnapshotNeedsFourGigabytesAndShowsInLocalPhotos() throws Exception {
        live();
        File ext = Environment.getExternalStorageDirectory();
        File dir = new File(FileManager.getLocalPhotosPath());
        Set<String> before = names(dir);
        // Robolectric's StatFs blocks are 4096 bytes, so 900,000 free blocks is about 3.7 GB. That
        // is under the four gigabytes the test name requires, so no file may appear.
        ShadowStatFs.registerStats(ext, 5_000_000, 900_000, 900_000);
        app.click("btn_local_snap_portrait");
        assertEquals(home.getString(R.string.tip_local_snap_space), ShadowToast.getTextOfLatestToast());
        assertEquals(before, names(dir));

        // 2,000,000 free blocks is about 8.2 GB, enough for the snapshot.
        ShadowStatFs.registerStats(ext, 5_000_000, 2_000_000, 2_000_000);
        // the fragment drops a second tap on the same view within 500 ms: tap again as a user does, later
        app.idle(600);
        // File names are read from generateFileName just before and just after the tap. Those
        // names bracket the snapshot's own name in time.
        String first = new File(FileManager.generateFileName(FileManager.LOCAL_PHOTOS)).getName();
        app.click("btn_local_snap_portrait");
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.tip_snap_ok)), 10000));
        String last = new File(FileManager.generateFileName(FileManager.LOCAL_PHOTOS)).getName();
        Set<String> added = names(dir);
        added.removeAll(before);
        assertEquals(1, added.size());
        String name = added.iterator().next();
        // The names use fixed-width digits, so string order matches time order. For example,
        // 2025_0301_120000.JPG sorts after 2025_0301_110000.JPG, which makes the compareTo checks
        // a time-range test.
        assertTrue(name, name.matches("\\d{4}_\\d{4}_\\d{6}\\.JPG")
                && name.compareTo(first) >= 0 && name.compareTo(last) <= 0);
        // The saved snapshot is checked to be 640 pixels wide.
        assertEquals(640, ImageIO.read(new File(dir, name)).getWidth());

        assertShownInLocalList(1, name);
    }

    @Test
    public void localRecordingRunsAtLeastFourSecondsAndShowsInLocalVideos() throws Exception {
        live();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5_000_000, 2_000_000, 2_000_000);
        File dir = new File(FileManager.getLocalVideosPath());
        Set<String> before = names(dir);
        app.click("btn_local_rec_portrait");
        assertEquals(home.getString(R.string.tip_open_loc_record_ok), ShadowToast.getTextOfLatestToast());
        // While recording, both the landscape and the portrait record buttons must show their _p
        // drawables.
        assertRecordIcons(R.drawable.local_rec_landscape_p, R.drawable.local_rec_portrait_p);
        Set<String> added = names(dir);
        added.removeAll(before);
        assertEquals(1, added.size());
        String temp = added.iterator().next();
        // During recording the file carries a .recording suffix. Its final name is that name with
        // the suffix removed.
        assertTrue(temp, temp.matches("\\d{4}_\\d{4}_\\d{6}\\.MP4\\.recording"));
        String name = temp.replace(".recording", "");
        // A 640-pixel-wide JPG icon, named after the video, is expected in the icons directory as
        // soon as recording starts.
        File icon = new File(FileManager.getLocalIconsPath(), name.replace(".MP4", ".JPG"));
        assertEquals(640, ImageIO.read(icon).getWidth());

        // Waits 4.5 s, past the four-second minimum, so stopping is accepted. The temporary file
        // must already hold data.
        app.idle(4500);
        assertTrue(new File(dir, temp).length() > 0);
        app.click("btn_local_rec_portrait");
        assertEquals(home.getString(R.string.tip_close_loc_record_ok), ShadowToast.getTextOfLatestToast());
        assertRecordIcons(R.drawable.local_rec_landscape, R.drawable.local_rec_portrait);
        assertFalse(new File(dir, temp).exists());
        byte[] video = Files.readAllBytes(new File(dir, name).toPath());
        // The finished file must begin with the bytes FF D8, the JPEG start-of-image marker.
        assertTrue(video.length > 0 && (video[0] & 0xFF) == 0xFF && (video[1] & 0xFF) == 0xD8);

        app.idle(1000);
        app.click("btn_local_rec_portrait");
        assertEquals(home.getString(R.string.tip_open_loc_record_ok), ShadowToast.getTextOfLatestToast());
        // This second recording is stopped after about 600 ms. That is under four seconds, so the
        // app refuses it with local_record_time_err and the icons return to idle.
        app.idle(600);
        app.click("btn_local_rec_portrait");
        assertEquals(home.getString(R.string.local_record_time_err), ShadowToast.getTextOfLatestToast());
        assertRecordIcons(R.drawable.local_rec_landscape, R.drawable.local_rec_portrait);

        assertShownInLocalList(0, name);
    }

    private void live() {
        home = app.start(HomeActivity.class);
        // Waits up to 30 s for the stream-opened toast before looking for the first picture.
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.tip_openstream_ok)), 30000));
        // as a user waits for the picture: the first one can come seconds after the stream opens
        TextView bitrate = home.findViewById(R.id.tv_bitrate);
        assertTrue(app.waitFor(() -> !"0.00KB/s".equals(bitrate.getText().toString()), 10000));
    }

    private static Set<String> names(File dir) {
        String[] list = dir.list();
        // File.list returns null for a directory that does not exist yet, and that case counts as
        // no files.
        return new HashSet<>(Arrays.asList(list == null ? new String[0] : list));
    }

    private void assertRecordIcons(int landscape, int portrait) {
        Drawable ib = ((ImageButton) home.findViewById(R.id.ib_local_rec_landscape)).getDrawable();
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom.
        Drawable top = ((Button) home.findViewById(R.id.btn_local_rec_portrait)).getCompoundDrawables()[1];
        assertEquals(landscape, shadowOf(ib).getCreatedFromResId());
        assertEquals(portrait, shadowOf(top).getCreatedFromResId());
    }

    /** Photo tab, local list, row; the file's time shows with its picture as the icon. */
    private void assertShownInLocalList(int row, String name) {
        BottomTabBar bar = home.findViewById(R.id.tabbar_bottom);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        app.idle(100);
        app.click("btn_photo_local");
        app.idle(600);
        ListView rows = app.view("lv_photo");
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        app.idle(200);
        Activity files = app.top();
        assertTrue(files instanceof FileExActivity);
        // The grid is read only after pb_loading is GONE, since items load first.
        assertTrue(app.waitFor(() -> app.view("pb_loading").getVisibility() == View.GONE, 10000));
        // Drops the first 11 characters of the parsed time. The rest must equal a visible tv_time
        // in the grid.
        String time = FileManager.parseName2Time(name).substring(11);
        ViewGroup grid = app.view("rv_icon");
        boolean shown = false;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView tv = item.findViewById(R.id.tv_time);
            if (tv != null && tv.isShown() && time.equals(tv.getText().toString())) {
                Drawable d = ((ImageView) item.findViewById(R.id.iv_icon)).getDrawable();
                // A match also needs the item's icon to be a bitmap 640 pixels wide, which is the
                // file's own picture.
                shown = d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 640;
            }
        }
        // The failure message includes app.screen(), to show what was on screen when no item
        // matched.
        assertTrue(name + " in " + app.screen(), shown);
    }
}
