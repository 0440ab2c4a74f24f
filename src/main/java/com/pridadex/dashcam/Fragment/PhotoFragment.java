/*
 * Presents a menu of file categories in two modes, device and local, switched by two radio
 * buttons, and opens FileExActivity for the chosen category. remotePhoto and localPhoto each clear
 * the shared mList, refill it with three or five rows, store the mode in the ListView's tag and
 * refresh the adapter. register binds the adapter and starts in device mode. On a row tap,
 * onListener reads the tag back to map the position to a uiID, then passes mode and uiID as Intent
 * extras.
 */
package com.pridadex.dashcam.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pridadex.dashcam.Activity.FileExActivity;
import com.pridadex.dashcam.Adapter.PhotoAdapter;
import com.pridadex.dashcam.Base.BaseFragment;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.UseUtils;
import com.pridadex.dashcam.View.UILoadingWindow;

import java.util.ArrayList;

public class PhotoFragment extends BaseFragment {
    //预览图设备模式
    public static final int PHOTO_DEVICE = 0x00;
    //预览图本地模式
    public static final int PHOTO_LOC = 0x01;

    //文件UI类型
    //本地模式下
    public static final int VIDEO_LOC = 0x00;               //本地视频
    /**
     * Local uiID codes run from 0 to 4 in the same order in which localPhoto adds its rows, so
     * each code equals its row position.
     */
    public static final int PHOTO_LOCAL = 0x01;              //本地图片
    public static final int VIDEO_CIRCLE_DOWNLOAD = 0x02;   //下载的循环视频
    public static final int VIDEO_MERGE_DOWNLOAD = 0x03;   //下载的合成视频
    public static final int PHOTO_DOWNLOAD = 0x04;            //下载的本地图片
    //设备模式下
    public static final int VIDEO_REMOTE = 0x00;                  //循环视频
    /**
     * Device codes reuse the values 0 to 2 of the local codes, so a uiID is ambiguous without the
     * mode extra; here each code matches its row position in remotePhoto.
     */
    public static final int VIDEO_MERGE = 0x01;                  //合并视频
    public static final int PHOTO_REMOTE = 0x02;               //远程图片

    //Item节点类型
    public class ItemNode {
        public int id_icon;             //图标
        public int id_bg;               //背景图
        public String name;             //名称
    }

    private View mPopView;
    private RadioButton mRBPhotoDevice;
    private RadioButton mRBPhotoLocal;
    private ListView mLvPhoto;
    private PhotoAdapter mAdapter;

    /**
     * A single list serves both modes; it is cleared and refilled on every mode switch.
     */
    private ArrayList<ItemNode> mList = new ArrayList<>();

    @Override
    protected void findView(View v) {
        mRBPhotoDevice = v.findViewById(R.id.btn_photo_device);
        mRBPhotoLocal = v.findViewById(R.id.btn_photo_local);
        mLvPhoto = v.findViewById(R.id.lv_photo);
        mPopView = v.findViewById(R.id.v_popwindow);
    }

    @Override
    protected void setListener() {
        mRBPhotoDevice.setOnClickListener(mListener);
        mRBPhotoLocal.setOnClickListener(mListener);
        mLvPhoto.setOnItemClickListener(mItemListener);
    }

    @Override
    protected void onListener(View v, String eventName, int pos, long id) {
        // Ignores every click and row tap while the UILoadingWindow singleton reports that it is
        // showing.
        if (UILoadingWindow.getInstance().isShow()) return;

        if (eventName == "onClick") {
            switch (v.getId()) {
                case R.id.btn_photo_device:
                    remotePhoto();
                    break;

                case R.id.btn_photo_local:
                    localPhoto();
                    break;
            }
        } else if (eventName == "onItemClick") {
            // Only row taps, not radio-button clicks, go through UseUtils.isFastClick; a tap it
            // flags is dropped.
            if (UseUtils.isFastClick()) {
                return;
            }
            // The tag holds the Integer stored by remotePhoto or localPhoto, unboxed here to pick
            // the mode; any other value matches no case and the tap does nothing.
            switch ((int) mLvPhoto.getTag()) {
                case PHOTO_DEVICE:
                    // Positions follow remotePhoto's row order: 0 is loop video, 1 is merged video
                    // and 2 is remote photo.
                    if (pos == 0) {
                        doEnterFileUI(PHOTO_DEVICE, VIDEO_REMOTE);            //循环视频
                    } else if (pos == 2) {
                        doEnterFileUI(PHOTO_DEVICE, PHOTO_REMOTE);            //图片
                    } else if (pos == 1) {
                        doEnterFileUI(PHOTO_DEVICE, VIDEO_MERGE);               //合并视频
                    }
                    break;
                case PHOTO_LOC:
                    // For example, tapping row 3 in local mode starts FileExActivity with mode 1
                    // and uiID 3.
                    if (pos == 0) {
                        doEnterFileUI(PHOTO_LOC, VIDEO_LOC);                  //本地视频
                    } else if (pos == 1) {
                        doEnterFileUI(PHOTO_LOC, PHOTO_LOCAL);                 //本地照片
                    } else if (pos == 2) {
                        doEnterFileUI(PHOTO_LOC, VIDEO_CIRCLE_DOWNLOAD);        //下载的循环视频
                    } else if (pos == 3) {
                        doEnterFileUI(PHOTO_LOC, VIDEO_MERGE_DOWNLOAD);         //下载的合并视频
                    } else if (pos == 4) {
                        doEnterFileUI(PHOTO_LOC, PHOTO_DOWNLOAD);                //下载的照片
                    }
                    break;
            }
        }
    }

