/*
 * Shows a swipeable gallery of the photos held in TransValueUtils' file list, starting at the
 * intent's "index", and decodes each page's bitmap on its own background thread only when that
 * page is shown. Each ItemNode pairs a file record with a load status and the decoded bitmap.
 * register builds the nodes, and the page listener starts a BitmapThread for pages still PREPARE
 * or FAILED. Each thread posts MSG_UPDATE_PAGER so that mHandle refreshes the adapter on the main
 * thread. The "mode" extra decides whether threads download over HTTP or decode a local file, and
 * only local mode shows the share button, which switches Wi-Fi off before opening the share sheet.
 */
package com.pridadex.dashcam.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.pridadex.dashcam.Adapter.ImagePagerAdaper;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpFileInfo;
import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.Interface.IRedownload;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.WIFIManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.TransValueUtils;
import com.pridadex.dashcam.View.UIImageViewPager;
import com.pridadex.dashcam.View.UIYesNoTipWindow;
import com.mob.MobSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImageActivity extends BaseActivity implements IRedownload {
    private static final int MSG_UPDATE_PAGER = 0;
    private static final String URL = com.pridadex.dashcam.Manager.OkHttpManager.URL_ROOT;
    private Button mBClose;
    private ImageButton mIBClose;
    private ImageButton mIBShare;
    private View mPopView;
    private TextView mTVTitle;
    private UIImageViewPager mVPImages;
    private ImagePagerAdaper mAdapter = null;
    private ArrayList<ItemNode> mList = new ArrayList<>();
    private int mMode = 0;   //mode 0:使用URL下载  1:加载本地文件 strPhoto_local_adr
    /**
     * Path handed to the share sheet; both the load thread and the share branch write it.
     */
    private String strPhoto_local_adr = "";
    /**
     * One share object serves every share from this screen; unregister turns off its SSO.
     */
    private OnekeyShare oks = new OnekeyShare();

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_image;
    }

    @Override
    protected void findView() {
        mBClose = findViewById(R.id.ib_close);
        mIBShare = findViewById(R.id.ib_share);
        mTVTitle = findViewById(R.id.tv_name);
        mVPImages = findViewById(R.id.vp_image);
        mPopView = findViewById(R.id.v_popwindow);
    }

    @Override
    protected void setListener() {
        mBClose.setOnClickListener(mListener);
        mIBShare.setOnClickListener(mListener);
    }

    /**
     * Handles clicks routed through mListener. The popup's yes/no buttons arrive here too, because
     * the share branch passes mListener to the popup.
     */
    protected void onListener(View v, String event, int parm, long obj) {
        if (event == "onClick") {
            switch (v.getId()) {
                case R.id.ib_close: {
                    //退出时恢复WIFI
                    if (!WIFIManager.getInstance().isWifiEnable()) {
                        WIFIManager.getInstance().enableWIfi(true);
                    }
                    EventBusManager.getInstance().unregister(this);
                    finish();
                    break;
                }
                case R.id.ib_share: {
                    Log.i("myImage", ">>>>>>>>>>> ib_share<<<<<<<<<<<<<<<");
                    //弹出PopWindow对话框
                    UIYesNoTipWindow.getInstance().setMessage(getString(R.string.tf_share_photo),getString(R.string.tip_share_photo))
                            .setButtonListener(R.id.ib_share, mListener).showBottomPop(this, mPopView, true);
                    break;
                }
                //用户选择确认键，执行分享
                case R.id.btn_yes: {
                    UIYesNoTipWindow.getInstance().dismissBottomPop();
                    //关闭WIFI后再分享
                    if (WIFIManager.getInstance().isWifiEnable()) {
                        WIFIManager.getInstance().enableWIfi(false);
                    }
                    // Sharing happens only in local mode; in other modes "yes" just dismisses the
                    // popup and turns Wi-Fi off.
                    if (mMode == PhotoFragment.PHOTO_LOC) {
                        // the photo on screen, not the one loaded last
                        strPhoto_local_adr = mList.get(mVPImages.getCurrentItem()).info.path;
                        //通过ShareSDK执行分享操作
                        oks.setImagePath(strPhoto_local_adr);
                        // The share URL is set to the same local path as the image.
                        oks.setUrl(strPhoto_local_adr);
                        oks.show(this);
                        Log.i("myImage", ">>>>>>>>>>> PHOTO_LOCAL" + "<<<<<<<<<<<<<<<" + "strPhoto_local_adr = " +strPhoto_local_adr);

                    }
                    break;
                }
                /*用户选择取消键，关闭弹窗*/
                case R.id.btn_no: {
                    UIYesNoTipWindow.getInstance().dismissBottomPop();
                    break;
                }
            }
        }
    }

    @Override
    protected void register() {
        // The share SDK is initialised here, before the share button can be pressed.
        MobSDK.init(this);
        EventBusManager.getInstance().register(this);
        // A missing "index" extra opens the first photo.
        int pos = getIntent().getIntExtra("index", 0);
        mMode = getIntent().getIntExtra("mode", 0);
        ArrayList<HttpFileInfo> tmp = TransValueUtils.getInstance().getFilesList();

        // With no list the method returns before the adapter is set, so the pager stays empty and
        // the title and share button keep their layout state.
        if (tmp == null) return;
        for (HttpFileInfo info : tmp) {
            ItemNode item = new ItemNode();
            item.info = info;
            item.status = ItemNode.STATUS.PREPARE;
            item.bitmap = null;
            mList.add(item);
        }
        //初始化ViewPager管理器
        mAdapter = new ImagePagerAdaper(mList, this);
        mVPImages.setAdapter(mAdapter);
        mVPImages.setCurrentItem(pos);
        // The page change listener is added only after setCurrentItem(pos), so the first page's
        // load has to be started here by hand.
        ItemNode node = mList.get(pos);
        new BitmapThread(node).start();
        mTVTitle.setText(node.info.name);

        /*只有本地文件模式才显示分享按钮*/
        if (mMode == PhotoFragment.PHOTO_LOC) {
            mIBShare.setVisibility(View.VISIBLE);
        } else  {
            mIBShare.setVisibility(View.GONE);
        }
        Log.e("myImage", "name:" + tmp.get(pos).name + " mode:" + mMode + " cur:" + pos);

        mVPImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mVPImages.setCurrentItem(i);
                ItemNode node = mList.get(i);
                int num = mList.size();
                // LOADING and SUCCESS pages are skipped, so swiping back does not decode twice; a
                // FAILED page is retried each time it is selected again.
                if (node.status == ItemNode.STATUS.PREPARE || node.status == ItemNode.STATUS.FAILED) {
                    new BitmapThread(node).start();
                }
                mTVTitle.setText(node.info.name);
                Log.e("myImagenum", "size:" + num + "position:" + i);
                // With 5 photos, selecting index 0 shows the first-file tip and index 4 shows the
                // last-file tip; with 1 photo both checks hold at index 0.
                if (i == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_first_file), Toast.LENGTH_SHORT).show();
                }
                if (i == num -1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_last_file), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void unregister() {
        oks.disableSSOWhenAuthorize();
    }

    /**
     * 图片节点及其加载状态
     */
    public class ItemNode {
        HttpFileInfo info;
        public int status;
        public Bitmap bitmap;

        /**
         * PREPARE means no load has been tried yet; it is the state register gives every node.
         */
        public class STATUS {
            public static final int LOADING = 0;
            public static final int SUCCESS = 1;
            public static final int FAILED = 2;
            public static final int PREPARE = 3;
        }
    }

    /**
     * 加载图片的线程，完成后通知界面刷新
     */
    public class BitmapThread extends Thread {
        private ItemNode mItem;

        /**
         * LOADING is set on the calling thread before start(), so a second page selection arriving
         * at once sees LOADING and does not start another thread.
         */
        public BitmapThread(ItemNode item) {
            mItem = item;
            item.status = ItemNode.STATUS.LOADING;
        }

        public void run() {
            InputStream isStr;
            Bitmap bitmap = null;
            super.run();
            Log.e("myImage", "enter thread mode:" + mMode);

            // A node that already has a bitmap is not reloaded, but the refresh message is still
            // sent.
            if (mItem.bitmap == null) {
                if (mMode == PhotoFragment.PHOTO_DEVICE) {
                    HttpURLConnection conn = null;
                    try {
                        // Backslashes become forward slashes so the path parses as a URL, for
                        // example "a\b.jpg" becomes "a/b.jpg"; the rewritten path is stored back
                        // into the shared file record.
                        mItem.info.path = mItem.info.path.replace('\\', '/');
                        String imgURL = mItem.info.path;
                        URL aURL = new URL(imgURL);
                        Log.e("myImage", "download:" + imgURL);
                        conn = (HttpURLConnection) aURL.openConnection();
                        isStr = conn.getInputStream();
                        // decodeStream returns null when the bytes are not a decodable image, and
                        // that case is marked FAILED.
                        bitmap = BitmapFactory.decodeStream(isStr);
                        if (bitmap != null) {
                            mItem.bitmap = bitmap;
                            mItem.status = ItemNode.STATUS.SUCCESS;
                            Log.e("myImage", "download ok:" + imgURL);
                        } else {
                            mItem.status = ItemNode.STATUS.FAILED;
                            Log.e("myImage", ">> download err:" + imgURL);
                        }
                    } catch (MalformedURLException e) {
                        mItem.status = ItemNode.STATUS.FAILED;
                    } catch (IOException e) {
                        mItem.status = ItemNode.STATUS.FAILED;
                    } finally {
                        // The connection is closed on success, on decode failure and after
                        // exceptions alike.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } else if (mMode == PhotoFragment.PHOTO_LOC) {
                    // decodeFile returns null for a missing or undecodable file, and that case is
                    // marked FAILED.
                    bitmap = BitmapFactory.decodeFile(mItem.info.path);
                    if (bitmap != null) {
                        mItem.bitmap = bitmap;
                        mItem.status = ItemNode.STATUS.SUCCESS;
                        strPhoto_local_adr = mItem.info.path;  /*保存本地图片的路径*/
                        Log.e("myImage", "load ok:" + mItem.info.path);
                    } else {
                        mItem.status = ItemNode.STATUS.FAILED;
                        Log.e("myImage", ">> load err:" + mItem.info.path);
                    }
                }
            }
            // Sent whatever the outcome, so the adapter redraws the page in its new success or
            // failure state.
            mHandle.sendEmptyMessage(MSG_UPDATE_PAGER);
        }
    }

    /**
     * 图片加载完成后刷新界面
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PAGER) {
                // Makes the pager redraw its pages from the updated nodes in mList.
                mAdapter.notifyDataSetChanged();
                Log.e("myImage", ">>>>>>>>>>> update ui <<<<<<<<<<<<<<<");
            }
        }
    };

    @Override
    public void callBack(int pos) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!WIFIManager.getInstance().isWifiEnable()) {
            WIFIManager.getInstance().enableWIfi(true);
        }
        EventBusManager.getInstance().unregister(this);
        finish();
    }
}
