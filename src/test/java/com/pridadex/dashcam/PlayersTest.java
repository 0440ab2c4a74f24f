/*
 * Robolectric tests run VideoActivity and ImageActivity from FileExActivity lists. Players in
 * video playback come from ShadowMediaPlayer, with set durations or errors per file path. The
 * tests reuse a FilesTest instance for setup, list opening, taps and the shared AppDriver, and its
 * static helpers place files locally and on the camera side. Every MediaPlayer created is
 * recorded, so playing() can check the newest one. playerOnBus reads EventBus's private subscriber
 * map to confirm that each closed VideoActivity has unregistered. The sent-request log confirms
 * the camera commands for locking, unlocking and deleting.
 */
package com.pridadex.dashcam;

import static com.pridadex.dashcam.FilesTest.cam;
import static com.pridadex.dashcam.FilesTest.clearCard;
import static com.pridadex.dashcam.FilesTest.loc;
import static com.pridadex.dashcam.FilesTest.popup;
import static com.pridadex.dashcam.FilesTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pridadex.dashcam.Activity.FileExActivity;
import com.pridadex.dashcam.Activity.ImageActivity;
import com.pridadex.dashcam.Activity.VideoActivity;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.Manager.OkHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import standin.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * Names run from newest to oldest. The tests expect list rows 1 to 3 to open them in this
     * order.
     */
    private static final String[] LOCAL = {"2025_0301_120000.MP4", "2025_0301_110000.MP4", "2025_0301_100000.MP4"};
    /**
     * Sharing FilesTest's AppDriver makes its setUp and tearDown, called below, prepare and finish
     * the same screens these tests use.
     */
    private final FilesTest f = new FilesTest();
    private final AppDriver app = f.app;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        f.setUp();
        // Registered again in every setUp. JUnit builds a new test object per test, so players
        // only ever holds this test's players.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    @Test
    public void videoStepsThroughTheListAndBackMarksThePlayedItem() throws Exception {
        // The second video is 1.5 s long, so it ends within the wait and playback moves on to the
        // third. That end raises the playback_complete toast.
        String[] paths = localVideos(60000, 1500, 60000);
        f.open(1, 0);
        f.tap(f.holder(1).itemView);
        assertTrue(app.waitFor(() -> playing(paths[0]), 5000));
        assertEquals(LOCAL[0], videoTitle());
        f.tap(app.view("prev"));
        assertEquals(str(R.string.tip_first_file), ShadowToast.getTextOfLatestToast());
        f.tap(app.view("next"));
        assertEquals(LOCAL[1], videoTitle());
        assertTrue(app.waitFor(() -> playing(paths[1]), 5000));
        assertTrue(app.waitFor(() -> playing(paths[2]), 5000));
        assertTrue(ShadowToast.showedToast(str(R.string.playback_complete)));
        assertEquals(LOCAL[2], videoTitle());
        f.tap(app.view("next"));
        assertEquals(str(R.string.tip_last_file), ShadowToast.getTextOfLatestToast());
        assertTrue(playing(paths[2]));
        assertTrue(app.waitFor(() -> !app.view("pb_loading").isShown(), 5000));
        f.tap(app.view("btn_pb_back"));
        assertTrue(app.top() instanceof FileExActivity);
        // Going back marks the row of the last file played in red, which is LOCAL[2] at row 3. The
        // first row stays black.
        assertEquals(Color.RED, f.holder(3).tvTime.getCurrentTextColor());
        assertEquals(Color.BLACK, f.holder(1).tvTime.getCurrentTextColor());
    }

    @Test
    public void videoClosesOnTheLastCompletionOrAnErrorAndMarksTheItem() throws Exception {
        // paths[0] fails to open with an IOException. The third video is 0.8 s, so it finishes
        // almost at once.
        String[] paths = localVideos(60000, 60000, 800);
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths[0]), new IOException("unreadable"));
        f.open(1, 0);
        f.tap(f.holder(3).itemView);
        assertTrue(app.waitFor(() -> app.top() instanceof FileExActivity, 5000));
        assertFalse(playerOnBus());
        // LOCAL[2] is the last file, so its completion closes the player with tip_last_file rather
        // than moving on.
        assertEquals(str(R.string.tip_last_file), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, f.holder(3).tvTime.getCurrentTextColor());
        f.tap(f.holder(1).itemView);
        assertTrue(app.waitFor(() -> app.top() instanceof FileExActivity, 5000));
        assertEquals(str(R.string.playback_err), ShadowToast.getTextOfLatestToast());
        assertFalse(playerOnBus());
        assertEquals(Color.RED, f.holder(1).tvTime.getCurrentTextColor());
        // After the error on row 1, that row becomes red and row 3's earlier mark goes back to
        // black, so only one item is marked.
        assertEquals(Color.BLACK, f.holder(3).tvTime.getCurrentTextColor());
    }

    @Test
    public void videoControllerLocksUnlocksAndDeletesFiles() throws Exception {
        clearCard();
        String loop = "2025_0301_100000_001.MP4";
        String event = "2025_0301_090000_002.MP4";
        cam(CameraServer.LOOP, loop);
        cam(CameraServer.EVENT, event);
        String root = OkHttpManager.URL_ROOT;
        // Media info is registered for both folders of the loop file, because locking moves it
        // into the event folder before it is played again.
        for (String p : new String[] {CameraServer.LOOP + loop, CameraServer.EVENT + loop, CameraServer.EVENT + event}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + p), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        controller(0, 0, 1, "btn_pb_lock_unlock");
        assertTrue(app.waitFor(() -> new File(AppDriver.sd, CameraServer.EVENT + loop).exists(), 5000));
        // The camera must have received a request carrying 4101 and the loop file's name.
        assertTrue(f.sent().contains("cmd=4101 custom=1&cmd=4101&str=" + loop));
        controller(0, 1, 1, "btn_pb_lock_unlock");
        assertTrue(app.waitFor(() -> new File(AppDriver.sd, CameraServer.LOOP + loop).exists(), 5000));
        assertTrue(f.sent().contains("cmd=4102 custom=1&cmd=4102&str=" + loop));
        controller(0, 1, 1, "btn_pb_delete");
        assertTrue(app.waitFor(() -> !new File(AppDriver.sd, CameraServer.EVENT + event).exists(), 5000));
        assertTrue(f.sent().contains("cmd=4003 custom=1&cmd=4003&str=/" + CameraServer.EVENT + event));

        String[] paths = localVideos(60000, 60000, 60000);
        loc(FileManager.getLocalIconsPath(), LOCAL[0].replace(".MP4", ".JPG"), LOCAL[1].replace(".MP4", ".JPG"));
        controller(1, 0, 1, "btn_pb_delete");
        // Deleting a local video returns to the list with its count in the title dropping to 2.
        assertTrue(app.waitFor(() -> app.top() instanceof FileExActivity && f.title().endsWith("(2)"), 5000));
        assertFalse(new File(paths[0]).exists());
        assertFalse(new File(FileManager.getLocalIconsPath(), LOCAL[0].replace(".MP4", ".JPG")).exists());
        // Only the deleted video's JPG icon is removed. The next file's icon stays.
        assertTrue(new File(FileManager.getLocalIconsPath(), LOCAL[1].replace(".MP4", ".JPG")).exists());

        String got = loc(FileManager.getDownloadCircleVideosPath(), loop).getPath();
        // Downloaded loop videos keep .JPEG icons, unlike the .JPG icons of local videos. Deleting
        // the video must remove that icon too.
        File icon = loc(FileManager.getDownloadCircleIconsDir(), loop.replace(".MP4", ".JPEG"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(got), new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller(1, 2, 1, "btn_pb_delete");
        assertTrue(app.waitFor(() -> !new File(got).exists() && !icon.exists(), 5000));
    }

    /** Opens a list, plays its row, and confirms the controller's button. */
    private void controller(int mode, int uiID, int row, String button) throws Exception {
        // Finishes every open screen first, so each call starts from a fresh list.
        app.finishAll();
        f.open(mode, uiID);
        f.tap(f.holder(row).itemView);
        assertTrue(app.top() instanceof VideoActivity);
        assertTrue(app.waitFor(() -> !app.view("pb_loading").isShown(), 5000));
        f.tap(app.view(button));
        f.tap(popup(R.id.btn_yes));
        // Confirming must close the player and return to the list.
        assertTrue(app.waitFor(() -> app.top() instanceof FileExActivity, 5000));
        assertFalse(playerOnBus());
    }

    /** Whether a video player, closed or not, is still on the event bus. */
    private static boolean playerOnBus() throws ReflectiveOperationException {
        // typesBySubscriber is EventBus's private map whose keys are the registered subscribers.
        // Any VideoActivity key means a player never unregistered.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        return ((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet().stream().anyMatch(s -> s instanceof VideoActivity);
    }

    @Test
    public void imageViewerPagesCameraPhotosWithFirstAndLastToasts() throws Exception {
        clearCard();
        cam(CameraServer.PHOTO, "2025_0301_110000_006.JPG");
        cam(CameraServer.PHOTO, "2025_0301_100000_005.JPG");
        f.open(0, 2);
        f.tap(f.holder(1).itemView);
        assertTrue(app.top() instanceof ImageActivity);
        // ib_share stays hidden for camera photos. The local sharing test below uses it.
        assertFalse(app.view("ib_share").isShown());
        assertTrue(app.waitFor(() -> f.shownPhoto() != null, 5000));
        // The expected 64-pixel width is the size of the camera photo placed here.
        assertEquals(64, f.shownPhoto().getWidth());
        ViewPager pager = app.view("vp_image");
        pager.setCurrentItem(1);
        // Paging onto the last photo shows tip_last_file, and tv_name follows the page at once.
        assertEquals(str(R.string.tip_last_file), ShadowToast.getTextOfLatestToast());
        assertEquals("2025_0301_100000_005.JPG", f.text("tv_name"));
        assertTrue(app.waitFor(() -> pager.getCurrentItem() == 1 && f.shownPhoto() != null, 5000));
        pager.setCurrentItem(0);
        assertEquals(str(R.string.tip_first_file), ShadowToast.getTextOfLatestToast());
        assertEquals("2025_0301_110000_006.JPG", f.text("tv_name"));
    }

    @Test
    public void missingCameraPhotoShowsTheErrorMark() throws Exception {
        clearCard();
        File photo = cam(CameraServer.PHOTO, "2025_0301_110000_006.JPG");
        f.open(0, 2);
        // The photo is deleted after the list has loaded and before the tap, so the viewer's load
        // fails and shows iv_loading_err with no photo.
        assertTrue(photo.delete());
        f.tap(f.holder(1).itemView);
        assertTrue(app.waitFor(() -> app.view("iv_loading_err") != null && app.view("iv_loading_err").isShown(), 5000));
        assertNull(f.shownPhoto());
    }

    @Test
    public void sharingALocalPhotoTurnsWifiOffAndOpensTheShareSheet() throws Exception {
        String photo = loc(FileManager.getLocalPhotosPath(), "2025_0302_090000.JPG", "2025_0302_100000.JPG").getPath();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());
        f.open(1, 1);
        f.tap(f.holder(1).itemView);
        assertTrue(app.waitFor(() -> f.shownPhoto() != null, 5000));
        ViewPager pager = app.view("vp_image");
        pager.setCurrentItem(1);
        assertTrue(app.waitFor(() -> pager.getCurrentItem() == 1 && f.shownPhoto() != null, 5000));
        pager.setCurrentItem(0);
        assertEquals("2025_0302_100000.JPG", f.text("tv_name"));
        f.tap(app.view("ib_share"));
        // Declining must start no activity and leave Wi-Fi on.
        f.tap(popup(R.id.btn_no));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(wifi.isWifiEnabled());
        f.tap(app.view("ib_share"));
        // The 550 ms pause comes before the popup's yes button is clicked directly.
        app.idle(550);
        popup(R.id.btn_yes).performClick();
        // Accepting turns Wi-Fi off, then opens a chooser around an ACTION_SEND intent whose
        // stream is the photo's file URI.
        assertFalse(wifi.isWifiEnabled());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(photo)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private String[] localVideos(int... durations) throws IOException {
        // Each path gets media info with its own duration, by position: durations[i] applies to
        // LOCAL[i].
        loc(FileManager.getLocalVideosPath(), LOCAL);
        String[] paths = new String[LOCAL.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = new File(FileManager.getLocalVideosPath(), LOCAL[i]).getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(durations[i], 0));
        }
        return paths;
    }

    private boolean playing(String path) {
        // Only the newest created player counts. An earlier player still running does not satisfy
        // the check.
        ShadowMediaPlayer s = players.get(players.size() - 1);
        return s.isReallyPlaying() && DataSource.toDataSource(path).equals(s.getDataSource());
    }

    private String videoTitle() {
        // The title is the second child of the back button's parent.
        return ((TextView) ((ViewGroup) app.view("btn_pb_back").getParent()).getChildAt(1)).getText().toString();
    }
}
