/*
 * Plays a list of media files handed over through TransValueUtils, starting at the index given by
 * the launching intent, on an IJK player view driven by a custom controller. register() reads the
 * intent extras and calls playWithIJKPlayer. That method works out the UI type and the file's
 * source style, starts playback and starts a 500 ms polling runnable that shows or hides the
 * loading spinner. The controller's prev/next buttons, and playback completion, move mIndex
 * through the shared list. The lock/unlock and delete buttons pause playback and open a yes/no
 * popup; confirming runs the chosen action on a background thread and then closes the screen.
 * Leaving through back, completion of the last file or a playback error posts
 * BUS_NOTIFY_MAKE_FILE_LIGHT with the current index, and a Wi-Fi disconnect event also closes the
 * screen.
 */
package com.pridadex.dashcam.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpDeleteFile;
import com.pridadex.dashcam.Bean.HttpFileInfo;
import com.pridadex.dashcam.Bean.HttpFileLocked;
import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.TransValueUtils;
import com.pridadex.dashcam.View.UIVideoViewEx;
import com.pridadex.dashcam.View.UIYesNoTipWindow;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.widget.media.AndroidMediaController;
import tv.danmaku.ijk.widget.media.IjkVideoView;
import tv.danmaku.ijk.widget.media.MediaController;

/**
 * Implements cb_click and registers itself through setClickCallback, so the controller's back,
 * delete and lock/unlock buttons arrive in onClick.
 */
public class VideoActivity extends BaseActivity implements MediaController.cb_click {
    /**
     * Read only in playWithIJKPlayer, where its length decides how much of each file path is cut
     * off to form the device path.
     */
    private static final String URL = OkHttpManager.URL_ROOT;
    private IjkVideoView mVideoView;
    private ProgressBar mPbLoading;
    private View mPopView;
    /**
     * Starts at 2, but register() always overwrites it from the "mode" extra, defaulting to 0.
     * Together with muiID it decides mUIType.
     */
    private int mMode = 2;        //0代表文件列表模式，1代表文件预览模式
    private boolean mIsPlayError = false;        //是否无法播放文件
    /**
     * Playback position saved by onPause and restored by onResume. Every file switch resets it to
     * 0, so a new file is never seeked to the old file's position.
     */
    private int mCurPos = 0;
    /**
     * Position seen by mRunnable on its previous poll; comparing it with the current position is
     * how a stall is detected.
     */
    private int mOldPosition = 0;
    private AndroidMediaController mController;        //使用IJK播放器时的视频控制器
    private ArrayList<HttpFileInfo> mList;        //播放控制器左右按键切换视频的文件列表
    private int mIndex = 0;        //当前播放文件在文件列表中的下标
    private int muiID = 0;        //播放控制器左右按键在当前显示ui列表查询ui显示的文件列表
    private ArrayList<FileExActivity.ItemNode> mDisplayList;        //ui显示的文件列表
    /**
     * Number of polls in a row in which the position has not moved; when it reaches 2 the spinner
     * decision is made and the count starts again.
     */
    private int mCount = 0;

    //Loading会话框
    private static final int MSG_BUFFER_INVISIBLE = 0;
    /**
     * Message codes handled by mHandle to hide or show the loading spinner.
     */
    private static final int MSG_BUFFER_VISIBLE = 1;

    private android.widget.MediaController mLocalController;        //使用安卓原生播放器时的视频控制器
    private UIVideoViewEx mVVVideo;
    public String mPlayFileName;        //当前视频文件名称
    public String mPlayFilePath;        //当前视频文件路径
    public String mPlayALLFilePath;        //当前视频文件完整路径
    private int mVideoStyle = 0;          //0代表视频来源为本地，1代表视频来源为下载
    /**
     * Tells the popup's yes button which action it confirms; onClick sets it just before the popup
     * is shown.
     */
    private int btn_id = 0;

    private static final int ID_BTN_PB_LOCK_UNLOCK = 0;
    private static final int ID_BTN_PB_DELETE = 1;

    /**
     * Set in playWithIJKPlayer: 9 for the PHOTO_LOC mode, 7 for merged device videos, 8 for remote
     * device videos, otherwise left at 0. It decides lock versus unlock and whether a stall shows
     * the spinner.
     */
    public int mUIType=0;
    /**
     * Sends the lock, unlock and delete commands to the device.
     */
    private OkHttpManager mOkHttpManager = new OkHttpManager();

