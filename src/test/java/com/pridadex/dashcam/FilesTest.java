/*
 * Robolectric tests drive the dashcam's file screens from end to end. They write files into camera
 * folders under AppDriver.sd or into the app's local folders, open FileExActivity or FileActivity
 * with a mode and uiID extra, and check titles, rows, thumbnails, camera commands and files on
 * disk. The photo tab test shows that mode 0 opens the camera lists and mode 1 the phone's lists.
 * Each test first stores in mark how many commands the camera has received, so sent() returns only
 * the commands that test caused, and tearDown finishes the activities the driver started. The
 * helpers at the bottom give each file a timestamp taken from its name, so list order and date
 * headers follow from the names alone.
 */
package com.pridadex.dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjm.bottomtabbar.BottomTabBar;
import com.pridadex.dashcam.Activity.FileActivity;
import com.pridadex.dashcam.Activity.FileExActivity;
import com.pridadex.dashcam.Activity.HomeActivity;
import com.pridadex.dashcam.Activity.ImageActivity;
import com.pridadex.dashcam.Activity.VideoActivity;
import com.pridadex.dashcam.Adapter.FileExAdapter;
import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.Utils.TransValueUtils;
import com.pridadex.dashcam.View.UILoadingWindow;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.CameraServer;
import tv.danmaku.ijk.widget.media.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Three loop-video names from newest to oldest, the order the list shows them in; with the
     * date header at position 0, LOOP3[k] sits at holder(k + 1).
     */
    private static final String[] LOOP3 = {"2025_0301_100300_003.MP4", "2025_0301_100200_002.MP4", "2025_0301_100100_001.MP4"};
    final AppDriver app = new AppDriver();
    /**
     * Count of camera commands received before this test started; sent() skips everything before
     * it.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        AppDriver.startStandins();
        FileManager.createPhotoDirectory();
        UILoadingWindow.getInstance().dismiss();
        mark = AppDriver.camera.received().size();
    }

    @After
    public void tearDown() {
        app.finishAll();
    }

    /**
     * Reaches the photo tab by clicking the second child of the bottom bar's first item, then
     * checks that each row opens FileExActivity with uiID equal to its position: three camera rows
     * with mode 0, then five local rows with mode 1 after btn_photo_local.
     */
    @Test
    public void photoTabRowsOpenFileListsWithModeAndUiID() {
        HomeActivity home = app.start(HomeActivity.class);
        BottomTabBar bar = home.findViewById(R.id.tabbar_bottom);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        app.idle(100);
        ListView list = app.view("lv_photo");
        int[] names = {R.string.circle_video, R.string.merge_video, R.string.remote_photo};
        for (int pos = 0; pos < 3; pos++) {
            assertEquals(home.getString(names[pos]), ((PhotoFragment.ItemNode) list.getItemAtPosition(pos)).name);
            assertOpens(list, pos, 0, pos);
        }
        app.click("btn_photo_local");
        // After the switch to local the list has five rows, and the last one is the
        // downloaded-photos row.
        assertEquals(5, list.getCount());
        assertEquals(home.getString(R.string.download_photo), ((PhotoFragment.ItemNode) list.getItemAtPosition(4)).name);
        for (int pos = 0; pos < 5; pos++) {
            assertOpens(list, pos, 1, pos);
        }
    }

    /**
     * Clicks one row of the photo list and reads the intent that Robolectric recorded as the next
     * one started; the 550 ms idle before the click is the same pause tap() uses.
     */
    private void assertOpens(ListView list, int pos, int mode, int uiID) {
        app.idle(550);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileExActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(mode, i.getIntExtra("mode", -1));
        assertEquals(uiID, i.getIntExtra("uiID", -1));
    }

    /**
     * The loop list shows twelve files per page with a date header before each day, so the first
     * page holds 12 files and 2 headers, 14 items: position 0 is the newer day's header, 1 to 7
     * its seven files from 16:00:00 down, 8 the older day's header and 9 to 13 five of its files.
     */
    @Test
    public void cameraLoopListPagesByTwelveWithDateHeadersAndThumbnails() throws Exception {
        clearCard();
        for (int i = 0; i < 7; i++) {
            // For i = 0 this writes the 10:00:00 files, numbered 010 on the newer day and 020 on
            // the older one; i = 6 gives the 16:00:00 files, which sort first.
            cam(CameraServer.LOOP, "2025_0301_1" + i + "0000_0" + (10 + i) + ".MP4");
            cam(CameraServer.LOOP, "2025_0228_1" + i + "0000_0" + (20 + i) + ".MP4");
        }
        // The event video and the photo sit in other camera folders and must not count toward the
        // loop title of 14.
        cam(CameraServer.EVENT, "2025_0301_120000_030.MP4");
        cam(CameraServer.PHOTO, "2025_0301_120100_031.JPG");
        open(0, 0);
        assertEquals(str(R.string.circle_video) + "(14)", title());
        assertEquals(12, icons().size());
        assertEquals(14, rv().getAdapter().getItemCount());
        assertEquals("2025/03/01", holder(0).tvDate.getText().toString());
        assertEquals("2025/02/28", holder(8).tvDate.getText().toString());
        assertEquals("16:00:00", holder(1).tvTime.getText().toString());
        // The thumbnail loads asynchronously, so the test polls until a bitmap 160 pixels wide is
        // on the first file row.
        assertTrue(app.waitFor(() -> thumbnail(holder(1)) != null && thumbnail(holder(1)).getWidth() == 160, 10000));
        // Opening the camera list sends these four commands; the order among them is not checked.
        assertTrue(app.waitFor(() -> sent().containsAll(List.of("cmd=2001 custom=1&cmd=2001&par=0",
                "cmd=3106 custom=1&cmd=3106&par=0", "cmd=3015 custom=1&cmd=3015", "cmd=2106 custom=1&cmd=2106&par=0")), 5000));

        // A pull-up at the end loads the last two files: 14 files and still 2 headers make 16
        // items.
        loadMore();
        assertTrue(app.waitFor(() -> icons().size() == 14, 5000));
        assertEquals(16, rv().getAdapter().getItemCount());
        // A further pull with nothing left shows the tip_deadline toast and adds no rows.
        loadMore();
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.tip_deadline)), 5000));
        assertEquals(14, icons().size());

        // A file from a later day appears only after a pull-down from the top. That reloads from
        // the first page: 15 files are counted, 12 are shown again, and the new day's header comes
        // first.
        cam(CameraServer.LOOP, "2025_0302_090000_040.MP4");
        rv().scrollToPosition(0);
        app.idle(200);
        drag(50, 350);
        assertTrue(app.waitFor(() -> title().endsWith("(15)"), 5000));
        assertEquals(12, icons().size());
        assertEquals("2025/03/02", holder(0).tvDate.getText().toString());

        // Leaving the list sends the same commands with par=1, and the camera's recorded value for
        // setting 2001 ends at 1.
        tap(app.view("ib_back"));
        assertTrue(app.waitFor(() -> sent().containsAll(List.of("cmd=2001 custom=1&cmd=2001&par=1",
                "cmd=2106 custom=1&cmd=2106&par=1", "cmd=3106 custom=1&cmd=3106&par=1")), 5000));
        assertEquals(Integer.valueOf(1), AppDriver.camera.setting(2001));
    }

    /**
     * Each camera list counts only its own kind. The loop list counts the MP4 and the avi in the
     * loop folder. The merge list counts the event folder and sends 4104 with str=1-1-2048. The
     * remote photo list counts the JPEGs in both PHOTO and PARK.
     */
    @Test
    public void cameraListsKeepOnlyTheirKind() throws Exception {
        clearCard();
        cam(CameraServer.LOOP, "2025_0301_100000_001.MP4");
        cam(CameraServer.LOOP, "2025_0301_100100_002.avi");
        cam(CameraServer.EVENT, "2025_0301_100200_003.MP4");
        cam(CameraServer.PHOTO, "2025_0301_100300_004.JPG");
        cam(CameraServer.PARK, "2025_0301_100400_005.JPG");
        open(0, 0);
        assertEquals(str(R.string.circle_video) + "(2)", title());
        app.finishAll();
        open(0, 1);
        assertEquals(str(R.string.merge_video) + "(1)", title());
        assertTrue(sent().contains("cmd=4104 custom=1&cmd=4104&str=1-1-2048"));
        app.finishAll();
        open(0, 2);
        assertEquals(str(R.string.remote_photo) + "(2)", title());
        app.finishAll();
        // With every camera folder emptied, the loop list shows the nofile toast and its adapter
        // has no items, not even a header.
        clearCard();
        open(0, 0);
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.nofile)), 5000));
        assertEquals(0, rv().getAdapter().getItemCount());
    }

    /**
     * Checks the five local lists, uiID 0 to 4 in mode 1, each counted from its own folder. Each
     * first file row shows a thumbnail 64 pixels wide, the width of the JPEGs write() makes. The
     * .recording video is left out of the count and is gone from disk afterwards.
     */
    @Test
    public void localListsShowTheirFolderWithIconsAndDropRecordings() throws Exception {
        loc(FileManager.getLocalVideosPath(), "2025_0301_100000.MP4", "2025_0301_110000.MP4", "2025_0301_120000.MP4.recording");
        loc(FileManager.getLocalIconsPath(), "2025_0301_100000.JPG", "2025_0301_110000.JPG");
        loc(FileManager.getLocalPhotosPath(), "2025_0302_100000.JPG");
        loc(FileManager.getDownloadCircleVideosPath(), "2025_0303_100000_001.MP4");
        loc(FileManager.getDownloadCircleIconsDir(), "2025_0303_100000_001.JPEG");
        loc(FileManager.getDownloadMergeVideosPath(), "2025_0304_100000_002.MP4", "2025_0304_110000_003.MP4");
        loc(FileManager.getDownloadMergeIconsDir(), "2025_0304_110000_003.JPEG");
        loc(FileManager.getDownloadPhotosPath(), "2025_0305_100000_004.JPG");
        int[] titles = {R.string.loc_video, R.string.loc_photo, R.string.download_circle_video,
                R.string.download_emerge_video, R.string.download_photo};
        // Expected file counts per uiID; local videos count 2 because the .recording file is not
        // listed.
        int[] counts = {2, 1, 1, 2, 1};
        for (int uiID = 0; uiID < 5; uiID++) {
            open(1, uiID);
            assertEquals(str(titles[uiID]) + "(" + counts[uiID] + ")", title());
            assertEquals(64, thumbnail(holder(1)).getWidth());
            app.finishAll();
        }
        assertFalse(new File(FileManager.getLocalVideosPath(), "2025_0301_120000.MP4.recording").exists());
    }

    /**
     * The downloaded-photos list also reads files one folder down and accepts a name with a fifth
     * underscore part. That makes three files, and the root's 10:00:00 file comes last, at
     * position 3, after the header and the two newer subfolder files.
     */
    @Test
    public void localListTakesSubfoldersAndNamesInFiveParts() throws Exception {
        String dir = FileManager.getDownloadPhotosPath();
        loc(dir, "2025_0305_100000_004_A.JPG");
        File a = write(new File(dir, "a"), "2025_0305_110000_005.JPG");
        File b = write(new File(dir, "b"), "2025_0305_120000_006.JPG");
        open(1, 4);
        assertEquals(str(R.string.download_photo) + "(3)", title());
        assertEquals("10:00:00", holder(3).tvTime.getText().toString());
        // empty() deletes only files, and File.delete fails on a non-empty directory, so the
        // subfolders are removed here to keep them out of later lists of this folder.
        for (File f : new File[] {a, b}) {
            assertTrue(f.delete() && f.getParentFile().delete());
        }
    }

    /**
     * In select mode the title reads (selected/total). Selecting row 1 gives (1/2); adding row 2
     * and dropping row 1 still gives (1/2). Leaving select mode hides module_user and removes the
     * selection count.
     */
    @Test
    public void selectModeCountsTheSelectionInTheTitle() throws Exception {
        loc(FileManager.getLocalPhotosPath(), "2025_0302_100000.JPG", "2025_0302_110000.JPG");
        open(1, 1);
        tap(app.view("ib_select"));
        assertTrue(app.view("module_user").isShown());
        holder(1).ivSelect.performClick();
        assertEquals(str(R.string.loc_photo) + "(1/2)", title());
        holder(2).ivSelect.performClick();
        holder(1).ivSelect.performClick();
        assertEquals(str(R.string.loc_photo) + "(1/2)", title());
        tap(app.view("ib_select"));
        assertFalse(app.view("module_user").isShown());
        assertEquals(str(R.string.loc_photo) + "(2)", title());
    }

    /**
     * With nothing selected, delete, download and lock each only show no_select. The merge list,
     * opened with uiID 1, has no delete-all button. The last check proves that no delete (4003),
     * lock (4101) or unlock (4102) command reached the camera.
     */
    @Test
    public void actionsWithNothingSelectedOnlyToast() throws Exception {
        clearCard();
        cam(CameraServer.LOOP, LOOP3[0]);
        open(0, 0);
        tap(app.view("ib_select"));
        // On the loop list this button carries the lock label.
        assertEquals(str(R.string.lock), text("btn_lock"));
        for (String id : new String[] {"btn_delete_selected", "btn_download", "btn_lock"}) {
            tap(app.view(id));
            assertEquals(str(R.string.no_select), ShadowToast.getTextOfLatestToast());
        }
        app.finishAll();
        open(0, 1);
        tap(app.view("ib_select"));
        assertFalse(app.view("btn_delete_all").isShown());
        assertTrue(sent().stream().noneMatch(c -> c.matches("cmd=(4003|4101|4102) .*")));
    }

    /**
     * Rows 1 and 3 are the newest and oldest of LOOP3, and only those two are downloaded. Each
     * shows 100%, the unselected row shows no percent, each copy matches the camera file byte for
     * byte, and a non-empty .JPEG icon is saved beside it.
     */
    @Test
    public void downloadSavesSelectedCameraVideosWithIconsShowingPercent() throws Exception {
        clearCard();
        for (String n : LOOP3) {
            cam(CameraServer.LOOP, n);
        }
        // Called with no names, loc only empties the folder, so files left by earlier tests cannot
        // satisfy the checks below.
        loc(FileManager.getDownloadCircleVideosPath());
        loc(FileManager.getDownloadCircleIconsDir());
        open(0, 0);
        tap(app.view("ib_select"));
        holder(1).ivSelect.performClick();
        holder(3).ivSelect.performClick();
        tap(app.view("btn_download"));
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.download_ok)), 10000));
        assertEquals("100%", holder(1).tvPercent.getText().toString());
        assertEquals("100%", holder(3).tvPercent.getText().toString());
        assertFalse(holder(2).tvPercent.isShown());
        for (String n : new String[] {LOOP3[0], LOOP3[2]}) {
            assertArrayEquals(Files.readAllBytes(new File(AppDriver.sd, CameraServer.LOOP + n).toPath()),
                    Files.readAllBytes(new File(FileManager.getDownloadCircleVideosPath(), n).toPath()));
            assertTrue(new File(FileManager.getDownloadCircleIconsDir(), n.replace(".MP4", ".JPEG")).length() > 0);
        }
        assertFalse(new File(FileManager.getDownloadCircleVideosPath(), LOOP3[1]).exists());
    }

    /**
     * The thirteen files run from 10:00 to 22:00, so the first page shows twelve and one more
     * arrives on load. The newest is rewritten to 64 MiB (64 << 20 bytes) so its download is still
     * running while the next page loads, and it must still arrive complete.
     */
    @Test
    public void loadMoreDuringADownloadLetsTheDownloadFinish() throws Exception {
        clearCard();
        for (int h = 10; h < 23; h++) {
            cam(CameraServer.LOOP, "2025_0301_" + h + "0000_0" + h + ".MP4");
        }
        File big = new File(AppDriver.sd, CameraServer.LOOP + "2025_0301_220000_022.MP4");
        Files.write(big.toPath(), new byte[64 << 20]);
        loc(FileManager.getDownloadCircleVideosPath());
        loc(FileManager.getDownloadCircleIconsDir());
        open(0, 0);
        tap(app.view("ib_select"));
        holder(1).ivSelect.performClick();
        tap(app.view("btn_download"));
        loadMore();
        // Thirteen file rows means the second page loaded while the download ran.
        assertTrue(app.waitFor(() -> icons().size() == 13, 5000));
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.download_ok)), 30000));
        File got = new File(FileManager.getDownloadCircleVideosPath(), big.getName());
        assertEquals(big.length(), got.length());
        // Both 64 MiB files are removed so later tests do not carry them.
        assertTrue(big.delete() && got.delete());
    }

    /**
     * Deleting rows 1 and 2 sends one 4003 per file with str=/folder/name, shows progress as it
     * goes, removes only those two files from the card and leaves the title at (0/1). In a local
     * list, delete all empties both the video folder and its icon folder.
     */
    @Test
    public void deleteRemovesCameraFilesByChainAndLocalFilesWithIcons() throws Exception {
        clearCard();
        for (String n : LOOP3) {
            cam(CameraServer.LOOP, n);
        }
        open(0, 0);
        tap(app.view("ib_select"));
        holder(1).ivSelect.performClick();
        holder(2).ivSelect.performClick();
        tap(app.view("btn_delete_selected"));
        app.idle(550);
        popup(R.id.btn_yes).performClick();
        // Read right after yes, the tip already counts the first of the two deletions.
        assertEquals(str(R.string.deleting_process) + "(1/2)", ((TextView) popup(R.id.tv_tip)).getText().toString());
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.delete_ok)), 5000));
        assertTrue(sent().containsAll(List.of("cmd=4003 custom=1&cmd=4003&str=/" + CameraServer.LOOP + LOOP3[0],
                "cmd=4003 custom=1&cmd=4003&str=/" + CameraServer.LOOP + LOOP3[1])));
        assertFalse(new File(AppDriver.sd, CameraServer.LOOP + LOOP3[0]).exists());
        assertFalse(new File(AppDriver.sd, CameraServer.LOOP + LOOP3[1]).exists());
        assertTrue(new File(AppDriver.sd, CameraServer.LOOP + LOOP3[2]).exists());
        assertTrue(app.waitFor(() -> title().endsWith("(0/1)"), 5000));
        app.finishAll();

        loc(FileManager.getDownloadCircleVideosPath(), "2025_0303_100000_001.MP4", "2025_0303_110000_002.MP4");
        loc(FileManager.getDownloadCircleIconsDir(), "2025_0303_100000_001.JPEG", "2025_0303_110000_002.JPEG");
        open(1, 2);
        tap(app.view("ib_select"));
        tap(app.view("btn_delete_all"));
        tap(popup(R.id.btn_yes));
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.nofile)), 5000));
        assertEquals(0, new File(FileManager.getDownloadCircleVideosPath()).list().length);
        assertEquals(0, new File(FileManager.getDownloadCircleIconsDir()).list().length);
    }

    /**
     * Locking sends 4101 with the name cut to its first 20 characters, which drops .MP4, and the
     * file moves from the loop folder to the event folder. Unlocking from the merge list sends
     * 4102 and moves it back, and each list ends with no selection and one fewer file.
     */
    @Test
    public void lockMovesLoopVideosToEventsAndUnlockMovesThemBack() throws Exception {
        clearCard();
        cam(CameraServer.LOOP, LOOP3[0]);
        cam(CameraServer.LOOP, LOOP3[1]);
        open(0, 0);
        tap(app.view("ib_select"));
        // Row 2 is the older of the two files, LOOP3[1].
        holder(2).ivSelect.performClick();
        tap(app.view("btn_lock"));
        tap(popup(R.id.btn_yes));
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.lock_ok)), 5000));
        assertTrue(sent().contains("cmd=4101 custom=1&cmd=4101&str=" + LOOP3[1].substring(0, 20)));
        assertTrue(new File(AppDriver.sd, CameraServer.EVENT + LOOP3[1]).exists());
        assertTrue(app.waitFor(() -> title().endsWith("(0/1)"), 5000));
        app.finishAll();

        open(0, 1);
        assertEquals(str(R.string.merge_video) + "(1)", title());
        tap(app.view("ib_select"));
        holder(1).ivSelect.performClick();
        tap(app.view("btn_lock"));
        tap(popup(R.id.btn_yes));
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(str(R.string.unlock_ok)), 5000));
        assertTrue(sent().contains("cmd=4102 custom=1&cmd=4102&str=" + LOOP3[1].substring(0, 20)));
        assertTrue(new File(AppDriver.sd, CameraServer.LOOP + LOOP3[1]).exists());
        assertTrue(app.waitFor(() -> title().endsWith("(0/0)"), 5000));
    }

    /**
     * The holder is taken before notifyDataSetChanged, and clicking that old holder leaves
     * FileExActivity on top; only a holder bound after the refresh opens VideoActivity.
     */
    @Test
    public void tappingAFileOpensItsPlayerOnTheList() throws Exception {
        clearCard();
        cam(CameraServer.LOOP, LOOP3[0]);
        cam(CameraServer.LOOP, LOOP3[1]);
        cam(CameraServer.PHOTO, "2025_0301_100000_005.JPG");
        String root = OkHttpManager.URL_ROOT;
        // Robolectric's MediaPlayer shadow needs media info, here 60 s long, for this exact URL
        // before playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + CameraServer.LOOP + LOOP3[1]),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        open(0, 0);
        FileExAdapter.ViewHolder row = holder(2);
        rv().getAdapter().notifyDataSetChanged();
        row.itemView.performClick();
        assertTrue(app.top() instanceof FileExActivity);
        tap(holder(2).itemView);
        assertTrue(app.top() instanceof VideoActivity);
        // Index 1 is the second file in the list handed to the player through TransValueUtils,
        // whose entries hold full URLs under OkHttpManager.URL_ROOT.
        assertEquals(1, app.top().getIntent().getIntExtra("index", -1));
        assertEquals(root + CameraServer.LOOP + LOOP3[1], TransValueUtils.getInstance().getFilesList().get(1).path);
        assertTrue(app.waitFor(() -> ((IjkVideoView) app.view("video_view")).isPlaying(), 5000));
        app.finishAll();

        // In the photo list the first file row opens ImageActivity named after that file.
        open(0, 2);
        tap(holder(1).itemView);
        assertTrue(app.top() instanceof ImageActivity);
        assertEquals("2025_0301_100000_005.JPG", text("tv_name"));
    }

    /**
     * FileActivity lists files in a plain ListView. Tapping the second camera photo opens
     * ImageActivity on it, and its 64-pixel-wide bitmap appears in the pager. Tapping a local
     * video starts it playing.
     */
    @Test
    public void fileActivityHandsItsListToThePlayers() throws Exception {
        clearCard();
        cam(CameraServer.PHOTO, "2025_0301_100000_005.JPG");
        cam(CameraServer.PHOTO, "2025_0301_110000_006.JPG");
        ListView list = fileList(0, 2);
        assertTrue(app.waitFor(() -> list.getCount() == 2, 5000));
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.idle(100);
        assertTrue(app.top() instanceof ImageActivity);
        assertEquals("2025_0301_110000_006.JPG", text("tv_name"));
        assertTrue(app.waitFor(() -> shownPhoto() != null, 5000));
        assertEquals(64, shownPhoto().getWidth());
        app.finishAll();

        String video = loc(FileManager.getLocalVideosPath(), "2025_0301_100000.MP4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListView local = fileList(1, 0);
        assertTrue(app.waitFor(() -> local.getCount() == 1, 5000));
        local.performItemClick(local.getChildAt(0), 0, 0);
        app.idle(100);
        assertTrue(app.waitFor(() -> ((IjkVideoView) app.view("video_view")).isPlaying(), 5000));
    }

    /**
     * The activity is created without idling the main looper. After a second for any background
     * load, the ListView's count must still equal its adapter's, meaning the data behind the
     * adapter has not changed off the main thread. Idling the looper then shows the one photo.
     */
    @Test
    public void localFileListChangesOnlyOnTheUiThread() throws Exception {
        loc(FileManager.getLocalPhotosPath(), "2025_0302_100000.JPG");
        ActivityController<FileActivity> c = Robolectric.buildActivity(FileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileActivity.class).putExtra("mode", 1).putExtra("uiID", 1)).create();
        ListView list = c.get().findViewById(R.id.lv_files);
        Thread.sleep(1000);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        c.destroy();
    }

    /**
     * Starts FileActivity with the given mode and uiID and returns its list without waiting for it
     * to fill.
     */
    private ListView fileList(int mode, int uiID) {
        app.start(FileActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileActivity.class)
                .putExtra("mode", mode).putExtra("uiID", uiID));
        return app.view("lv_files");
    }

    /**
     * Returns the bitmap of the first visible pv_photo among the pager's child pages, or null
     * while none has loaded.
     */
    Bitmap shownPhoto() {
        ViewGroup pager = app.view("vp_image");
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView v = pager.getChildAt(i).findViewById(R.id.pv_photo);
            if (v.isShown() && v.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) v.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    /**
     * Opens FileExActivity, waits up to 10 s for the loading bar to hide, then idles so the rows
     * get laid out.
     */
    void open(int mode, int uiID) {
        app.start(FileExActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileExActivity.class)
                .putExtra("mode", mode).putExtra("uiID", uiID));
        assertTrue(app.waitFor(() -> !app.view("pb_loading").isShown(), 10000));
        app.idle(200);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * A view onto received() from this test's mark to the end.
     */
    List<String> sent() {
        List<String> all = AppDriver.camera.received();
        return all.subList(mark, all.size());
    }

    String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    String title() {
        return text("tv_titls");
    }

    private RecyclerView rv() {
        return app.view("rv_icon");
    }

    /**
     * Returns the adapter positions that hold file rows, skipping date headers, so its size is the
     * number of files shown.
     */
    private List<Integer> icons() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rv().getAdapter().getItemCount(); i++) {
            if (rv().getAdapter().getItemViewType(i) == FileExActivity.ItemNode.TYPE_ICON) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * RecyclerView has holders only for laid-out positions, and findViewHolderForAdapterPosition
     * returns null for others, so the helper scrolls and idles first.
     */
    FileExAdapter.ViewHolder holder(int pos) {
        rv().scrollToPosition(pos);
        app.idle(60);
        return (FileExAdapter.ViewHolder) rv().findViewHolderForAdapterPosition(pos);
    }

    private static Bitmap thumbnail(FileExAdapter.ViewHolder h) {
        return h.ivIcon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) h.ivIcon.getDrawable()).getBitmap() : null;
    }

    /**
     * Scrolls to the last item and drags upward from y 350 to 50, the pull-up that loads the next
     * page.
     */
    private void loadMore() {
        rv().scrollToPosition(rv().getAdapter().getItemCount() - 1);
        app.idle(200);
        drag(350, 50);
    }

    /**
     * Synthesizes a vertical swipe at x = 100 on refreshLayout: a down at from, ten moves 10 ms
     * apart that each cover a tenth of the way, and an up at 120 ms. For example, drag(50, 350)
     * steps through 80, 110 and so on up to 350, which pulls down to refresh.
     */
    private void drag(float from, float to) {
        View layout = app.view("refreshLayout");
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
        app.idle(300);
    }

    /**
     * Waits 550 ms before the click and 100 ms after it, so each tap comes well after the previous
     * one and its effects have run.
     */
    void tap(View v) {
        app.idle(550);
        v.performClick();
        app.idle(100);
    }

    /**
     * Searches the window roots from newest to oldest, so a dialog or popup shown over the
     * activity is found before the activity's own views.
     */
    static View popup(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = g.getRootView(names[i]).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no popup with " + id);
    }

    /**
     * Empties the four camera folders under the card directory; the folders themselves stay.
     */
    static void clearCard() {
        for (String d : new String[] {CameraServer.LOOP, CameraServer.EVENT, CameraServer.PHOTO, CameraServer.PARK}) {
            empty(new File(AppDriver.sd, d));
        }
    }

    /**
     * listFiles returns null for a missing folder, and in that case nothing is deleted.
     */
    private static void empty(File dir) {
        File[] fs = dir.listFiles();
        for (File f : fs == null ? new File[0] : fs) {
            f.delete();
        }
    }

    static File cam(String dir, String name) throws IOException {
        return write(new File(AppDriver.sd, dir), name);
    }

    /**
     * Replaces the folder's files with the named ones and returns the last one written, or null
     * when no names are given.
     */
    static File loc(String folder, String... names) throws IOException {
        File dir = new File(folder);
        empty(dir);
        File last = null;
        for (String n : names) {
            last = write(dir, n);
        }
        return last;
    }

    /** A file named yyyy_MMdd_HHmmss..., dated by its name; pictures are real 64x48 JPEGs. */
    static File write(File dir, String name) throws IOException {
        // mkdirs lets cam() and loc() write into folders that do not exist yet.
        dir.mkdirs();
        File f = new File(dir, name);
        if (name.endsWith(".JPG") || name.endsWith(".JPEG")) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        } else {
            // Other files hold their name repeated 300 times, so each has distinct, non-empty
            // content to compare after a download.
            Files.write(f.toPath(), name.repeat(300).getBytes());
        }
        // Only the first 16 characters are parsed, with the pattern yyyy_MMdd_HHmmss, so a suffix
        // such as _003.MP4 or _004_A.JPG is ignored. The modification time is set from that value
        // in the system time zone.
        LocalDateTime t = LocalDateTime.parse(name.substring(0, 16), DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss"));
        f.setLastModified(t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return f;
    }
}