    //进入对应文件界面
    private void doEnterFileUI(int mode, int uiID) {
        // getActivity must be non-null here, so the fragment has to be attached; the two extras
        // are stored under the keys mode and uiID.
        Intent i = new Intent(getActivity().getApplicationContext(), FileExActivity.class);
        i.putExtra("mode", mode);
        i.putExtra("uiID", uiID);
        startActivity(i);
    }

    @Override
    protected void register() {
        // The adapter must exist before remotePhoto runs, because that method calls
        // notifyDataSetChanged on it.
        mAdapter = new PhotoAdapter(getActivity(), mList);
        mLvPhoto.setAdapter(mAdapter);

        //默认为预览设备状态
        remotePhoto();
    }

    //加载预览设备中的数据,默认
    private void remotePhoto() {
        //清空列表
        mList.clear();
        //循环视频
        ItemNode item = new ItemNode();
        item.id_bg = R.mipmap.circle_video_r;
        item.id_icon = R.mipmap.xunhuan_icon;
        item.name = getString(R.string.circle_video);
        mList.add(item);

        //合并视频
        item = new ItemNode();
        item.id_bg = R.mipmap.merge_video_r;
        item.id_icon = R.mipmap.lingdang_icon;
        item.name = getString(R.string.merge_video);
        mList.add(item);

        //远程图片
        item = new ItemNode();
        item.id_bg = R.mipmap.photo_r;
        item.id_icon = R.mipmap.photo_icon;
        item.name = getString(R.string.remote_photo);
        mList.add(item);

        // The tag tells onListener which mapping from position to code applies until the next mode
        // switch.
        mLvPhoto.setTag(PHOTO_DEVICE);
        //刷新
        mAdapter.notifyDataSetChanged();
    }

    //加载本地中的数据
    private void localPhoto() {
        //清空列表
        mList.clear();
        //本地视频
        ItemNode item = new ItemNode();
        item.id_bg = R.mipmap.local_video_r;
        item.id_icon = R.mipmap.local_video_icon;
        item.name = getString(R.string.loc_video);
        mList.add(item);

        //本地图片
        item = new ItemNode();
        item.id_bg = R.mipmap.local_photo_r;
        item.id_icon = R.mipmap.local_photo_icon;
        item.name = getString(R.string.loc_photo);
        mList.add(item);

        //下载的循环视频
        item = new ItemNode();
        item.id_bg = R.mipmap.circle_video_r;
        item.id_icon = R.mipmap.dwonload_xunhuan_icon;
        item.name = getString(R.string.download_circle_video);
        mList.add(item);

        //下载合成视频
        item = new ItemNode();
        item.id_bg = R.mipmap.merge_video_r;
        item.id_icon = R.mipmap.download_lingdang_icon;
        item.name = getString(R.string.download_emerge_video);
        mList.add(item);

        //下载的本地图片
        item = new ItemNode();
        item.id_bg = R.mipmap.photo_r;
        item.id_icon = R.mipmap.download_photo_icon;
        item.name = getString(R.string.download_photo);
        mList.add(item);

        mLvPhoto.setTag(PHOTO_LOC);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void unregister() {

    }

    @Override
    protected int getFragmentXMLID() {
        return R.layout.fragment_photo;
    }
}