    @Override
    protected void findView() {
        // Both player views are bound here; register() then hides the system view and shows the
        // IJK view.
        mVideoView = findViewById(R.id.video_view);
        mPbLoading = findViewById(R.id.pb_loading);
        mPopView = findViewById(R.id.v_popwindow);
        mVVVideo = findViewById(R.id.vv_video);
    }

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_video;
    }

    @Override
    protected void setListener() {
        // When the file that finishes is at or past the last index, the current index is reported
        // and the screen closes. Otherwise the next entry plays. Example: with 3 files, index 2
        // gives 2 <= 2, so the screen closes; index 1 moves on to play index 2.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer imp) {
                Toast.makeText(VideoActivity.this, getString(R.string.playback_complete), Toast.LENGTH_SHORT).show();
                if (mList.size() - 1 <= mIndex) {
                    //到达列表的最后一项,也就是播放完毕了
                    Log.e("mygreen", "====back send BUS_NOTIFY_MAKE_FILE_LIGHT=====");
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_MAKE_FILE_LIGHT, mIndex);
                    EventBusManager.getInstance().unregister(VideoActivity.this);
                    Toast.makeText(VideoActivity.this, getString(R.string.tip_last_file), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    mVideoView.stopPlayback();
                    mIndex++;
                    // Positions are reset so that onResume and mRunnable do not compare against
                    // the previous file's values.
                    mCurPos = 0;
                    mOldPosition = 0;
                    HttpFileInfo info = mList.get(mIndex);
                    mController.setTitleText(info.name);
                    mVideoView.setVideoPath(info.path);
                    mVideoView.setBackgroundColor(Color.rgb(0, 0, 0));
                    mVideoView.start();
                }
            }
        });
        // Any player error closes the screen, and the buffer level only picks which toast is
        // shown. mIsPlayError is set here so that onPause, onResume, unregister and mRunnable
        // leave the failed player alone from then on.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer imp, int what, int extra) {
                // Example: an error at 35% buffered shows the playback-complete toast; an error at
                // 10% shows the error toast.
                if (mVideoView.getBufferPercentage() >= 20) {
                    Toast.makeText(VideoActivity.this, getString(R.string.playback_complete), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideoActivity.this, getString(R.string.playback_err), Toast.LENGTH_SHORT).show();
                }
                EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_MAKE_FILE_LIGHT, mIndex);
                EventBusManager.getInstance().unregister(VideoActivity.this);
                finish();
                mIsPlayError = true;
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer imp) {
            }
        });
    }

    @Override
    protected void onListener(View v, String type, int action, long id) {
        // Handles clicks by view id: prev/next from the controller and the yes/no buttons of the
        // bottom popup.
        if (type == "onClick") {
            switch (v.getId()) {
                case R.id.prev:
                    // At index 0 only a tip is shown. Otherwise playback stops, the index moves
                    // back by one, positions are reset and the previous entry starts.
                    if (mIndex == 0) {
                        Toast.makeText(VideoActivity.this, getString(R.string.tip_first_file), Toast.LENGTH_SHORT).show();
                    } else {
                        mVideoView.stopPlayback();
                        mIndex--;
                        mCurPos = 0;
                        mOldPosition = 0;
                        HttpFileInfo info = mList.get(mIndex);
                        mController.setTitleText(info.name);
                        mVideoView.setVideoPath(info.path);
                        mVideoView.start();
                    }
                    break;
                case R.id.next:
                    int size = mList.size();
                    // Mirrors prev at the other end. Example: with 4 files, index 3 gives 3 <= 3,
                    // so only the last-file tip is shown.
                    if (size - 1 <= mIndex) {
                        //到达列表的最后一项,也就是播放完毕了
                        Toast.makeText(VideoActivity.this, getString(R.string.tip_last_file), Toast.LENGTH_SHORT).show();
                    } else {
                        mVideoView.stopPlayback();
                        mIndex++;
                        mCurPos = 0;
                        mOldPosition = 0;

                        Log.i("videoPlayer", "size:" + size + " index:" + mIndex);
                        HttpFileInfo info = mList.get(mIndex);
                        mController.setTitleText(info.name);
                        mVideoView.setVideoPath(info.path);
                        mVideoView.start();
                    }
                    break;
                case R.id.btn_yes:
                    // btn_id, set when the popup was opened, chooses which confirmed action runs.
                    switch (btn_id) {
                        case ID_BTN_PB_LOCK_UNLOCK:
                            UIYesNoTipWindow.getInstance().dismissBottomPop();
                            mVideoView.stopPlayback();
                            // Playback is stopped first. The command is then sent from a new
                            // thread after a one-second sleep, and the screen closes once it has
                            // been sent.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        HttpFileLocked fileLock = new HttpFileLocked();
                                        fileLock.filename = mPlayFileName;
                                        Log.e("mylog22","22视频播放文件名mPlayFileName="+mPlayFileName);
                                        // Type 8 sends the lock command and type 7 the unlock
                                        // command. For any other type nothing is sent, but the
                                        // screen still closes.
                                        if(mUIType==8){
                                            mOkHttpManager.sendCommand(OkHttpManager.CMD_FILE_LOCKED,fileLock,null);
                                            Log.e("loadtip","btn_pb_lock_lock");
                                        }else if(mUIType==7){
                                            mOkHttpManager.sendCommand(OkHttpManager.CMD_FILE_UNLOCKED,fileLock,null);
                                            Log.e("loadtip","btn_pb_lock_unlock");
                                        }
                                        mList = null;
                                        EventBusManager.getInstance().unregister(VideoActivity.this);
                                        finish();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            break;
                        case ID_BTN_PB_DELETE:
                            UIYesNoTipWindow.getInstance().dismissBottomPop();
                            mVideoView.stopPlayback();
                            Log.e("loadtip","btn_pb_delete");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        // Local files (style 0): the video and its generated icon
                                        // are deleted, mList is rebuilt from the folder that
                                        // matches muiID, a list refresh is posted and the screen
                                        // closes.
                                        if (mVideoStyle == 0) {
                                            FileManager.deleteFile(mPlayALLFilePath);
                                            String iconPath = FileManager.generateFileIcon(mPlayALLFilePath);
                                            Log.e("myicon", "icon:" + iconPath);
                                            FileManager.deleteFile(iconPath);

                                            mDisplayList = null;
                                            // Local photos is the default folder; the chain below
                                            // replaces it for the four listed ui ids.
                                            String search_path = FileManager.getLocalPhotosPath();
                                            if (muiID == PhotoFragment.VIDEO_LOC) {
                                                search_path = FileManager.getLocalVideosPath();
                                            } else if (muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD) {
                                                search_path = FileManager.getDownloadCircleVideosPath();
                                            } else if (muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
                                                search_path = FileManager.getDownloadMergeVideosPath();
                                            } else if (muiID == PhotoFragment.PHOTO_DOWNLOAD) {
                                                search_path = FileManager.getDownloadPhotosPath();
                                            }
                                            // The list is emptied and refilled in place from the
                                            // chosen folder, so it reflects the deletion.
                                            mList.clear();
                                            FileManager.getFilesInfomation(new File(search_path), mList);
                                            Log.d("myThread", "search path:" + search_path + " list：" + mList.size());

                                            EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_REPLY_REFRESHLIST);
                                            EventBusManager.getInstance().unregister(VideoActivity.this);
                                            finish();
                                        } else if (mVideoStyle == 1) {

                                            // Downloaded files (style 1): the file and its
                                            // download icon are deleted and a refresh is posted;
                                            // the list is dropped rather than rebuilt.
                                            FileManager.deleteFile(mPlayALLFilePath);
                                            String iconPath = FileManager.generateDownloadFileIcon(mPlayALLFilePath);
                                            Log.e("myicon", "icon:" + iconPath);
                                            FileManager.deleteFile(iconPath);

                                            mList = null;
                                            EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_REPLY_REFRESHLIST);
                                            EventBusManager.getInstance().unregister(VideoActivity.this);
                                            finish();
                                        } else if (mVideoStyle == 2) {
                                            // Device files (style 2): only a delete command
                                            // carrying the device-relative path is sent. No
                                            // refresh is posted from this branch.
                                            HttpDeleteFile del = new HttpDeleteFile();
                                            del.path = mPlayFilePath;
                                            mOkHttpManager.sendCommand(OkHttpManager.CMD_DELETE_FILE, del, null);    //删除行车记录仪本地的文件
                                            mList = null;
                                            EventBusManager.getInstance().unregister(VideoActivity.this);
                                            finish();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            break;
                    }
                    break;
                // Declining hands the controller back to the view and resumes the video paused in
                // onClick.
                case R.id.btn_no:
                    mVideoView.setMediaController(mController);
                    mVideoView.requestFocus();
                    mVideoView.start();
                    UIYesNoTipWindow.getInstance().dismissBottomPop();
                    break;
            }
        }
    }

    @Override
    protected void register() {
        // Registers for bus events before anything else, so a disconnect event can close the
        // screen even if no list is found.
        EventBusManager.getInstance().register(this);
        //获取启动该Activity的意图
        Intent intent = getIntent();
        // All three extras default to 0. mIndex must be a valid index into the list, because it is
        // used for get() right away.
        mIndex = intent.getIntExtra("index", 0);
        mMode = intent.getIntExtra("mode", 0);
        muiID = intent.getIntExtra("uiID", 0);
        mList = TransValueUtils.getInstance().getFilesList();
        // With no list, nothing is set up: no controller, no playback and no polling runnable.
        if (mList == null) {
            return;
        }

        HttpFileInfo info = mList.get(mIndex);
        mVVVideo.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        // The spinner starts visible; mRunnable hides it once playback moves, and onClick and
        // onBackPressed ignore input while it is shown.
        mPbLoading.setVisibility(View.VISIBLE);
        //播放器播放
        playWithIJKPlayer(info);
    }

    /**
     * 使用IJK播放器播放器播放视频
     */
    private void playWithIJKPlayer(HttpFileInfo info) {
        // A new controller is built each time this runs; passing this as the click callback routes
        // its buttons to onClick.
        mController = new AndroidMediaController(this, true);
        mController.setClickCallback(this);
        mController.setTitleText(info.name);
        mPlayFileName=info.name;
        // Cuts one character less than the root's length. Example: with a 20-character root and a
        // 40-character path, substring(19) keeps characters 19 to 39, so the result starts with
        // the root's last character.
        mPlayFilePath=info.path.substring(URL.length()-1);
        mPlayALLFilePath=info.path;

        // Mode PHOTO_LOC gives type 9. Device mode gives 7 for merged videos and 8 for remote
        // videos. Any other case keeps the earlier value, which is 0 at start.
        if(mMode==PhotoFragment.PHOTO_LOC){
            mUIType=9;
        }else if(mMode==PhotoFragment.PHOTO_DEVICE){
            if(muiID==PhotoFragment.VIDEO_MERGE){
                mUIType=7;
            }else if(muiID==PhotoFragment.VIDEO_REMOTE){
                mUIType=8;
            }

        }

        mController.setUIType(mUIType);
        Log.e("mylog22","photofragementStyle="+mUIType);

        // Checked in order, so a path containing "/Local" is style 0 even if it also contains a
        // download folder name.
        if (info.path.contains("/Local")) {
            mVideoStyle = 0;
        }else if(info.path.contains("/DownloadCircle")||info.path.contains("/DownloadMerge")){
            mVideoStyle = 1;
        }else {
            mVideoStyle = 2;
        }

        mController.setPrevNextListeners(mListener, mListener);
        mVideoView.setMediaController(mController);
        mVideoView.setVideoPath(info.path);
        mVideoView.requestFocus();
        mVideoView.start();
        Log.e("localmp4", " path:" + info.path);
        // Starts the stall check 500 ms after playback starts; the runnable then schedules itself
        // again.
        mHandle.postDelayed(mRunnable, 500);
    }

    /**
     * 使用系统自带视频控制器播放视频
     */
    private void playWithVideoView(HttpFileInfo info) {
        // Plays the file on the system VideoView with its own controller. Its prev/next bounds
        // match the IJK handlers, and it scales the picture to the full screen height.
        mLocalController = new android.widget.MediaController(this);
        mLocalController.setPrevNextListeners(new View.OnClickListener() {    //列表中下一个视频
            @Override
            public void onClick(View v) {
                // This first listener is the "next" one, because the system controller takes the
                // next listener before the prev listener.
                if (mList.size() - 1 <= mIndex) {
                    //到达列表的最后一项,也就是播放完毕了
                    Toast.makeText(VideoActivity.this, getString(R.string.tip_last_file), Toast.LENGTH_SHORT).show();
                } else {
                    mVVVideo.stopPlayback();
                    mIndex++;
                    mCurPos = 0;
                    mOldPosition = 0;
                    HttpFileInfo info = mList.get(mIndex);
                    mVVVideo.setVideoPath(info.path);
                    mVVVideo.start();
                }
            }
        }, new View.OnClickListener() {    //列表中上一个视频
            @Override
            public void onClick(View v) {
                if (mIndex == 0) {
                    Toast.makeText(VideoActivity.this, getString(R.string.tip_first_file), Toast.LENGTH_SHORT).show();
                } else {
                    mVVVideo.stopPlayback();
                    mIndex--;
                    mCurPos = 0;
                    mOldPosition = 0;
                    HttpFileInfo info = mList.get(mIndex);
                    mVVVideo.setVideoPath(info.path);
                    mVVVideo.start();
                }
            }
        });
        Uri uri = Uri.parse(info.path);
        mVVVideo.setVideoURI(uri);
        mVVVideo.requestFocus();
        mVVVideo.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                int width = mp.getVideoWidth();
                int height = mp.getVideoHeight();

                DisplayMetrics dm = getResources().getDisplayMetrics();
                if (dm != null) {
                    // The width is scaled so the picture fills the screen height and keeps its
                    // aspect ratio. Example: 1280x720 on a 1440-pixel-high screen gives 1440 *
                    // 1.777 = 2560. A zero height makes the float ratio infinite, or NaN if the
                    // width is also 0, and the int cast then gives Integer.MAX_VALUE or 0.
                    float vRate = (float) width / height;
                    // For a zero video width, the log prints the screen width in its place.
                    Log.d("myvideo", "width:" + (width == 0 ? dm.widthPixels : width) + " height:" + height + " screen width:" + dm.widthPixels + " screen height:" + dm.heightPixels);
                    int vWidth = (int) (dm.heightPixels * vRate);
                    mVVVideo.getHolder().setFixedSize(vWidth, dm.heightPixels);
                    mVVVideo.setMeasure(vWidth, dm.heightPixels);
                    mVVVideo.requestLayout();
                }
            }
        });
        mVVVideo.setMediaController(mLocalController);
        mVVVideo.setVisibility(View.VISIBLE);

        mVVVideo.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Unlike the IJK completion handler, reaching the last file here only shows a tip
                // and keeps the screen open.
                if (mList.size() - 1 <= mIndex) {
                    //到达列表的最后一项,也就是播放完毕了
                    Toast.makeText(VideoActivity.this, getString(R.string.tip_last_file), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideoActivity.this, getString(R.string.tip_switch_file), Toast.LENGTH_SHORT).show();
                    mVVVideo.stopPlayback();
                    mIndex++;
                    mCurPos = 0;
                    mOldPosition = 0;
                    HttpFileInfo info = mList.get(mIndex);
                    Uri uri = Uri.parse(info.path);
                    mVVVideo.setVideoURI(uri);
                    mVVVideo.start();
                }
            }
        });
        mVVVideo.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mVVVideo.start();
    }

    @Override
    protected void unregister() {
        // Mode 1 also stops the system view, and only if it is playing. The IJK view, which
        // plays in every mode, is stopped unless it already failed.
        if (mMode == PhotoFragment.PHOTO_LOC) {
            if (mVVVideo.isPlaying()) {
                mVVVideo.stopPlayback();
            }
        }
        if (!mIsPlayError) {
            mVideoView.stopPlayback();
        }
        // Removing the callbacks ends the polling loop, which would otherwise keep reposting
        // itself every 500 ms.
        mHandle.removeCallbacks(mRunnable);
    }

    @Override
    public void onClick(View v) {
        // Called by the controller. Clicks are ignored while the loading spinner is visible.
        if (mPbLoading.getVisibility() == View.VISIBLE) {
            //视频正在加载的时候禁止弹窗
            return;
        }
        switch (v.getId()) {
            case R.id.btn_pb_back:
                // Back drops the list and stops playback before reporting the index, so the list
                // screen can highlight the entry without reloading.
                mList = null;
                mVideoView.stopPlayback();
                Log.e("mygreen", "===========send BUS_NOTIFY_MAKE_FILE_LIGHT");
                //发消息改变列表中当前播放Item的背景颜色,但是不刷新列表
                EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_MAKE_FILE_LIGHT, mIndex);
                EventBusManager.getInstance().unregister(this);
                finish();
                break;
            case R.id.btn_pb_delete:
                // Playback is paused while the popup is open; choosing no restarts it in
                // onListener.
                mVideoView.pause();

                btn_id = ID_BTN_PB_DELETE;

                UIYesNoTipWindow.getInstance().setMessage(
                        getString(R.string.delete_video),
                        getString(R.string.tip_delete_video))
                        .setButtonListener(R.id.btn_pb_lock_unlock, mListener)
                        .showBottomPop(VideoActivity.this, mPopView, true);
                break;
            case R.id.btn_pb_lock_unlock:
                mVideoView.pause();
                btn_id = ID_BTN_PB_LOCK_UNLOCK;
                // Type 8 offers lock and type 7 offers unlock. For any other type no popup
                // appears, but the video stays paused and btn_id is still set.
                if(mUIType==8){
                    UIYesNoTipWindow.getInstance().setMessage(
                            getString(R.string.lock_video),
                            getString(R.string.tip_lock_video))
                            .setButtonListener(R.id.btn_pb_lock_unlock, mListener)
                            .showBottomPop(VideoActivity.this, mPopView, true);
                }else if(mUIType==7){
                    UIYesNoTipWindow.getInstance().setMessage(
                            getString(R.string.unlock_video),
                            getString(R.string.tip_unlock_video))
                            .setButtonListener(R.id.btn_pb_lock_unlock, mListener)
                            .showBottomPop(VideoActivity.this, mPopView, true);

                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After an error the player is left alone, so no position is saved.
        if (!mIsPlayError) {
            mCurPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a positive saved position is restored, and it is cleared once used; position 0
        // counts as nothing to restore.
        if (!mIsPlayError && mCurPos > 0) {
            mVideoView.seekTo(mCurPos);
            mCurPos = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the spinner is visible. Otherwise the default back handling runs
        // first, and then playback is stopped, the controller is hidden and the index is reported.
        if (mPbLoading.getVisibility() != View.VISIBLE) {
            //视频已经加载完毕
            super.onBackPressed();
            Log.e("mygreen", "====back send BUS_NOTIFY_MAKE_FILE_LIGHT=====");
            mList = null;
            mVideoView.stopPlayback();
            mVideoView.hideMediaController();
            //发消息改变列表中当前播放Item的背景颜色,但是不刷新列表
            EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_MAKE_FILE_LIGHT, mIndex);
            EventBusManager.getInstance().unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posting through this handler makes mRunnable's spinner changes happen on the thread whose
     * looper the handler was created with.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BUFFER_INVISIBLE:
                    mPbLoading.setVisibility(View.GONE);
                    break;
                case MSG_BUFFER_VISIBLE:
                    mPbLoading.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Stall check. A position that has not moved while playing, or that is still at 0, counts as
     * one stall. Two stalls in a row, about one second, show the spinner for types other than 0
     * and 9 and hide it for those two types; any movement resets the count and hides the spinner.
     * Example: at the start, positions 0 then 0 give counts 1 and 2, so a remote stream shows the
     * spinner on the second poll.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsPlayError)
                return;
            int curPosition = mVideoView.getCurrentPosition();
            // A paused video keeps a fixed non-zero position without playing, so it falls into the
            // else branch and the spinner is hidden.
            if (mOldPosition == curPosition && (mVideoView.isPlaying() || curPosition == 0)) {
                mCount++;
                if (mCount == 2) {
                    mCount = 0;
                    if(mUIType!=0&&mUIType!=9){
                        mHandle.sendEmptyMessage(MSG_BUFFER_VISIBLE);
                    }else{
                        mHandle.sendEmptyMessage(MSG_BUFFER_INVISIBLE);
                    }
                }
            } else {
                mCount = 0;
                mHandle.sendEmptyMessage(MSG_BUFFER_INVISIBLE);
            }
            mOldPosition = curPosition;
            mHandle.postDelayed(mRunnable, 500);
        }
    };

    /**
     * Only a Wi-Fi disconnect is handled: playback stops and the screen closes. Other events are
     * ignored.
     */
    public void onEventMainThread(EventBusManager.EventMsg event) {
        switch (event.what) {
            case EventBusManager.BUS_NOTIFY_DISCNN_WIFI:
                mVideoView.stopPlayback();
                EventBusManager.getInstance().unregister(this);
                finish();
                break;
        }
    }
}
