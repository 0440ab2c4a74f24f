/*
 * Shows a two-column grid of dashcam files and lets the user select, delete, download, lock or
 * unlock them. The files come either from the camera over HTTP (remote mode) or from a scan of a
 * local folder. register reads mode and uiID from the intent, then either sends the camera setup
 * and file-list commands or starts a folder scan, and shows a progress bar until the list arrives.
 * Every list arrives as event BUS_NET_FILELIST in onEventMainThread, which fills mFileList and
 * appends one page of ItemNodes (date headers and icons) to mDisplayList, the list FileExAdapter
 * draws. Batch delete, lock and unlock send one request per reply event, while downloads run on a
 * background thread and report back through mHandle.
 */
package com.pridadex.dashcam.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridadex.dashcam.Adapter.FileExAdapter;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpCodeSet;
import com.pridadex.dashcam.Bean.HttpDeleteFile;
import com.pridadex.dashcam.Bean.HttpDeleteFileReply;
import com.pridadex.dashcam.Bean.HttpFileInfo;
import com.pridadex.dashcam.Bean.HttpFileLocked;
import com.pridadex.dashcam.Bean.HttpFiles;
import com.pridadex.dashcam.Bean.HttpRecordSet;
import com.pridadex.dashcam.Bean.HttpSpeechRecognition;
import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.Interface.IFileClick;
import com.pridadex.dashcam.Interface.IPercentDownload;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.TransValueUtils;
import com.pridadex.dashcam.Utils.UseUtils;
import com.pridadex.dashcam.View.UILoadingWindow;
import com.pridadex.dashcam.View.UIYesNoTipWindow;
import com.scwang.smartrefresh.header.WaveSwipeHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The adapter gets this activity as its listener and reaches it through callback, onSelect and
 * notifyUpdateList. The download loop also hands this activity to FileManager.downloadFileFromUrl.
 */
public class FileExActivity extends BaseActivity implements IFileClick, IPercentDownload {
    private ImageButton mIBBack;
    private TextView mTvTitle;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRvIcon;
    private ImageButton mIBSelect;
    /**
     * The visibility of this action bar is the only record of select mode: isSelectedMode simply
     * checks whether it is VISIBLE.
     */
    private RelativeLayout mRlFileUser;
    private Button mBtnDeleteSelect;
    private Button mBtnDeleteAll;
    private Button mBtnDownload;
    private Button mBtnLock;
    /**
     * This view is the anchor passed to UIYesNoTipWindow.showBottomPop for every confirm dialog.
     */
    private View mPopView;
    /**
     * While this bar is visible, onListener and onBackPressed ignore input, so the screen is
     * locked until the first BUS_NET_FILELIST event hides it.
     */
    private ProgressBar mProgressBar;


    /**
     * REFRESH and LOADMORE are the values of mActive. Only remote mode reads mActive to decide
     * whether a file-list event appends fresh camera data or just pages the list already held.
     */
    private static final int REFRESH = 0;
    private static final int LOADMORE = 1;
    /**
     * This is the page size. With 30 files, loads show 12, 12 and then 6 files. A fourth load-more
     * in remote mode then shows tip_deadline.
     */
    private static final int MAX_ONE_MORE = 12;
    /**
     * These are mHandle message codes. They share values with REFRESH and LOADMORE but live in a
     * separate namespace.
     */
    private static final int MSG_UPDATE_LIST = 0;
    private static final int MSG_ENABLE_REFRESH = 1;
    private static final int MSG_DOWNLOAD_OK = 2;
    private static final int MSG_REFRESH_LIST = 3;
    /**
     * This is the index in mFileList of the first file of the next page. The paging loop advances
     * it one per file added, and refreshes and local deletes reset it to 0.
     */
    private int mStartPosition = 0;

    /**
     * The wake lock is acquired without a timeout in register and released in unregister.
     */
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mProgressDialog = null;

    private int mMode = 0;   //0: remote (camera), 1: local
    /**
     * This picks which list the screen shows: the folder to scan, the camera command, the name
     * filter in onEventMainThread, the title and which action buttons are hidden.
     */
    private int muiID = 0;
    /**
     * This is the date of the last header added to mDisplayList. It persists across pages, so a
     * page that continues the same date gets no second header.
     */
    private String mLastDate = "";
    /**
     * One grid cell. Date nodes span both columns and use only date, while icon nodes point back
     * into mFileList through index.
     */
    public class ItemNode{
        public int type;       //0-date, 1-icon
        public String date;
        public String time;
        public String size;
        public int index;      //index of mFileList
        public boolean isSelect;
        /**
         * This stays null until a BitmapThread (remote mode) or getBitmap (local mode) fills it.
         * It also stays null when decoding fails.
         */
        public Bitmap bmpIcon;
        public int percent; //-1:don't show; 0~100:show the value; 100: show OK
        public static final int TYPE_DATE = 0;
        public static final int TYPE_ICON = 1;
        public boolean isSelectMode; //Normal mode or Selectmode;
        /**
         * The download click sets this to 2 for selected nodes and 1 for the rest, and
         * MSG_ENABLE_REFRESH resets it to 0. A new icon node starts with the file's color value.
         */
        public int ivselectshow;
        /**
         * This is copied from HttpFileInfo.color. BUS_NOTIFY_MAKE_FILE_LIGHT sets it to 1 on
         * exactly one file and 0 on all others.
         */
        public int color;
    }

    private GridLayoutManager mGridManager;
    /**
     * This same list object is handed to FileExAdapter, so every change here shows once
     * notifyDataSetChanged runs.
     */
    private ArrayList<ItemNode> mDisplayList = new ArrayList<ItemNode>();
    /**
     * This holds every file of the current view, of which mDisplayList renders only the pages
     * loaded so far. The null-list branch of BUS_NET_FILELIST replaces it with a new object rather
     * than clearing it.
     */
    private ArrayList<HttpFileInfo> mFileList = new ArrayList<>();
    private FileExAdapter mAdapter;

    private int mActive = REFRESH;
    private OkHttpManager mOkHttpManager = new OkHttpManager();
    /**
     * This chooses where the remote delete chain gets its next file. When true, it takes the head
     * of mFileList; when false, it takes the next selected display node.
     */
    private boolean mbAllDelete = false;

    /**
     * The "(n/total)" progress text in the loading window comes from these counters. Each
     * "success" counter is bumped before its request is sent, so the first request already shows
     * (1/total). Lock and unlock share mSuccessLockFile.
     */
    private int mTotalDeletedFile = 0;
    private int mSuccessDeleteFile = 0;
    private int mTotalLockFile = 0;
    private int mTotalUnlockFile = 0;
    private int mSuccessLockFile = 0;
    /**
     * This is false while a download loop runs. onListener then rejects every action, and onSelect
     * gives newly selected nodes percent 0.
     */
    public boolean mIsExitDownload = true;

    /**
     * Fetches one thumbnail over HTTP into its node on its own thread, then asks mHandle to redraw
     * the grid.
     */
    public class BitmapThread extends Thread {
        private ItemNode mItemNode;
        private String mUrl;
        public BitmapThread(ItemNode node, String url) {
            mItemNode = node;
            mUrl = url;
        }
        @Override
        public void run() {
            super.run();
            // Nodes that already have a bitmap are skipped entirely, with no request and no redraw
            // message.
            if (mItemNode.bmpIcon == null) {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(mUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    // BitmapFactory.decodeStream returns null for data it cannot decode, which
                    // leaves the cell without an icon.
                    mItemNode.bmpIcon = BitmapFactory.decodeStream(is);
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.e("myicon", "err:"+e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The redraw is requested even after a failed fetch, since the catch block does
                // not return.
                mHandle.sendEmptyMessage(MSG_UPDATE_LIST);
            }
        }
    }

    /**
     * Created without a Looper, this Handler is bound to the thread that builds the activity.
     * Background threads post UI work here instead of touching views directly.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String strMessage;
            switch(msg.what) {
                // This is sent by BitmapThread and by notifyUpdateList so that the adapter is
                // refreshed off the worker threads.
                case MSG_UPDATE_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
                // This is sent once after the download loop ends. It clears the download markers,
                // unblocks actions and pull-to-refresh, and shows the completion toast.
                case MSG_ENABLE_REFRESH:
                    for(ItemNode node : mDisplayList){
                        node.ivselectshow = 0;
                    }
                    mIsExitDownload = true;
                    mRefreshLayout.setEnableRefresh(true);
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(FileExActivity.this, getString(R.string.download_ok), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DOWNLOAD_OK:
                    // msg.obj carries the name of the file that just finished downloading.
                    strMessage = msg.obj + getString(R.string.download_ok);
                    Toast.makeText(FileExActivity.this, strMessage, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_LIST:
                    // This is posted by the BUS_NET_REPLY_REFRESHLIST rescan thread so that
                    // refreshList runs on the handler's thread.
                    refreshList();
                    break;
            }
        }
    };

    @Override
    protected void findView() {
        mIBBack = findViewById(R.id.ib_back);
        mTvTitle = findViewById(R.id.tv_titls);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRvIcon = findViewById(R.id.rv_icon);
        mIBSelect = findViewById(R.id.ib_select);
        mRlFileUser = findViewById(R.id.module_user);
        mBtnDeleteSelect = findViewById(R.id.btn_delete_selected);
        mBtnDeleteAll = findViewById(R.id.btn_delete_all);
        mBtnDownload = findViewById(R.id.btn_download);
        mBtnLock = findViewById(R.id.btn_lock);
        mPopView = findViewById(R.id.v_popwindow);
        mProgressBar = findViewById(R.id.pb_loading);

    }

    @Override
    protected void setListener() {
        mIBBack.setOnClickListener(mListener);
        mIBSelect.setOnClickListener(mListener);
        mBtnDeleteSelect.setOnClickListener(mListener);
        mBtnDeleteAll.setOnClickListener(mListener);
        mBtnDownload.setOnClickListener(mListener);
        mBtnLock.setOnClickListener(mListener);

        // A pull-down rebuilds the grid from the first page.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshList();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {

                // In remote mode, switching to LOADMORE makes event BUS_NET_FILELIST append the next page from
                // the list already held, without asking the camera again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(mMode == PhotoFragment.PHOTO_DEVICE){
                            mActive = LOADMORE;
                        }
                        // In local mode this repost just renders the next page of the mFileList
                        // already scanned, because mActive stays REFRESH there.
                        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_FILELIST);
                        mRefreshLayout.finishLoadMore();
                    }
                }).start();

            }
        });
    }

    /**
     * Clearing mLastDate makes the first item of the next page start with a date header again.
     * Remote mode empties mFileList and sets REFRESH so that event BUS_NET_FILELIST refills it from the reply.
     * uiID 0 and 2 use command 3015, uiID 1 uses 4104.
     */
    private void refreshList(){
        // The grid is emptied at once on the calling thread, and the background thread below
        // starts the reload.
        mDisplayList.clear();
        mLastDate = "";
        mAdapter.notifyDataSetChanged();

        Log.e("unlockfile","refreshList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The paging cursor is reset before the list is re-requested, so the reply is
                // paged from index 0.
                mStartPosition = 0;
                // Local mode does not rescan the folder here; it only re-pages the mFileList it
                // already holds.
                if(mMode == PhotoFragment.PHOTO_LOC){
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_FILELIST);
                    mRefreshLayout.finishRefresh();
                }else if(mMode == PhotoFragment.PHOTO_DEVICE){
                    if((muiID == PhotoFragment.PHOTO_REMOTE) || (muiID == PhotoFragment.VIDEO_REMOTE)) {
                        mFileList.clear();
                        mActive = REFRESH;
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_FILE_LIST, null, null);
                    }else if(muiID == PhotoFragment.VIDEO_MERGE) {
                        Log.e("unlockfile","refreshList  VIDEO_MERGE");
                        mFileList.clear();
                        mActive = REFRESH;
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_EMERGE_FILELIST, null, null);
                    }
                }
            }
        }).start();
    }



    @Override
    protected void onListener(View v, String method , int position, long id) {
        // A running download blocks every button, including back and select, and only shows the
        // downloading toast.
        if(mIsExitDownload == false){
            Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
            return;
        }
        if (method == "onClick") {
            // The progress bar stays visible until the first event BUS_NET_FILELIST arrives. Clicks are ignored
            // until then.
            if(mProgressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            switch (v.getId()) {
                case R.id.ib_back:
                    EventBusManager.getInstance().unregister(this);
                    finish();
                    break;
                case R.id.ib_select:
                    // Leaving select mode hides the action bar but keeps each node's isSelect
                    // flag. Entering select mode clears every flag, so each selection starts
                    // empty.
                    if(isSelectedMode()) {     //click back, normal mode
                        for(ItemNode node : mDisplayList){
                            node.isSelectMode = false;
                        }

                        mRlFileUser.setVisibility(View.GONE);
                        mIBSelect.setImageResource(R.drawable.quanxuan_select);
                        setTitleWithNormal();
                    }else{                      //click select, select mode
                        for(ItemNode node : mDisplayList){
                            node.isSelectMode = true;
                            node.isSelect = false;
                        }

                        mRlFileUser.setVisibility(View.VISIBLE);
                        mIBSelect.setImageResource(R.drawable.quanxuan_p);
                        // Hides the actions that do not apply to the current view. Local lists
                        // cannot be downloaded or locked, event videos cannot be deleted, and
                        // remote photos cannot be locked.
                        if(mMode == PhotoFragment.PHOTO_LOC) {
                            mBtnDownload.setVisibility(View.GONE);
                            mBtnLock.setVisibility(View.GONE);
                        }else if(mMode == PhotoFragment.PHOTO_DEVICE) {
                            if (muiID == PhotoFragment.VIDEO_MERGE){
                                mBtnDeleteAll.setVisibility(View.GONE);
                                mBtnDeleteSelect.setVisibility(View.GONE);
                            }else if (muiID == PhotoFragment.VIDEO_REMOTE){
                                // On the loop-video list this button locks files. On the event
                                // list, btn_lock confirms an unlock instead.
                                mBtnLock.setText(R.string.lock);
                            }else if(muiID == PhotoFragment.PHOTO_REMOTE) {
                                mBtnLock.setVisibility(View.GONE);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // Deleting needs confirmation. The window reports btn_yes with this button's id,
                // and the deletion itself runs in the btn_yes case.
                case R.id.btn_delete_selected:
                    if(getSelectedCount() == 0){
                        Toast.makeText(this, getString(R.string.no_select), Toast.LENGTH_SHORT).show();
                    }else{
                        UIYesNoTipWindow.getInstance().setMessage(getString(R.string.tip), getString(R.string.tip_delete_select))
                                .setButtonListener(mBtnDeleteSelect.getId(), mListener).showBottomPop(FileExActivity.this, mPopView, true);
                    }

                    break;
                case R.id.btn_delete_all:
                    UIYesNoTipWindow.getInstance().setMessage(getString(R.string.tip), getString(R.string.tip_delete_all))
                            .setButtonListener(mBtnDeleteAll.getId(), mListener).showBottomPop(FileExActivity.this, mPopView, true);
                    break;
                case R.id.btn_download:
                    if(getSelectedCount() == 0){
                        Toast.makeText(this, getString(R.string.no_select), Toast.LENGTH_SHORT).show();
                    }else {
                        // Setting this flag first makes every other action in onListener bail out
                        // until MSG_ENABLE_REFRESH sets it back.
                        mIsExitDownload = false;
                        mRefreshLayout.setEnableRefresh(false);
                        // Selected nodes get percent 0 and marker 2, and all others get marker 1,
                        // so the adapter can tell queued cells from idle ones.
                        for (ItemNode node : mDisplayList) {
                            node.ivselectshow = 1;
                            if (node.isSelect) {
                                node.percent = 0;
                                node.ivselectshow = 2;
                            }else{
                                node.ivselectshow = 1;
                            }
                        }
                        // Copied here on the UI thread, so a load-more that adds nodes to the
                        // display list meanwhile does not disturb the loop below.
                        final ArrayList<ItemNode> nodes = new ArrayList<ItemNode>(mDisplayList);
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // This runs on a background thread over that copy of the display
                                // list. Nodes already at percent 100 are skipped, and a node
                                // selected during the download is picked up if the loop has not
                                // passed it yet.
                                for(ItemNode node : nodes) {
                                    if((node.isSelect) && (node.percent != 100)) {
                                        // node.index maps the cell back to its file in mFileList.
                                        HttpFileInfo info = mFileList.get(node.index);
                                        Log.e("xuan","node.index = "+node.index);
                                        boolean bOk = false;
                                        // Loop videos download their thumbnail first, with no
                                        // progress target (null), and then the video itself with
                                        // this activity as progress target.
                                        if(muiID == PhotoFragment.VIDEO_REMOTE){//前路视频
                                            boolean bokicon = FileManager.downloadFileFromUrl(
                                                    info.iconPath,
                                                    FileManager.getDownloadCircleIconsDir(),
                                                    null,node);
                                            Log.e("download", "[VIDEO_REMOTE icon] downloadFileFromUrl result:" + bokicon);
                                            bOk = FileManager.downloadFileFromUrl(
                                                    info.path,
                                                    FileManager.getDownloadCircleVideosPath(),
                                                    FileExActivity.this,node);

                                            Log.e("download", "[VIDEO_REMOTE file] downloadFileFromUrl result:" + bOk);
                                        }else if(muiID == PhotoFragment.VIDEO_MERGE) {//碰撞视频
                                            // Event videos follow the same two-step download but
                                            // go into the merge folders.
                                            boolean bokicon = FileManager.downloadFileFromUrl(
                                                    info.iconPath,
                                                    FileManager.getDownloadMergeIconsDir(),
                                                    null,node);
                                            Log.e("download", "[VIDEO_MERGE icon] downloadFileFromUrl result:" + bokicon);
                                            bOk = FileManager.downloadFileFromUrl(
                                                    info.path,
                                                    FileManager.getDownloadMergeVideosPath(),
                                                    FileExActivity.this,node);
                                            Log.e("download", "[VIDEO_MERGE file] downloadFileFromUrl result:" + bOk);
                                        }else if(muiID == PhotoFragment.PHOTO_REMOTE) {//照片
                                            // Photos have no separate thumbnail, so only the file
                                            // itself is fetched.
                                            bOk = FileManager.downloadFileFromUrl(
                                                    info.path,
                                                    FileManager.getDownloadPhotosPath(),
                                                    FileExActivity.this,node);
                                        }

                                        // The per-file toast goes through mHandle because this
                                        // loop runs off the UI thread. Failed files produce no
                                        // message.
                                        if(bOk) {
                                            Message msg = new Message();
                                            msg.what = MSG_DOWNLOAD_OK;
                                            msg.obj = info.name;
                                            mHandle.sendMessage(msg);
                                        }
                                    }
                                }
                                // This is sent even when every download failed, so the screen is
                                // always unblocked at the end.
                                mHandle.sendEmptyMessage(MSG_ENABLE_REFRESH);
                            }
                        }.start();
                    }
                    break;
                // Only the loop-video and event-video lists open a confirm window here. Any other
                // view with a selection does nothing.
                case R.id.btn_lock:
                    if(getSelectedCount() == 0){
                        Toast.makeText(this, getString(R.string.no_select), Toast.LENGTH_SHORT).show();
                    }else{
                        if(mMode == PhotoFragment.PHOTO_DEVICE) {
                            if(muiID == PhotoFragment.VIDEO_MERGE) {
                                UIYesNoTipWindow.getInstance().setMessage(getString(R.string.tip), getString(R.string.tip_unlock_select))
                                        .setButtonListener(mBtnLock.getId(), mListener).showBottomPop(FileExActivity.this, mPopView, true);
                            }else if (muiID == PhotoFragment.VIDEO_REMOTE){
                                UIYesNoTipWindow.getInstance().setMessage(getString(R.string.tip), getString(R.string.tip_lock_select))
                                        .setButtonListener(mBtnLock.getId(), mListener).showBottomPop(FileExActivity.this, mPopView, true);
                            }
                        }
                    }
                    break;
                case R.id.btn_yes:
                    UIYesNoTipWindow.getInstance().dismissBottomPop();
                    // The tag holds the id of the button that opened the confirm window. The inner
                    // case labels match the ids passed to setButtonListener.
                    int buttonId = (int)v.getTag();
                    switch(buttonId){
                        case R.id.btn_delete_selected:
                            // Local deletion removes the files synchronously on this thread, then
                            // rescans the folder on a background thread to rebuild mFileList.
                            if(mMode == PhotoFragment.PHOTO_LOC){

                                for(ItemNode node : mDisplayList){
                                    if(node.isSelect){
                                        HttpFileInfo fileInfo = mFileList.get(node.index);
                                        FileManager.deleteFile(fileInfo.path);
                                        // Local videos and downloaded videos each have a thumbnail
                                        // file beside them, found by a different FileManager
                                        // helper, and that thumbnail is deleted too. Photos have
                                        // none.
                                        if(muiID == PhotoFragment.VIDEO_LOC) {
                                            String icon = FileManager.generateFileIcon(fileInfo.path);
                                            Log.e("myicon", "info.path:"+fileInfo.path);
                                            Log.e("myicon", "icon:"+icon);
                                            FileManager.deleteFile(icon);
                                        }else if(muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD || muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
                                            String iconpath=FileManager.generateDownloadFileIcon(fileInfo.path);
                                            Log.e("myicon", "info.path:"+fileInfo.path);
                                            Log.e("myicon", "icon:"+iconpath);
                                            FileManager.deleteFile(iconpath);
                                        }

                                    }
                                }
                                // Clearing the grid and paging state before the rescan makes the
                                // following BUS_NET_FILELIST render from page one.
                                mDisplayList.clear();
                                mAdapter.notifyDataSetChanged();
                                mLastDate = "";
                                mStartPosition = 0;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // The folder defaults to local photos, and each other uiID
                                        // overrides it. This is the same chain register and
                                        // BUS_NET_REPLY_REFRESHLIST use.
                                        String folder = FileManager.getLocalPhotosPath();
                                        if (muiID == PhotoFragment.VIDEO_LOC) {
                                            folder = FileManager.getLocalVideosPath();
                                        } else if (muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD) {
                                            folder = FileManager.getDownloadCircleVideosPath();
                                        } else if (muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
                                            folder = FileManager.getDownloadMergeVideosPath();
                                        } else if (muiID == PhotoFragment.PHOTO_DOWNLOAD) {
                                            folder = FileManager.getDownloadPhotosPath();
                                        }

                                        mFileList.clear();
                                        File dir = new File(folder);
                                        FileManager.getFilesInfomation(dir, mFileList);

                                        Log.d("myThread", "search path:" + folder + " list：" + mFileList.size());
                                        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_FILELIST);
                                    }
                                }.start();

                            }else if(mMode == PhotoFragment.PHOTO_DEVICE) {
                                // getNextItemWithSelected clears isSelect on each node it returns,
                                // so the chain visits every selected loaded file once and in
                                // display order.
                                mTotalDeletedFile = getSelectedCount();
                                mSuccessDeleteFile = 0;
                                UILoadingWindow.getInstance().show(FileExActivity.this, getWindow().getDecorView(), getString(R.string.deleting_select));
                                mbAllDelete = false;
                                deleteSelectFile(true, getNextItemWithSelected());
                            }
                            break;
                        case R.id.btn_delete_all:
                            if(mMode == PhotoFragment.PHOTO_LOC){
                                // Deletes every file of the view, including pages not yet shown.
                                // The empty mFileList posted next takes the nofile branch and
                                // blanks the grid without a rescan.
                                for(HttpFileInfo fileInfo : mFileList) {
                                    FileManager.deleteFile(fileInfo.path);
                                    if(muiID == PhotoFragment.VIDEO_LOC) {
                                        FileManager.deleteFile(FileManager.generateFileIcon(fileInfo.path));
                                    }else if(muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD || muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
                                        String icon=FileManager.generateDownloadFileIcon(fileInfo.path);
                                        Log.e("myicon", "icon:"+icon);
                                        FileManager.deleteFile(icon);
                                    }
                                }
                                mDisplayList.clear();
                                mLastDate = "";
                                mStartPosition = 0;
                                mFileList.clear();
                                EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_FILELIST);
                            }else if(mMode == PhotoFragment.PHOTO_DEVICE) {
                                // Delete-all pops files off the head of mFileList as it goes. With
                                // 3 files it sends requests for the files at positions 0, 1 and 2
                                // in turn. The next reply then finds the list empty and ends the
                                // chain with delete_ok and refreshList. An empty list sends
                                // nothing and shows no_select.
                                mTotalDeletedFile = mFileList.size();
                                mSuccessDeleteFile = 0;
                                UILoadingWindow.getInstance().show(FileExActivity.this, getWindow().getDecorView(), getString(R.string.deleting_all));
                                mbAllDelete = true;
                                HttpFileInfo fileInfo = null;
                                if (mTotalDeletedFile != 0) {
                                    fileInfo = mFileList.get(0);
                                    mFileList.remove(fileInfo);
                                }
                                deleteSelectFile(true, fileInfo);
                            }
                            break;
                        case R.id.btn_lock:
                            if(mMode == PhotoFragment.PHOTO_DEVICE) {
                                if(muiID == PhotoFragment.VIDEO_MERGE) {
                                    // The unlock and lock paths each set their own total, but both
                                    // count progress in mSuccessLockFile.
                                    mTotalUnlockFile = getSelectedCount();
                                    mSuccessLockFile = 0;
                                    UILoadingWindow.getInstance().show(FileExActivity.this, getWindow().getDecorView(), getString(R.string.unlocking_select));
                                    Log.e("unlockfile","muiID == VIDEO_MERGE");
                                    unlockSelectFile(true, getNextItemWithSelected());
                                }else if (muiID == PhotoFragment.VIDEO_REMOTE){
                                    mTotalLockFile = getSelectedCount();
                                    mSuccessLockFile = 0;
                                    UILoadingWindow.getInstance().show(FileExActivity.this, getWindow().getDecorView(), getString(R.string.locking_select));
                                    Log.e("lockfile","muiID == VIDEO_REMOTE");
                                    lockSelectFile(true, getNextItemWithSelected());
                                }
                            }
                            break;
                    }
                    break;
                case R.id.btn_no:
                    UIYesNoTipWindow.getInstance().dismissBottomPop();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Sends one delete request at a time. The reply arrives as event BUS_NET_DELETE_FILE, which picks the next file
     * and calls back in with isInit false, until a null file ends the chain. A null file on the
     * first call (isInit true) means nothing was selected, so the list is not reloaded.
     */
    private void deleteSelectFile(boolean isInit, HttpFileInfo fileInfo) {
        if (fileInfo == null){
            UILoadingWindow.getInstance().dismiss();
            if(isInit) {
                Toast.makeText(FileExActivity.this, getString(R.string.no_select), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(FileExActivity.this, getString(R.string.delete_ok), Toast.LENGTH_SHORT).show();
                refreshList();
            }
        }else{
            HttpDeleteFile postHttpData = new HttpDeleteFile();
            // Dropping the root less one character drops the scheme and host but keeps the path
            // from its leading slash.
            postHttpData.path = fileInfo.path.substring(OkHttpManager.URL_ROOT.length()-1);
            mSuccessDeleteFile++;
            String message = getString(R.string.deleting_process) + "(" + mSuccessDeleteFile + "/" + mTotalDeletedFile + ")";
            UILoadingWindow.getInstance().setMessage(message);

            Log.e("deletefile", "path:"+postHttpData.path+" realPath:"+fileInfo.path);
            mOkHttpManager.sendCommand(OkHttpManager.CMD_DELETE_FILE, postHttpData, null);

        }
    }
    /**
     * Mirrors deleteSelectFile for locking. Each BUS_NET_REPLY_FILE_LOCKED reply with result 0
     * pulls the next selected file, and a null file ends the chain with lock_ok and refreshList. A
     * failed reply stops the chain without a refresh.
     */
    private void lockSelectFile(boolean isInit, HttpFileInfo fileInfo) {
        if (fileInfo == null){
            UILoadingWindow.getInstance().dismiss();
            if(isInit) {
                Toast.makeText(FileExActivity.this, getString(R.string.no_select), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(FileExActivity.this, getString(R.string.lock_ok), Toast.LENGTH_SHORT).show();
                refreshList();
            }
        }else{
            HttpFileLocked postHttpData = new HttpFileLocked();
            // This takes the 20 characters after the root and the 25-character loop folder. The
            // unlock request below takes the slice one character earlier.
            postHttpData.filename = fileInfo.path.substring(OkHttpManager.URL_ROOT.length() + 25, OkHttpManager.URL_ROOT.length() + 45);
            mSuccessLockFile++;
            String message = getString(R.string.locking_process) + "(" + mSuccessLockFile + "/" + mTotalLockFile + ")";
            UILoadingWindow.getInstance().setMessage(message);

            Log.e("lockfile", "path:"+postHttpData.filename+" realPath:"+fileInfo.path);
            mOkHttpManager.sendCommand(OkHttpManager.CMD_FILE_LOCKED, postHttpData, null);
        }
    }
    /**
     * This is the unlock counterpart, driven by BUS_NET_REPLY_FILE_UNLOCKED and sent as
     * CMD_FILE_UNLOCKED.
     */
    private void unlockSelectFile(boolean isInit, HttpFileInfo fileInfo) {
        if (fileInfo == null){
            UILoadingWindow.getInstance().dismiss();
            if(isInit) {
                Toast.makeText(FileExActivity.this, getString(R.string.no_select), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(FileExActivity.this, getString(R.string.unlock_ok), Toast.LENGTH_SHORT).show();
                refreshList();
            }
        }else{
            HttpFileLocked postHttpData = new HttpFileLocked();
            // This takes the 20 characters after the root and the 24-character event folder, one
            // position earlier than the lock request.
            postHttpData.filename = fileInfo.path.substring(OkHttpManager.URL_ROOT.length() + 24, OkHttpManager.URL_ROOT.length() + 44);
            Log.e("unlockfile", "fileInfo.path.length = "+fileInfo.path.length());
            mSuccessLockFile++;
            String message = getString(R.string.unlocking_process) + "(" + mSuccessLockFile + "/" + mTotalUnlockFile + ")";
            UILoadingWindow.getInstance().setMessage(message);

            Log.e("unlockfile", "path:"+postHttpData.filename+" realPath:"+fileInfo.path);
            mOkHttpManager.sendCommand(OkHttpManager.CMD_FILE_UNLOCKED, postHttpData, null);
        }
    }
    /**
     * Walks mDisplayList in order and returns the file of the first selected node, clearing that
     * node's flag. Repeated calls therefore consume the selection one file at a time, and null
     * means none is left. The title is not updated here.
     */
    private HttpFileInfo getNextItemWithSelected() {
        HttpFileInfo fileInfo = null;

        for(ItemNode node : mDisplayList){
            if ((node.isSelect) == false)
                continue;

            fileInfo = mFileList.get(node.index);
            node.isSelect = false;
            break;
        }

        return fileInfo;
    }

    private void setTitleWithNormal(){
        // Outside select mode the title is the view name plus the total, e.g. "...(5)" for 5
        // files. A mode and uiID pair not listed yields just "(5)".
        if(isSelectedMode()) {
            return;
        }

        String strTitle = "";
        if(mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_REMOTE) {
            strTitle = getString(R.string.circle_video);
        } else if(mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.PHOTO_REMOTE) {
            strTitle = getString(R.string.remote_photo);
        } else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.PHOTO_LOCAL) {
            strTitle = getString(R.string.loc_photo);
        } else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_LOC) {
            strTitle = getString(R.string.loc_video);
        }  else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD) {
            strTitle = getString(R.string.download_circle_video);
        }  else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
            strTitle = getString(R.string.download_emerge_video);
        }  else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.PHOTO_DOWNLOAD) {
            strTitle = getString(R.string.download_photo);
        } else if(mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_MERGE) {
            strTitle = getString(R.string.merge_video);
        }
        strTitle += "(" + mFileList.size() + ")";
        mTvTitle.setText(strTitle);
    }

    private void setTitleWithSelected() {
        // In select mode the title shows selected over total, e.g. "(2/5)". Callers run both title
        // methods in a row, and only the one matching the current mode changes the text.
        if(!isSelectedMode())
            return;

        String strTitle = "";
        if(mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_REMOTE) {
            strTitle += getString(R.string.circle_video);
        } else if(mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.PHOTO_REMOTE) {
            strTitle += getString(R.string.remote_photo);
        } else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.PHOTO_LOCAL) {
            strTitle += getString(R.string.loc_photo);
        } else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_LOC) {
            strTitle += getString(R.string.loc_video);
        } else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD) {
            strTitle += getString(R.string.download_circle_video);
        }  else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
            strTitle += getString(R.string.download_emerge_video);
        }  else if(mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.PHOTO_DOWNLOAD) {
            strTitle += getString(R.string.download_photo);
        }else if(mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_MERGE) {
            strTitle += getString(R.string.merge_video);
        }
        strTitle += "(";
        strTitle += getSelectedCount() + "/" + mFileList.size();
        strTitle += ")";
        mTvTitle.setText(strTitle);
    }

    @Override
    protected void register() {

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            // FULL_WAKE_LOCK keeps the screen and CPU on while this screen is open, for downloads
            // and long lists.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
            if (mWakeLock != null) {
                mWakeLock.acquire();//设置保持唤醒
            }
        }
        Log.e("myfile", "FileExActivity================:register");
        // Missing extras default to 0 for both mode and uiID.
        mMode = getIntent().getIntExtra("mode", 0);
        muiID = getIntent().getIntExtra("uiID", 0);
        // At this point mFileList is still empty, so the title shows a count of 0 until the list
        // arrives.
        setTitleWithNormal();

        mGridManager = new GridLayoutManager(FileExActivity.this, 2);
        // Date headers take both columns of the 2-wide grid, and icons take one, so each date
        // starts on a new row.
        mGridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                ItemNode node = mDisplayList.get(position);
                if(node.type == ItemNode.TYPE_DATE){
                    spanSize = 2;
                }else if(node.type == ItemNode.TYPE_ICON){
                    spanSize = 1;
                }else{
                    spanSize = 2;
                }

                return spanSize;
            }
        });
        mAdapter = new FileExAdapter(FileExActivity.this, mMode, muiID, mDisplayList, this);
        mRvIcon.setLayoutManager(mGridManager);
        mRvIcon.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHeader(new WaveSwipeHeader(this));
        mRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        EventBusManager.getInstance().register(this);

        // Remote mode first sends record set with parm 0. A successful reply to it triggers the
        // code set command in onEventMainThread.
        if(mMode == PhotoFragment.PHOTO_DEVICE) {
            //开启远程预览模式
            HttpRecordSet postHttpData = new HttpRecordSet();
            postHttpData.parm = 0;
            mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_SET, postHttpData, null);

            //发送语音识别
            HttpSpeechRecognition speechPostData = new HttpSpeechRecognition();
            speechPostData.parm = 0; //开启语音识别
            mOkHttpManager.sendCommand(OkHttpManager.CMD_SPEECH_RECOGNITION_SET, speechPostData, null);

            //获取远程文件列表
            Log.d("myThread", "PhotoFragment.PHOTO_REMOTE2 ");
            // Loop videos and remote photos use the same camera listing. onEventMainThread later
            // keeps only the entries matching this uiID.
            if(muiID == PhotoFragment.PHOTO_REMOTE || muiID == PhotoFragment.VIDEO_REMOTE){
                mOkHttpManager.sendCommand(OkHttpManager.CMD_FILE_LIST, null, null);
            }else {
                mOkHttpManager.sendCommand(OkHttpManager.CMD_EMERGE_FILELIST, null, null);
            }

        }else{
            //获取本地文件列表
            Log.d("myThread", "PhotoFragment.PHOTO_LOCAL ");

            // The folder scan fills mFileList off the UI thread, then posts BUS_NET_FILELIST so
            // that paging runs in onEventMainThread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String folder = FileManager.getLocalPhotosPath();
                    if(muiID == PhotoFragment.VIDEO_LOC) {
                        folder = FileManager.getLocalVideosPath();
                    }else if(muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD) {
                        folder = FileManager.getDownloadCircleVideosPath();
                    }else if(muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
                        folder = FileManager.getDownloadMergeVideosPath();
                    }else if(muiID == PhotoFragment.PHOTO_DOWNLOAD) {//照片
                        folder = FileManager.getDownloadPhotosPath();
                    }
                    File dir = new File(folder);
                    FileManager.getFilesInfomation(dir, mFileList);

                    Log.d("myThread", "search path:" + folder+" list："+mFileList.size());
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_FILELIST);
                }
            }.start();
        }
        // The bar is hidden, and back and select are enabled again, when event BUS_NET_FILELIST arrives.
        mProgressBar.setVisibility(View.VISIBLE);
        // Back and select stay disabled until the first BUS_NET_FILELIST event re-enables them.
        mIBBack.setEnabled(false);
        mIBSelect.setEnabled(false);
    }

    @Override
    protected void unregister() {
        Log.d("myThread", "PhotoFragment.PHOTO_REMOTE ");
        if(mMode == PhotoFragment.PHOTO_DEVICE) {
            //退出远程预览模式
            HttpRecordSet postHttpData = new HttpRecordSet();
            postHttpData.parm = 1;
            mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_SET, postHttpData, null);

            HttpCodeSet setCode = new HttpCodeSet();
            setCode.parm = 1;
            mOkHttpManager.sendCommand(OkHttpManager.CMD_CODE_SET, setCode, null);
            //退出语音识别功能
            HttpSpeechRecognition speechPostData = new HttpSpeechRecognition();
            speechPostData.parm = 1;//退出语音识别功能
            mOkHttpManager.sendCommand(OkHttpManager.CMD_SPEECH_RECOGNITION_SET, speechPostData, null);
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the list is loading. Otherwise the screen finishes and stops
        // receiving events.
        if(mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
        EventBusManager.getInstance().unregister(this);
    }

    /**
     * Remote mode returns null here, because remote icons come through BitmapThread. Local photos
     * decode the file itself, and local or downloaded videos decode their thumbnail file.
     * decodeFile returns null when the file is missing or unreadable.
     */
    private Bitmap getBitmap(String url){
        Bitmap bitmap = null;
        if(mMode == PhotoFragment.PHOTO_DEVICE) {
            Log.e("myicon", "url:"+url);
        }else if(mMode == PhotoFragment.PHOTO_LOC){
            if((muiID == PhotoFragment.PHOTO_LOCAL) ||
                    (muiID == PhotoFragment.PHOTO_DOWNLOAD)) {//照片
                bitmap = BitmapFactory.decodeFile(url);
            }else if(muiID == PhotoFragment.VIDEO_LOC) {//本地视频
                String icon = FileManager.generateFileIcon(url);
                bitmap = BitmapFactory.decodeFile(icon);
            }else if(muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD || muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
                String iconpath=FileManager.generateDownloadFileIcon(url);
                bitmap=BitmapFactory.decodeFile(iconpath);
            }
        }
        return bitmap;
    }



    public void onEventMainThread(EventBusManager.EventMsg msg) {
        switch (msg.what) {
            case EventBusManager.BUS_NET_FILELIST:
                Log.e("test", "--------------- BUS_NET_FILELIST--------------");
                mProgressBar.setVisibility(View.GONE);
                mIBBack.setEnabled(true);
                mIBSelect.setEnabled(true);
                Log.e("nofile", "------BUS_NET_FILELIST----------");
                // In remote mode only a REFRESH reply appends camera data. Photos keep names
                // containing ".JPG", loop videos keep paths with "1_NORMAL", and event videos keep
                // paths with "2_EVENT", both with ".MP4" or ".avi" names. The contains checks are
                // case-sensitive.
                if(mMode == PhotoFragment.PHOTO_DEVICE) {
                    if(mActive == REFRESH) {
                        mRefreshLayout.finishRefresh();
                        if ((msg.obj != null) && (((HttpFiles) msg.obj).mList != null)) {
                            for (HttpFileInfo fileInfo : ((HttpFiles) msg.obj).mList) {
                                if ((muiID == PhotoFragment.PHOTO_REMOTE) && (fileInfo.name.contains(".JPG"))) {
                                    mFileList.add(fileInfo);
                                } else if ((muiID == PhotoFragment.VIDEO_REMOTE) && (fileInfo.path.contains("1_NORMAL")) &&
                                        (fileInfo.name.contains(".MP4") || fileInfo.name.contains(".avi"))) {
                                    mFileList.add(fileInfo);
                                } else if ((muiID == PhotoFragment.VIDEO_MERGE) && (fileInfo.path.contains("2_EVENT")) &&
                                        (fileInfo.name.contains(".MP4") || fileInfo.name.contains(".avi"))) {
                                    mFileList.add(fileInfo);
                                }
                            }
                        }else{
                            // A reply without a list leaves mFileList empty, which leads into the
                            // nofile branch below.
                            mFileList = new ArrayList<>();
                        }
                    }
                }
                Log.e("test", "------size:" + mFileList.size());
                // An empty list shows the nofile toast, updates the title and empties the grid.
                // The progress bar is already hidden by this point.
                if(mFileList.size() == 0) {
                    Toast.makeText(FileExActivity.this, R.string.nofile, Toast.LENGTH_SHORT).show();
                    Log.e("nofile", "------mFileList.size() == 0----------");
                    setTitleWithSelected();
                    setTitleWithNormal();
                    mDisplayList.clear();
                    mAdapter.notifyDataSetChanged();
                    Log.e("test", "------2----------");
                    return;
                }
                // This end-of-list check only fires in remote mode, where LOADMORE is set. In
                // local mode, past the end the loop below simply adds nothing.
                if((mActive == LOADMORE) && (mStartPosition >= mFileList.size())){
                    Toast.makeText(FileExActivity.this, R.string.tip_deadline, Toast.LENGTH_SHORT).show();
                    return;
                }

                // one page of at most MAX_ONE_MORE files, counted from where the last page ended
                int start = mStartPosition;
                // Each file added advances mStartPosition too. Starting at 12 with 30 files, this
                // adds files 12 to 23 and leaves the cursor at 24.
                for(int i=start; (i<(start+MAX_ONE_MORE)) && (i < mFileList.size());i++, mStartPosition++) {
                    HttpFileInfo fileInfo = mFileList.get(i);
                    // The date is the first N characters of time, where N is the length of
                    // DATE_FORMAT. The time of day starts at N+1, skipping one separator. With N =
                    // 10, characters 0 to 9 give the date and 11 onward the time.
                    String date = fileInfo.time.substring(0, FileManager.DATE_FORMAT.length());
                    // A header is added only when the date differs from the previous file's date.
                    // Files must therefore arrive grouped by date to get one header per date.
                    if (date.equals(mLastDate) == false) {
                        ItemNode dateNode = new ItemNode();
                        mLastDate = date;
                        dateNode.type = ItemNode.TYPE_DATE;
                        dateNode.date = date;
                        mDisplayList.add(dateNode);
                    }

                    ItemNode iconNode = new ItemNode();
                    iconNode.date = mLastDate;
                    iconNode.time = fileInfo.time.substring(FileManager.DATE_FORMAT.length() + 1, fileInfo.time.length());
                    iconNode.type = ItemNode.TYPE_ICON;
                    // This index is how clicks, deletes and downloads find the file behind the
                    // cell.
                    iconNode.index = i;

                    iconNode.size = fileInfo.size;
                    iconNode.isSelect = false;
                    iconNode.percent = -1;
                    iconNode.color = fileInfo.color;
                    iconNode.ivselectshow = fileInfo.color;

                    // New cells follow the current mode, so a page loaded during selection shows
                    // checkboxes at once.
                    if(isSelectedMode()){
                        iconNode.isSelectMode = true;
                    }else{
                        iconNode.isSelectMode = false;
                    }
                    // Remote thumbnails load on one thread per cell. Local ones are decoded here
                    // on the event thread before the cell is added.
                    if(mMode == PhotoFragment.PHOTO_DEVICE) {
                        new BitmapThread(iconNode, fileInfo.iconPath).start();
                    }else{
                        iconNode.bmpIcon = getBitmap(fileInfo.path);
                    }

                    mDisplayList.add(iconNode);
                }

                mAdapter.notifyDataSetChanged();
                setTitleWithSelected();
                setTitleWithNormal();
                break;
            case EventBusManager.BUS_NET_DELETE_FILE:
                // A null reply means the request failed. The chain stops with an error toast and
                // the list is not reloaded.
                if (msg.obj == null) {
                    Log.e("deletefile", "delete failed");
                    UILoadingWindow.getInstance().dismiss();
                    Toast.makeText(FileExActivity.this, getString(R.string.deleting_err), Toast.LENGTH_SHORT).show();
                } else {
                    HttpDeleteFileReply replyHttpData = (HttpDeleteFileReply) msg.obj;
                    // The reply status is only logged, so the chain moves to the next file
                    // whatever the status is.
                    Log.e("deletefile", "delete reply:" + replyHttpData.status);

                    HttpFileInfo fileInfo = null;
                    if (mbAllDelete) {
                        if (mFileList.size() != 0) {
                            fileInfo = mFileList.get(0);
                            mFileList.remove(fileInfo);
                        }
                    } else {
                        fileInfo = getNextItemWithSelected();
                    }
                    deleteSelectFile(false, fileInfo);
                }
                break;
            case EventBusManager.BUS_NET_REPLY_FILE_LOCKED:
                HttpFileLocked replyFileLocked = (HttpFileLocked)msg.obj;
                // A missing reply or a non-zero result stops the lock chain with a failure toast.
                // Any remaining selected nodes keep their flags.
                if (msg.obj == null || replyFileLocked.result!=0) {
                    UILoadingWindow.getInstance().dismiss();
                    Toast.makeText(FileExActivity.this,"视频加锁失败!",Toast.LENGTH_SHORT).show();
                }else {
                    lockSelectFile(false,getNextItemWithSelected());
                }
                break;
            case EventBusManager.BUS_NET_REPLY_FILE_UNLOCKED:
                HttpFileLocked replyFileUnlocked = (HttpFileLocked)msg.obj;
                if (msg.obj == null || replyFileUnlocked.result!=0) {
                    UILoadingWindow.getInstance().dismiss();
                    Toast.makeText(FileExActivity.this,"视频解锁失败!",Toast.LENGTH_SHORT).show();
                }else {
                    unlockSelectFile(false,getNextItemWithSelected());
                }
                break;
            // Rescans the local folder, then posts event BUS_NET_FILELIST and asks the handler for a full
            // refreshList.
            case EventBusManager.BUS_NET_REPLY_REFRESHLIST:
                // The list is cleared here before the background scan refills it. The handler
                // message posted after the event then makes refreshList rebuild the grid from page
                // one.
                mFileList.clear();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String folder = FileManager.getLocalPhotosPath();
                        if(muiID == PhotoFragment.VIDEO_LOC) {
                            folder = FileManager.getLocalVideosPath();
                        }else if(muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD) {
                            folder = FileManager.getDownloadCircleVideosPath();
                        }else if(muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) {
                            folder = FileManager.getDownloadMergeVideosPath();
                        }else if(muiID == PhotoFragment.PHOTO_DOWNLOAD) {//照片
                            folder = FileManager.getDownloadPhotosPath();
                        }
                        File dir = new File(folder);
                        FileManager.getFilesInfomation(dir, mFileList);

                        Log.d("myThread", "search path:" + folder+" list："+mFileList.size());
                        Log.i("test", "--------------555---------");
                        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_FILELIST);
                        mHandle.sendEmptyMessage(MSG_REFRESH_LIST);
                    }
                }.start();
                break;

            case EventBusManager.BUS_NOTIFY_MAKE_FILE_LIGHT:
                // highlight the file whose index arrives in msg.obj
                Log.e("mygreen", "============:" + mDisplayList.size());
                // All colors are reset first, so exactly one file carries color 1.
                for (HttpFileInfo fileInfo : mFileList) {
                    fileInfo.color = 0;
                }
                // msg.obj is read as an Integer index into mFileList.
                mFileList.get((Integer) msg.obj).color = 1;
                int size = mFileList.size();
                for (ItemNode node : mDisplayList) {
                    // Date nodes are skipped by type, and icon indexes at or beyond the list size
                    // are skipped too.
                    if (node.index < size && node.type == ItemNode.TYPE_ICON) {
                        node.color = mFileList.get(node.index).color;
                        Log.e("mygreen", "=======color[" + node.index + "]:" + node.color);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;

            case EventBusManager.BUS_NET_REPLY_RECORD_SET:
                HttpRecordSet recordPostHttpData = (HttpRecordSet) msg.obj;
                // Only a successful reply to the parm 0 request sent by register triggers the code
                // set with parm 0. The parm 1 reply on exit sends nothing more.
                if(msg.obj != null && recordPostHttpData.result == 0 && recordPostHttpData.parm == 0){
                    //打开文件汇报，发送码率设置
                    HttpCodeSet  codeSet = new HttpCodeSet();
                    codeSet.parm = 0;
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_CODE_SET, codeSet, null);

                }
                Log.d("myThread", "PhotoFragment.PHOTO_REMOTE4444444444444444 ");
                break;
            case EventBusManager.BUS_NET_REPLY_CODE_SET:
                HttpCodeSet codeSetReply = (HttpCodeSet)msg.obj;
                // The code set result is only logged; nothing else reacts to it.
                if((msg.obj != null) && (codeSetReply.result == 0)) {
                    Log.i("CodeSet", " FileExActivity 设置编码成功");
                }else{
                    Log.i("CodeSet", " FileExActivity 设置编码失败");
                }
                break;

            case EventBusManager.BUS_NET_REPLY_SPEECH_RECOGNITION_SET:
                HttpSpeechRecognition speechPostReplyData = (HttpSpeechRecognition) msg.obj;
                // Failure of either the enable (parm 0) or the disable (parm 1) request shows the
                // same toast.
                if((msg.obj == null)||(speechPostReplyData.result != 0)) {
                    Toast.makeText(FileExActivity.this, "语音识别设置失败!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private boolean isSelectedMode(){
        return (mRlFileUser.getVisibility() == View.VISIBLE);
    }

    @Override
    public void callback(int position) {
        if(isSelectedMode())
            return;

        if (UseUtils.isFastClick()==true){
                return;
        }

        if ( mFileList.size()>position ){
            if((mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_REMOTE) || (mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_LOC) || (mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_MERGE) || (mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_MERGE_DOWNLOAD) || (mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_CIRCLE_DOWNLOAD)) {
                doEnterVideoPlay(mMode, muiID, position, mFileList);
            }else if((mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.PHOTO_REMOTE) || (mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.PHOTO_LOCAL) || (mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.PHOTO_DOWNLOAD)) {
                doEnterImagePlay(mMode, muiID, position, mFileList);
            }
        }
    }

    @Override
    public void onSelect(ItemNode item) {
        item.isSelect = !(item.isSelect);
        mAdapter.notifyDataSetChanged();
        setTitleWithSelected();
        if(item.isSelect && (mIsExitDownload == false)) {
            item.percent = 0;
        }else{
            item.percent = -1;
        }
    }

    /**
     * Only loaded pages are counted, so selection, delete-selected and download cover just the
     * files in mDisplayList.
     */
    public int getSelectedCount(){
        int count = 0;
        for(ItemNode node : mDisplayList){
            if(node.isSelect)
                count++;
        }
        return count;
    }

    /**
     * The whole file list goes to the player through the TransValueUtils singleton rather than the
     * intent, and the intent carries only mode, uiID and index.
     */
    private void doEnterVideoPlay(int mode, int uiID, int position, ArrayList list){
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("mode",        mode);
        intent.putExtra("uiID",        uiID);
        intent.putExtra("index",       position);
        Log.i("myclick","doEnterVideoPlay index:"+position);
        TransValueUtils.getInstance().setFilesList(list);
        startActivity(intent);
    }

    private void doEnterImagePlay(int mode, int uiID, int position, ArrayList list){
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("mode",        mode);
        intent.putExtra("uiID",        uiID);
        intent.putExtra("index",       position);
        TransValueUtils.getInstance().setFilesList(list);
        startActivity(intent);
    }


    @Override
    public void notifyUpdateList() {
        mHandle.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_file_ex;
    }
}
