/*
 * Runs the dash camera's device screen. It plays the live stream on a SurfaceView, switches the
 * layout between the no-Wi-Fi, live, ISP-panel and landscape modes, and sends commands to the
 * device through OkHttpManager. Device replies and app notifications arrive in onEventMainThread.
 * Worker threads, the player's bitrate callback and two timers post to MsgHandle, so view changes
 * are made in its handleMessage. A connection goes through these steps: the one-second timer asks
 * for the SSID, the SSID reply checks the network name and sends a heartbeat, and a good heartbeat
 * reposts BUS_NOTIFY_CONNED_WIFI, which sets the device clock and starts playback. Boolean flags
 * shared by the timers and handlers decide when each step may run. register starts the timers and
 * unregister cancels them.
 */
package com.pridadex.dashcam.Fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pridadex.dashcam.Activity.SettingActivity;
import com.pridadex.dashcam.Activity.UpdateActivity;
import com.pridadex.dashcam.Base.BaseFragment;
import com.pridadex.dashcam.Bean.HttpAppConnectOk;
import com.pridadex.dashcam.Bean.HttpAudioEnable;
import com.pridadex.dashcam.Bean.HttpCheckDeviceState;
import com.pridadex.dashcam.Bean.HttpCodeSet;
import com.pridadex.dashcam.Bean.HttpRecordSet;
import com.pridadex.dashcam.Bean.HttpRecordStatus;
import com.pridadex.dashcam.Bean.HttpRemoteRecordLock;
import com.pridadex.dashcam.Bean.HttpResult;
import com.pridadex.dashcam.Bean.HttpSDcardStatus;
import com.pridadex.dashcam.Bean.HttpSystemData;
import com.pridadex.dashcam.Bean.HttpSystemTime;
import com.pridadex.dashcam.Bean.HttpUrgentRecordStatus;
import com.pridadex.dashcam.Bean.HttpWifSSIDPWD;
import com.pridadex.dashcam.Interface.Ibitrate;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.Manager.PermissionManager;
import com.pridadex.dashcam.Manager.PlayerManager;
import com.pridadex.dashcam.Manager.WIFIManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.UseUtils;
import com.pridadex.dashcam.View.UILoadingWindow;
import com.pridadex.dashcam.View.UIYesNoTipWindow;
import com.pridadex.player.HxCxResolution;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 */
public class DeviceFragment extends BaseFragment implements SurfaceHolder.Callback, Ibitrate {
    /**
     * Slot indexes into mIBtnArr, which findView fills. MAX_IMAGE_BTN_COUNT only sizes the array.
     * Slots that are never assigned stay null, and setListener skips them.
     */
    private final static int IB_WIFI_ADD = 0;
    private final static int IB_EXIT_FULLSCREEN = 1;
    private final static int IB_ISP = 2;
    private final static int IB_LANDSCAPE = 3;
    private final static int IB_AUDIO_PORTRAIT = 4;
    private final static int IB_TURN_PORTRAIT = 5;
    private final static int IB_LOCAL_REC_LANDSCAPE = 6;
    private final static int IB_REMOTE_REC_LANDSCAPE = 7;
    private final static int IB_LOCAL_SNAP_LANDSCAPE = 8;
    private final static int IB_REMOTE_SNAP_LANDSCAPE = 9;
    private final static int IB_AUDIO_LANDSCAPE = 10;
    private final static int IB_TURN_LANDSCAPE = 11;
    private final static int IB_ISP_LANDSCAPE = 12;
    private final static int IB_SETTING = 13;
    private final static int MAX_IMAGE_BTN_COUNT = 20;
    private final static int MAX_BTN_COUNT = 20;
    /**
     * Indexes into mTvArr. Each seek bar case in onListener writes to the label at the matching
     * index, so a portrait and a landscape index must not be swapped when adding controls.
     */
    private final static int TV_WIFI_SSID = 0;
    private final static int TV_SPEED = 1;
    private final static int TV_BITRATE = 2;
    private final static int TV_LIGHT_POS = 3;
    private final static int TV_CHROMA_POS = 4;
    private final static int TV_SATURATION_POS = 5;
    private final static int TV_CONTRAST_POS = 6;
    private final static int TV_LIGHT_POS_LANDSCAPE = 7;
    private final static int TV_SATURATION_POS_LANDSCAPE = 9;
    private final static int TV_CHROMA_POS_LANDSCAPE = 8;
    private final static int TV_CONTRAST_POS_LANDSCAPE = 10;
    private final static int TV_SDCARD_STATUS = 11;
    private final static int MAX_TEXTVIEW_COUNT = 15;

    /**
     * Indexes into mIVArr. The record-status image's Integer tag is the blink state: 0 and 1
     * alternate while recording, and 2 means not recording.
     */
    private final static int IV_REC_STATUS = 0;
    private final static int IV_CLEAR = 1;
    private final static int IV_SOUND = 2;
    private final static int MAX_IMAGEVIEW_COUNT = 5;

    /**
     * Indexes into mBtnArr, the text buttons that findView fills. The settings control is held in
     * mIBtnArr under IB_SETTING.
     */
    private final static int BTN_WIFI_ADD = 0;
    private final static int BTN_LOCAL_SNAP_PORTRAIT = 2;
    private final static int BTN_LOCAL_REC_PORTRAIT = 3;
    private final static int BTN_REMOTE_REC_PORTRAIT = 4;
    private final static int BTN_REMOTE_SNAP_PORTRAIT = 5;
    private final static int BTN_AUDIO_PORTRAIT = 6;
    private final static int BTN_SETTING = 1;

    /**
     * Indexes into mSBArr. In setListener every non-null seek bar gets mSeekbarListener, and
     * onListener receives its changes under tag EVENT_SEEKBAR_CHANGE.
     */
    private final static int SB_LIGHT_PORTRAIT = 0;
    private final static int SB_CHROMA_PORTRAIT = 1;
    private final static int SB_CONTRAST_PORTRAIT = 2;
    private final static int SB_SATURATION_PORTRAIT = 3;
    private final static int SB_LIGHT_LANDSCAPE = 4;
    private final static int SB_CHROMA_LANDSCAPE = 5;
    private final static int SB_CONTRAST_LANDSCAPE = 6;
    private final static int SB_SATURATION_LANDSCAPE = 7;

    private final static int MAX_SEEKBAR_COUNT = 10;

    /**
     * Indexes into mRlArr. The visibility of these layouts doubles as state: a hidden add-device
     * module is read as connected, and a visible record/snap module is read as live portrait.
     */
    private final static int RL_DISCNN = 0;
    private final static int RL_REC_STATUS = 1;
    private final static int RL_MODULE_USER_PORTRAIT = 2;
    private final static int RL_MODULE_ADD_WIFI = 3;
    private final static int RL_MODULE_RECORD_SNAP = 4;
    private final static int RL_TITLE = 5;
    private final static int RL_MODULE_USER_LANDSCAPE = 6;
    private final static int RL_WIFI_SD = 7;
    private final static int RL_VIDEO = 8;
    private final static int MAX_RELATIVELAYOUT_COUNT = 10;

    private final static int LL_MODULE_ISP_CONTROL = 0;
    private final static int LL_MODULE_ISP_CONTROL_LANDSCAPE = 1;
    private final static int MAX_LINEARLAYOUT_COUNT = 5;

    /**
     * Mode codes accepted by doUpdateUIMode, each mapped to one to...UI method.
     */
    private final static int UI_MODE_NOWIFI = 0;
    private final static int UI_MODE_LIVE = 1;
    private final static int UI_MODE_ISP_PORTRAIT = 2;
    private final static int UI_MODE_LANDSCAPE = 3;
    private final static int UI_MODE_ISP_LANDSCAPE = 4;
    /**
     * Portrait height of the video area. toLiveUI applies it, and case BUS_RESIZE_SV_PORTRAIT recomputes it from the
     * stream's aspect ratio.
     */
    private int mSvHeightPortrait = 300;

    private final static int ADD_DEVICE = 0;//连接网络
    private final static int NO_ADD_DEVICE = 1;//连接网络
    /**
     * Starts as NO_ADD_DEVICE, so timeout toasts are shown until the user opens the Wi-Fi picker
     * from the add-device buttons.
     */
    private int mDeviceCnntip = NO_ADD_DEVICE;//连接网络

    /**
     * Anchor view for the yes/no bottom popup shown in case BUS_FIND_CONNED_WIFI.
     */
    private View mPopView;

    /**
     * What codes handled by MsgHandle. Senders on other threads use these so the view work runs in
     * handleMessage.
     */
    private final static int MSG_UPDATE_BITRATE = 0;
    private final static int MSG_UPDATE_SPEED = 1;
    private final static int MSG_REMOTE_RECORD = 2;
    private final static int MSG_START_STREAM = 3;
    private final static int MSG_UPDATE_RECORD_ICON = 4;
    private final static int MSG_LOCAL_SNAP_RESULT = 5;
    private final static int MSG_URGENT_RECORD = 6;

    /**
     * Wi-Fi names containing any of these are treated as the device's network in case BUS_NET_REPLY_GET_SSID_PWD and
     * saveWifiInformation.
     */
    public final static String WIFI_HEAD = "CAR-DVR-";
    public final static String WIFI_HEAD1 = "SK-DVR-";
    public final static String WIFI_HEAD2 = "SK-D001-";

    /**
     * View arrays indexed by the constants above. Sizes are upper bounds, and unused slots stay
     * null.
     */
    private ImageButton[] mIBtnArr = new ImageButton[MAX_IMAGE_BTN_COUNT];
    private TextView[] mTvArr = new TextView[MAX_TEXTVIEW_COUNT];
    private Button[] mBtnArr = new Button[MAX_BTN_COUNT];
    private ImageView[] mIVArr = new ImageView[MAX_IMAGEVIEW_COUNT];
    private SeekBar[] mSBArr = new SeekBar[MAX_SEEKBAR_COUNT];
    private RelativeLayout[] mRlArr = new RelativeLayout[MAX_RELATIVELAYOUT_COUNT];
    private LinearLayout[] mLlArr = new LinearLayout[MAX_LINEARLAYOUT_COUNT];
    private SurfaceView mSvVideo;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Owns the stream, local snapshots and local recording. register and unregister attach and
     * detach it.
     */
    private PlayerManager mPlayerManager = new PlayerManager();
    /**
     * Null until the first BUS_RESIZE_SV_PORTRAIT. Until then toLandScapeUI assumes a 720 by 480
     * frame.
     */
    private HxCxResolution mObjResolution = null;
    private Timer mStatusTimer = null;
    /**
     * Created in register when the PowerManager service is available. It is acquired in
     * surfaceCreated and released in surfaceDestroyed, so the screen stays on only while the
     * surface exists.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * True while the video surface exists. surfaceCreated sets it and surfaceDestroyed clears it.
     */
    private boolean mIsActive = true;

    /**
     * Both timers start running in register. unregister cancels and nulls them, and
     * mRecordOpenTask also cancels its own timer once it has fired.
     */
    private Timer mRecordIconTimer = new Timer();
    private Timer mRecordOpenTimer = new Timer();
    /**
     * Set to WIFI_CNN_UPDATING when connect setup starts. It goes back to WIFI_CNN_NOUPDATE in
     * MSG_START_STREAM, on a heartbeat failure and on a disconnect.
     */
    private int mWifiCnnWithUpdate = 0;

    /**
     * Values for mWifiCnnWithUpdate. UPDATING blocks repeated connect setup in case BUS_NOTIFY_CONNED_WIFI.
     */
    private final static int WIFI_CNN_NOUPDATE = 0;
    private final static int WIFI_CNN_UPDATING = 1;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment.
     */
    private MsgHandle mHandle = new MsgHandle();
    private OkHttpManager mOkHttpManager = new OkHttpManager();
    /**
     * register sets its result to 1. MSG_REMOTE_RECORD reads its parm to choose between the
     * pressed and plain urgent-record icons.
     */
    private HttpResult mobjRecordResult = new HttpResult();
    private Button mbtnupdate;
    /**
     * Mirrors the device's audio-enable state. The audio button toggles it, and reply
     * BUS_NET_REPLY_AUDIO_STATUS overwrites it.
     */
    private boolean bRecordEnable = false;
    /**
     * While true, each tick of mRecordIconTask asks the device for its urgent-record status.
     */
    private boolean bUrgentRecord = false;

    /**
     * Gate the preview entry. bFindWifiState is set when the device SSID matches, bFindHeartState
     * when a heartbeat succeeds, and bEnterRecord stays true until the preview has been entered
     * for this connection.
     */
    private boolean bFindWifiState = false;
    private boolean bFindHeartState = false;
    private boolean bEnterRecord = true;
    private int mConnectCount = 0;
    /**
     * Counts connect errors and receive timeouts while bHeartCnnOk and bHeartSet are both true.
     * Counts 1 to 3 may each show a toast. On the fourth, the count resets to 0 and bHeartCnnOk
     * clears, which stops counting until a good heartbeat sets bHeartCnnOk again.
     */
    private int mHeartCount = 0;

    private boolean bWifiDisconnet = true;
    /**
     * Set in register. mRecordOpenTask needs it true and clears it, so the encoding and
     * record-enable commands are sent once per registration. Case BUS_FIND_CONNED_WIFI also clears
     * it, which keeps that task from sending them.
     */
    private boolean bAppEnter = true;
    private boolean bHeartCnnOk = true;
    /**
     * Holds the last parking-photo path whose download was started. The value "no" means none, so
     * each new Fpath_File reported by a heartbeat is downloaded once.
     */
    private String  strStopPhoto = "no";
    /**
     * Refreshed on every timer tick from the "heartbeatstate" preference. When false, no SSID
     * requests are sent and timeouts are not counted.
     */
    private boolean bHeartSet = true;

    private ProgressDialog mProgressDialog = null;

    public DeviceFragment() {
    }


    @Override
    protected void findView(View v) {
        // Each view goes into its slot by index constant. This has to run before setListener and
        // register, which use these slots without checking for null except in the arrays' loops.
        mIBtnArr[IB_WIFI_ADD] = v.findViewById(R.id.ib_wifi_add);
        mIBtnArr[IB_EXIT_FULLSCREEN] = v.findViewById(R.id.ib_exit_fullscreen);
        mIBtnArr[IB_ISP] = v.findViewById(R.id.ib_isp);
        mIBtnArr[IB_LANDSCAPE] = v.findViewById(R.id.ib_landscape);
        mIBtnArr[IB_AUDIO_PORTRAIT] = v.findViewById(R.id.ib_audio);
        mIBtnArr[IB_TURN_PORTRAIT] = v.findViewById(R.id.ib_turn);
        mIBtnArr[IB_LOCAL_REC_LANDSCAPE] = v.findViewById(R.id.ib_local_rec_landscape);
        mIBtnArr[IB_REMOTE_REC_LANDSCAPE] = v.findViewById(R.id.ib_remote_rec_landscape);
        mIBtnArr[IB_LOCAL_SNAP_LANDSCAPE] = v.findViewById(R.id.ib_local_snap_landscape);
        mIBtnArr[IB_REMOTE_SNAP_LANDSCAPE] = v.findViewById(R.id.ib_remote_snap_landscape);
        mIBtnArr[IB_AUDIO_LANDSCAPE] = v.findViewById(R.id.ib_audio_landscape);
        mIBtnArr[IB_TURN_LANDSCAPE] = v.findViewById(R.id.ib_turn_landscape);
        mIBtnArr[IB_ISP_LANDSCAPE] = v.findViewById(R.id.ib_isp_landscape);
        mIBtnArr[IB_SETTING] = v.findViewById(R.id.btn_setting);
        mTvArr[TV_WIFI_SSID] = v.findViewById(R.id.tv_wifi);
        mTvArr[TV_SPEED] = v.findViewById(R.id.tv_speed);
        mTvArr[TV_BITRATE] = v.findViewById(R.id.tv_bitrate);
        mTvArr[TV_LIGHT_POS] = v.findViewById(R.id.tv_light_pos);
        mTvArr[TV_CHROMA_POS] = v.findViewById(R.id.tv_chroma_pos);
        mTvArr[TV_SATURATION_POS] = v.findViewById(R.id.tv_saturation_pos);
        mTvArr[TV_CONTRAST_POS] = v.findViewById(R.id.tv_contrast_pos);
        mTvArr[TV_LIGHT_POS_LANDSCAPE] = v.findViewById(R.id.tv_light_pos_landscape);
        mTvArr[TV_SATURATION_POS_LANDSCAPE] = v.findViewById(R.id.tv_saturation_pos_landscape);
        mTvArr[TV_CHROMA_POS_LANDSCAPE] = v.findViewById(R.id.tv_chroma_pos_landscape);
        mTvArr[TV_CONTRAST_POS_LANDSCAPE] = v.findViewById(R.id.tv_contrast_pos_landscape);
        mTvArr[TV_SDCARD_STATUS] = v.findViewById(R.id.tv_sd);
        mBtnArr[BTN_WIFI_ADD] = v.findViewById(R.id.btn_wifi_add);
        mBtnArr[BTN_LOCAL_SNAP_PORTRAIT] = v.findViewById(R.id.btn_local_snap_portrait);
        mBtnArr[BTN_LOCAL_REC_PORTRAIT] = v.findViewById(R.id.btn_local_rec_portrait);
        mBtnArr[BTN_REMOTE_REC_PORTRAIT] = v.findViewById(R.id.btn_remote_rec_portrait);
        mBtnArr[BTN_REMOTE_SNAP_PORTRAIT] = v.findViewById(R.id.btn_remote_snap_portrait);
        mIVArr[IV_REC_STATUS] = v.findViewById(R.id.iv_rec_status);
        // Tag 2 is the not-recording state. The blink code casts this tag to int, so it must
        // always hold an Integer.
        mIVArr[IV_REC_STATUS].setTag(2);
        mIVArr[IV_CLEAR] = v.findViewById(R.id.iv_clear);
        mIVArr[IV_SOUND] = v.findViewById(R.id.ib_sound);
        mRlArr[RL_DISCNN] = v.findViewById(R.id.rl_discnn);
        mRlArr[RL_REC_STATUS] = v.findViewById(R.id.rl_rec_status);
        mRlArr[RL_MODULE_USER_PORTRAIT] = v.findViewById(R.id.module_user_portrait);
        mRlArr[RL_MODULE_ADD_WIFI] = v.findViewById(R.id.module_add_wifi);
        mRlArr[RL_MODULE_RECORD_SNAP] = v.findViewById(R.id.module_record_snap);
        mRlArr[RL_TITLE] = v.findViewById(R.id.rl_title);
        mRlArr[RL_MODULE_USER_LANDSCAPE] = v.findViewById(R.id.module_user_landscape);
        mRlArr[RL_WIFI_SD] = v.findViewById(R.id.rl_wifi_sd);
        mRlArr[RL_VIDEO] = v.findViewById(R.id.rl_video);
        mLlArr[LL_MODULE_ISP_CONTROL] = v.findViewById(R.id.module_ips_control);
        mLlArr[LL_MODULE_ISP_CONTROL_LANDSCAPE] = v.findViewById(R.id.module_ips_control_landscape);
        mSBArr[SB_LIGHT_PORTRAIT] = v.findViewById(R.id.sb_light);
        mSBArr[SB_CHROMA_PORTRAIT] = v.findViewById(R.id.sb_chroma);
        mSBArr[SB_CONTRAST_PORTRAIT] = v.findViewById(R.id.sb_contrast);
        mSBArr[SB_SATURATION_PORTRAIT] = v.findViewById(R.id.sb_saturation);
        mSBArr[SB_LIGHT_LANDSCAPE] = v.findViewById(R.id.sb_light_landscape);
        mSBArr[SB_CHROMA_LANDSCAPE] = v.findViewById(R.id.sb_chroma_landscape);
        mSBArr[SB_CONTRAST_LANDSCAPE] = v.findViewById(R.id.sb_contrast_landscape);
        mSBArr[SB_SATURATION_LANDSCAPE] = v.findViewById(R.id.sb_saturation_landscape);
        mSvVideo = v.findViewById(R.id.sv_live);
        mPopView = v.findViewById(R.id.v_popwindow);
        mbtnupdate = v.findViewById(R.id.btn_update);
    }

    /**
     * The loops skip null slots, covering indexes that findView never fills. The video surface and
     * the update button are outside the arrays, so they are wired separately.
     */
    @Override
    protected void setListener() {
        //添加监听事件
        int i = 0;
        for (i = 0; i < MAX_IMAGE_BTN_COUNT; i++) {
            if (mIBtnArr[i] != null) {
                mIBtnArr[i].setOnClickListener(mListener);
            }
        }
        for (i = 0; i < MAX_BTN_COUNT; i++) {
            if (mBtnArr[i] != null) {
                mBtnArr[i].setOnClickListener(mListener);
            }
        }

        for (i = 0; i < MAX_SEEKBAR_COUNT; i++) {
            if (mSBArr[i] != null) {
                mSBArr[i].setOnSeekBarChangeListener(mSeekbarListener);
            }
        }

        mSvVideo.setOnClickListener(mListener);
        mbtnupdate.setOnClickListener(mListener);
    }

    @Override
    protected void onListener(View v, String tag, int index, long id) {

        if (tag.equals(EVENT_ONCLICK)) {
            // Clicks are dropped while the loading window is up. This keeps a second tap from
            // starting another snapshot, record toggle or command before the current one reports
            // back.
            if (UILoadingWindow.getInstance().isShow()) return;
            switch (v.getId()) {

                case R.id.ib_wifi_add:
                case R.id.btn_wifi_add:
                    // While this is ADD_DEVICE, the connection-timeout toasts in cases
                    // BUS_NET_REPLY_HTTP_CONNECT_ERROR and BUS_NET_REPLY_HTTP_RECIVE_TIMEOUT are suppressed.
                    // Case BUS_NOTIFY_CONNED_WIFI sets it back to NO_ADD_DEVICE once a device network connects.
                    mDeviceCnntip = ADD_DEVICE;
                    Log.e("addddecive11111", "切换WiFi  bEnterRecord = " + bEnterRecord);
                    // On Android 6.0 and earlier the full Wi-Fi settings screen opens. Newer
                    // versions open the system network picker instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        startActivity(intent);
                    }
                    break;

                case R.id.ib_exit_fullscreen://退出全屏按钮，退出全屏显示
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_EXIT_FULLSCREEN);
                    Log.e("addddecive","onListener  R.id.ib_exit_fullscreen   DeviceFragment 退出全屏显示 退出全屏显示");

                    break;
                case R.id.ib_isp:
                    // Toggles the portrait ISP panel. When it is open, UI_MODE_LIVE closes it:
                    // toLiveUI passes its early-return check because the panel is visible.
                    if (mLlArr[LL_MODULE_ISP_CONTROL].getVisibility() == View.VISIBLE) {
                        doUpdateUIMode(UI_MODE_LIVE);
                    } else {
                        doUpdateUIMode(UI_MODE_ISP_PORTRAIT);
                    }
                    break;

                case R.id.btn_local_snap_portrait:
                case R.id.ib_local_snap_landscape:
                    // getStorage reports free space in units of 10^9 bytes. A snapshot needs more
                    // than 4, so 3.5 gives the low-space toast and no snapshot is taken.
                    float fSpace = getStorage();
                    if(fSpace > 4) {
                        PermissionManager.requestWriteReadPermission(getActivity());
                        UILoadingWindow.getInstance().show(getActivity(), mSvVideo, getString(R.string.tip_snap_loading));
                        // The snapshot runs on a worker thread. Its boolean result comes back as
                        // MSG_LOCAL_SNAP_RESULT, which shows the toast and dismisses the loading
                        // window.
                        Thread th = new Thread(new Runnable() {
                            public void run() {

                                boolean ret = mPlayerManager.snap();

                                Message msg = new Message();
                                msg.what = MSG_LOCAL_SNAP_RESULT;
                                msg.obj = ret;
                                mHandle.sendMessage(msg);
                            }
                        });
                        th.start();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.tip_local_snap_space), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_local_rec_portrait:
                case R.id.ib_local_rec_landscape: {
                    float fCardSpace = getStorage();
                    Log.e("space","fCardSpace = " + fCardSpace);
                    if(fCardSpace > 4) {
                        PermissionManager.requestWriteReadPermission(getActivity());
                        // The loading text is picked from the current recording state before
                        // anything changes.
                        if (mPlayerManager.isRecording()) {
                            UILoadingWindow.getInstance().show(getActivity(), mSvVideo, getString(R.string.tip_closerecord_loading));
                        } else {
                            UILoadingWindow.getInstance().show(getActivity(), mSvVideo, getString(R.string.tip_openrecord_loading));
                        }
                        // If a recording is running and isRecordNormal(4) reports false,
                        // record(false) is called and the click ends there. Otherwise record(true)
                        // is called, whether starting or stopping. Cases
                        // BUS_NOTIFY_LOCAL_RECORD_START and BUS_NOTIFY_LOCAL_RECORD_STOP dismiss
                        // the loading window.
                        if(mPlayerManager.isRecording() && !mPlayerManager.isRecordNormal(4)) {
                            Toast.makeText(getContext(), getString(R.string.local_record_time_err), Toast.LENGTH_SHORT).show();
                            mPlayerManager.record(false);
                            break;
                        }

                        mPlayerManager.record(true);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.tip_local_record_space), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.btn_remote_rec_portrait:
                case R.id.ib_remote_rec_landscape:
                    // isSDcardExist reads the SD status label, so this works only after a
                    // heartbeat or SD status reply has shown the inserted text.
                    if (isSDcardExist() == true) {
                        UILoadingWindow.getInstance().show(getActivity(), mSvVideo, getString(R.string.tip_loading));
                        // Case BUS_NET_REPLY_REMOTE_RECORD_LOCK handles the reply, dismisses the
                        // loading window and starts urgent-record polling on success.
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_REMOTE_RECORD_LOCK, null, null);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.tip_urgent_err_nosd), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_remote_snap_portrait:
                case R.id.ib_remote_snap_landscape:
                    if (isSDcardExist() == true) {
                        UILoadingWindow.getInstance().show(getActivity(), mSvVideo, getString(R.string.tip_snap_loading));
                        // Case BUS_NET_REPLY_SNAP handles the reply. It shows the result and
                        // dismisses the loading window.
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_SNAP, null, null);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.tip_snap_err_nosd), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ib_turn:
                case R.id.ib_turn_landscape:
                    Toast.makeText(getContext(), "发送请求翻转okhttp", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ib_landscape://全屏显示
                    // Only a request is posted here. The layout changes when
                    // BUS_UPDATEUI_FULLSCREEN arrives in onEventMainThread.
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_FULLSCREEN);
                    Log.e("addddecive","onListener  R.id.ib_exit_fullscreen   DeviceFragment 全屏显示 全屏显示");
                    break;
                case R.id.ib_audio:
                case R.id.ib_audio_landscape:
                    // 声音
                    HttpAudioEnable objHttpAudioEnable = new HttpAudioEnable();
                    // The local flag flips before the device confirms. Reply BUS_NET_REPLY_AUDIO_STATUS later overwrites
                    // it with the value the device reports.
                    if (bRecordEnable == false){
                        bRecordEnable = true;
                        objHttpAudioEnable.parm = 1;
                    } else {
                        bRecordEnable = false;
                        objHttpAudioEnable.parm = 0;
                    }

                    mOkHttpManager.sendCommand(OkHttpManager.CMD_AUDIO_ENABLE, objHttpAudioEnable, null);
                    break;
                case R.id.btn_setting:
                    doEnterConfig();
                    break;
                case R.id.btn_update:
                    doEnterUpdate();
                    break;

                case R.id.sv_live:
                    // A tap on the video shows or hides the portrait controls overlay, but only in
                    // live portrait, where the record/snap module is visible.
                    if (mRlArr[RL_MODULE_RECORD_SNAP].getVisibility() == View.VISIBLE) {
                        if (mRlArr[RL_MODULE_USER_PORTRAIT].getVisibility() == View.INVISIBLE) {
                            mRlArr[RL_MODULE_USER_PORTRAIT].setVisibility(View.VISIBLE);
                        } else {
                            mRlArr[RL_MODULE_USER_PORTRAIT].setVisibility(View.INVISIBLE);
                        }
                        Log.e("addddecive","R.id.sv_live  mRlArr[RL_MODULE_RECORD_SNAP] 预览显示");
                    }

                    // toLandScapeUI is the only place that shows the exit-fullscreen button.
                    // Everywhere else sets it GONE, so VISIBLE is what marks landscape mode here.
                    if (mIBtnArr[IB_EXIT_FULLSCREEN].getVisibility() == View.VISIBLE) {
                        if(mRlArr[RL_MODULE_USER_LANDSCAPE].getVisibility() == View.VISIBLE) {
                            mRlArr[RL_MODULE_USER_LANDSCAPE].setVisibility(View.INVISIBLE);
                        } else {
                            mRlArr[RL_MODULE_USER_LANDSCAPE].setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.ib_isp_landscape:
                    // toISPLandscapeUI opens the landscape ISP panel if it is closed and closes it
                    // if it is open.
                    doUpdateUIMode(UI_MODE_ISP_LANDSCAPE);
                    mLlArr[LL_MODULE_ISP_CONTROL_LANDSCAPE].getVisibility();
                    break;
            }
        } else if (tag.equals(EVENT_SEEKBAR_CHANGE)) {
            // Here index carries the seek bar's new progress, which is echoed as text into the
            // matching label.
            switch (v.getId()) {
                case R.id.sb_light:
                    mTvArr[TV_LIGHT_POS].setText(index + "");
                    break;
                case R.id.sb_chroma:
                    mTvArr[TV_CHROMA_POS].setText(index + "");
                    break;
                case R.id.sb_contrast:
                    mTvArr[TV_CONTRAST_POS].setText(index + "");
                    break;
                case R.id.sb_saturation:
                    mTvArr[TV_SATURATION_POS].setText(index + "");
                    break;
                case R.id.sb_light_landscape:
                    mTvArr[TV_LIGHT_POS_LANDSCAPE].setText(index + "");
                    break;
                case R.id.sb_chroma_landscape:
                    mTvArr[TV_CHROMA_POS_LANDSCAPE].setText(index + "");
                    break;
                case R.id.sb_contrast_landscape:
                    mTvArr[TV_CONTRAST_POS_LANDSCAPE].setText(index + "");
                    break;
                case R.id.sb_saturation_landscape:
                    mTvArr[TV_SATURATION_POS_LANDSCAPE].setText(index + "");
                    break;
            }
        }
    }

    @Override
    protected int getFragmentXMLID() {
        return R.layout.fragment_device;
    }


    @Override
    protected void register() {

        // If location services are off, the user is asked to turn them on before any other setup.
        if (!PermissionManager.isLocationEnable(getContext())) {
            PermissionManager.openGPS(getContext());
        }

        // storage and audio in one request: Android drops a second request while one is pending
        PermissionManager.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{PermissionManager.ID_WRITE_EXTERNAL_STORAGE, PermissionManager.ID_READ_EXTERNAL_STORAGE, PermissionManager.ID_RECORD_AUDIO});

        // From here on, onEventMainThread receives bus messages. unregister must undo this.
        EventBusManager.getInstance().register(this);
        mPlayerManager.register();
        mPlayerManager.setBitrateCallback(this);
        // The wake lock is only created here. surfaceCreated acquires it.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);


        if (pm != null)
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");

        WIFIManager.getInstance().setContext(getActivity().getApplicationContext()).register();

        WIFIManager.getInstance().setOpenWIfi();
        // Writes "true" to "heartbeatstate", so heartbeats and SSID polling are on from the first
        // timer tick. Another screen can pause them by writing "false".
        SharedPreferences sps = getActivity().getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sps.edit();
        editor1.putString("state", "true");
        editor1.commit();
        bAppEnter = true;
        // The reply, case BUS_NET_REPLY_AUDIO_STATUS, sets bRecordEnable and the audio icon to
        // match the device.
        mOkHttpManager.sendCommand(OkHttpManager.CMD_AUDIO_STATUS, null, null);

        // The icon timer first fires after 100 ms and then every 1000 ms. The open timer fires at
        // once and then every 500 ms until its conditions hold.
        mRecordIconTimer.schedule(mRecordIconTask, 100, 1000);
        mRecordOpenTimer.schedule(mRecordOpenTask, 0, 500);
        mobjRecordResult.result = 1;
        // The default portrait video height is 300 dp in pixels. BUS_RESIZE_SV_PORTRAIT replaces
        // it once the stream size is known.
        mSvHeightPortrait = UseUtils.dip2px(getContext(), 300);
        // The surface callback is added last, so surfaceCreated finds the views and the wake lock
        // already set up.
        mSurfaceHolder = mSvVideo.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void unregister() {

        EventBusManager.getInstance().unregister(this);
        mPlayerManager.unregister();
        // The null checks skip a timer that is already gone, such as mRecordOpenTimer after
        // mRecordOpenTask has fired and cleared it.
        if (mRecordIconTimer != null) {
            mRecordIconTimer.cancel();
            mRecordIconTimer = null;
            mRecordIconTask.cancel();
            mRecordIconTask = null;
        }
        if (mRecordOpenTimer != null) {
            mRecordOpenTimer.cancel();
            mRecordOpenTimer = null;
            mRecordOpenTask.cancel();
            mRecordOpenTask = null;
        }
        if (mStatusTimer != null) {
            mStatusTimer.cancel();
            mStatusTimer = null;
            mStatusTimeTask.cancel();
            mStatusTimeTask = null;
        }
        // Resetting these flags makes the next connection go through the SSID check, the heartbeat
        // and the preview entry again.
        bFindWifiState = false;
        bFindHeartState = false;
        bEnterRecord = true;
        bAppEnter = true;
        WIFIManager.getInstance().unregister();
        Log.e("myLog", "device unregister");
    }

    //进入手机设置
    private void doEnterConfig() {
        startActivity(new Intent(getActivity().getApplicationContext(), SettingActivity.class));
    }

    //进入软件升级
    private void doEnterUpdate() {
        Log.e("updatedevice","doEnterUpdate（）  升级固件显示");
        startActivity(new Intent(getActivity().getApplicationContext(), UpdateActivity.class));

    }

    private void doUpdateUIMode(int uiMode) {
        // Any other value does nothing.
        switch (uiMode) {
            case UI_MODE_NOWIFI:
                toNoWifiUI();
                Log.e("addddecive","doUpdateUIMode（）  UI_MODE_NOWIFI  toNoWifiUI() 预览隐藏");
                break;
            case UI_MODE_LIVE:
                toLiveUI();
                Log.e("addddecive","doUpdateUIMode（）  UI_MODE_LIVE  toLiveUI() 预览显示");
                break;
            case UI_MODE_ISP_PORTRAIT:
                toISPPortraitUI();
                break;
            case UI_MODE_LANDSCAPE:
                toLandScapeUI();
                break;
            case UI_MODE_ISP_LANDSCAPE:
                toISPLandscapeUI();
                break;
        }

    }

    private void toLiveUI() {
        // Returns without changing anything while the portrait control overlay is visible, so the
        // current layout is left as is, unless the portrait ISP panel is open and must close.
        if (mRlArr[RL_MODULE_USER_PORTRAIT].getVisibility() == View.VISIBLE
                && mLlArr[LL_MODULE_ISP_CONTROL].getVisibility() != View.VISIBLE) {
            return;
        }

        mIBtnArr[IB_ISP].setImageResource(R.drawable.isp_portrait);
        mRlArr[RL_DISCNN].setVisibility(View.INVISIBLE);
        mRlArr[RL_MODULE_ADD_WIFI].setVisibility(View.INVISIBLE);
        mLlArr[LL_MODULE_ISP_CONTROL].setVisibility(View.INVISIBLE);
        mRlArr[RL_TITLE].setVisibility(View.VISIBLE);
        mRlArr[RL_MODULE_USER_LANDSCAPE].setVisibility(View.INVISIBLE);
        mIBtnArr[IB_EXIT_FULLSCREEN].setVisibility(View.GONE);
        mRlArr[RL_WIFI_SD].setVisibility(View.VISIBLE);
        mRlArr[RL_REC_STATUS].setVisibility(View.VISIBLE);
        mRlArr[RL_MODULE_RECORD_SNAP].setVisibility(View.VISIBLE);
        mIBtnArr[IB_SETTING].setVisibility(View.VISIBLE);
        mLlArr[LL_MODULE_ISP_CONTROL_LANDSCAPE].setVisibility(View.INVISIBLE);


        // Brings back the bottom bar that toLandScapeUI hides.
        EventBusManager.getInstance().postMessage(EventBusManager.BUS_SHOW_BOTTOMBAR);
        mIBtnArr[IB_ISP_LANDSCAPE].setImageResource(R.drawable.isp_landscape);
        mIBtnArr[IB_ISP].setImageResource(R.drawable.isp_portrait);

        // Restores the portrait size: full width, with the height last derived in case BUS_RESIZE_SV_PORTRAIT or set
        // in register.
        ViewGroup.LayoutParams params = mRlArr[RL_VIDEO].getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = mSvHeightPortrait;
        mRlArr[RL_VIDEO].setLayoutParams(params);
        Log.e("addddecive","toLiveUI()  mRlArr[RL_MODULE_RECORD_SNAP] 预览显示");
        Log.e("addddecive","toLiveUI()  mRlArr[RL_MODULE_ADD_WIFI]  添加设备隐藏");
    }

    private void toISPPortraitUI() {
        // The record/snap module is swapped for the portrait ISP panel. toLiveUI reverses both
        // changes.
        mIBtnArr[IB_ISP].setImageResource(R.drawable.isp_portrait_p);
        mRlArr[RL_MODULE_RECORD_SNAP].setVisibility(View.INVISIBLE);
        mLlArr[LL_MODULE_ISP_CONTROL].setVisibility(View.VISIBLE);
        Log.e("addddecive","toISPPortraitUI()  mRlArr[RL_MODULE_RECORD_SNAP] 预览隐藏");

    }

    private void toISPLandscapeUI() {
        // Toggles the landscape ISP panel and switches the button between its plain and pressed
        // icons.
        if (mLlArr[LL_MODULE_ISP_CONTROL_LANDSCAPE].getVisibility() == View.VISIBLE) {
            mLlArr[LL_MODULE_ISP_CONTROL_LANDSCAPE].setVisibility(View.INVISIBLE);
            mIBtnArr[IB_ISP_LANDSCAPE].setImageResource(R.drawable.isp_landscape);
        } else {
            mLlArr[LL_MODULE_ISP_CONTROL_LANDSCAPE].setVisibility(View.VISIBLE);
            mIBtnArr[IB_ISP_LANDSCAPE].setImageResource(R.drawable.isp_landscape_p);
        }

    }

    private void toNoWifiUI() {
        // Hides all live controls and shows the add-device module and the disconnect banner.
        // surfaceCreated and surfaceDestroyed read the add-device module's visibility to tell
        // whether a device is connected.
        mRlArr[RL_REC_STATUS].setVisibility(View.INVISIBLE);
        mRlArr[RL_MODULE_USER_PORTRAIT].setVisibility(View.INVISIBLE);
        mRlArr[RL_MODULE_ADD_WIFI].setVisibility(View.VISIBLE);
        mRlArr[RL_MODULE_RECORD_SNAP].setVisibility(View.INVISIBLE);
        mLlArr[LL_MODULE_ISP_CONTROL].setVisibility(View.INVISIBLE);
        mRlArr[RL_TITLE].setVisibility(View.VISIBLE);
        mRlArr[RL_MODULE_USER_LANDSCAPE].setVisibility(View.INVISIBLE);
        mIBtnArr[IB_EXIT_FULLSCREEN].setVisibility(View.GONE);
        mRlArr[RL_WIFI_SD].setVisibility(View.VISIBLE);
        mRlArr[RL_DISCNN].setVisibility(View.VISIBLE);
        mIBtnArr[IB_SETTING].setVisibility(View.INVISIBLE);
        Log.e("addddecive","toNoWifiUI()  mRlArr[RL_MODULE_RECORD_SNAP] 预览隐藏");
        Log.e("addddecive","toNoWifiUI()  mRlArr[RL_MODULE_ADD_WIFI]  添加设备显示");

    }

    //全屏显示
    private void toLandScapeUI() {
        mRlArr[RL_TITLE].setVisibility(View.GONE);
        mRlArr[RL_MODULE_USER_PORTRAIT].setVisibility(View.GONE);
        mRlArr[RL_MODULE_RECORD_SNAP].setVisibility(View.GONE);
        mLlArr[LL_MODULE_ISP_CONTROL].setVisibility(View.GONE);
        // Shown only here, so it is also the landscape marker tested by the video tap handler.
        mIBtnArr[IB_EXIT_FULLSCREEN].setVisibility(View.VISIBLE);
        mRlArr[RL_WIFI_SD].setVisibility(View.GONE);
        mRlArr[RL_MODULE_USER_LANDSCAPE].setVisibility(View.INVISIBLE);
        EventBusManager.getInstance().postMessage(EventBusManager.BUS_HIDE_BOTTOMBAR);
        FragmentActivity activity = getActivity();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Log.e("addddecive","toLandScapeUI()  mRlArr[RL_MODULE_RECORD_SNAP] 预览隐藏");

        // Height is the display height, and width keeps the stream's aspect ratio, multiplying
        // before dividing in integers. For example, a 1080-pixel height with no resolution known
        // gives 1080*720/480 = 1620. A 1920 by 1080 stream gives 1080*1920/1080 = 1920.
        ViewGroup.LayoutParams params = mRlArr[RL_VIDEO].getLayoutParams();
        params.height = windowManager.getDefaultDisplay().getHeight();
        if (mObjResolution == null) {
            params.width = params.height * 720 / 480;
        } else {
            params.width = params.height * mObjResolution.width / mObjResolution.height;
        }
        mRlArr[RL_VIDEO].setLayoutParams(params);


    }


    public void onEventMainThread(EventBusManager.EventMsg msg) {
        // Reply beans arrive in msg.obj and are null when the request failed, so most cases check
        // for null before reading fields.
        switch (msg.what) {
            case EventBusManager.BUS_UPDATEUI_FULLSCREEN:
                doUpdateUIMode(UI_MODE_LANDSCAPE);
                break;

            case EventBusManager.BUS_UPDATEUI_EXIT_FULLSCREEN:
                doUpdateUIMode(UI_MODE_LIVE);
                break;

            // These messages are received but need no action here.
            case EventBusManager.BUS_NET_REPLY_FLIP:
            case EventBusManager.BUS_NET_CNN_STATUS:
            case EventBusManager.BUS_NET_REPLY_ISP:
            case EventBusManager.BUS_NET_REPLY_SETRESULT_ISP:
            case EventBusManager.BUS_NET_REPLY_SETRESULT_AUDIO:
            case EventBusManager.BUS_WIFI_DISCNN_TIP:
                break;

            case EventBusManager.BUS_NET_REPLY_HEARTBEAT: {
                HttpCheckDeviceState objhttpCheckDeviceState = (HttpCheckDeviceState) msg.obj;
                // A non-null reply with Status_heart_state 0 counts as a live device. Anything
                // else, including a null reply, takes the disconnect path.
                if ((objhttpCheckDeviceState != null) && (objhttpCheckDeviceState.Status_heart_state == 0)) {

                    // This only posts a speed of 0.0, so the speed label reads "0.0km/h".
                    doRequestDeviceStatus();
                    mIVArr[IV_CLEAR].setVisibility(View.GONE);        //隐藏断开图片
                    bFindHeartState = true;
                    bHeartCnnOk = true;
                    // The preview is entered once per connection. bEnterRecord is cleared here and
                    // set again on every failure or disconnect. Entry also needs heartbeats
                    // enabled and a matched device SSID from case BUS_NET_REPLY_GET_SSID_PWD.
                    if(bEnterRecord && bHeartSet&&bFindWifiState) {//进入预览
                        bEnterRecord = false;
                        SharedPreferences preferences = getActivity().getSharedPreferences("decivewifiinformation", Context.MODE_PRIVATE);
                        String wifiSSID = preferences.getString("wifiSSID","");
                        // Reposts message BUS_NOTIFY_CONNED_WIFI with the SSID saved in case BUS_NET_REPLY_GET_SSID_PWD. That message is the
                        // one that switches to live mode and starts the stream.
                        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_CONNED_WIFI, wifiSSID);
                        Log.e("addddecive","run() 进入预览页面");
                        Log.e("duankaiwifi","BUS_NET_REPLY_HEARTBEAT  herat ok");
                    }

                    Log.e("mylog","---------heartbeat----------");
                    Log.e("addddecive","---------heartbeat----------");


                }else{
                    Log.e("mylog","---------heartbeat err----------");
                    Log.e("addddecive","---------heartbeat err----------");
                    Log.e("duankaiwifi","BUS_NET_REPLY_HEARTBEAT  herat error  objhttpCheckDeviceState: " + objhttpCheckDeviceState + "objhttpCheckDeviceState.Status_heart_state:"
                            + (objhttpCheckDeviceState != null ? objhttpCheckDeviceState.Status_heart_state : "null"));

                    // Landscape is left first, so the no-Wi-Fi layout below is applied in
                    // portrait.
                    if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_EXIT_FULLSCREEN);//退出全屏显示
                    bFindHeartState = false;
                    bEnterRecord = true;
                    // Resetting this lets the next connect notification (case BUS_NOTIFY_CONNED_WIFI) run its setup
                    // again.
                    mWifiCnnWithUpdate = WIFI_CNN_NOUPDATE;
                    doUpdateRecordIcon(false);
                    doUpdateUIMode(UI_MODE_NOWIFI);
                    Log.e("addddecive","BUS_NET_REPLY_HEARTBEAT   ---------heartbeat err----------");
                    mTvArr[TV_SDCARD_STATUS].setText(R.string.tip_sdcard_removed);
                    mTvArr[TV_SDCARD_STATUS].setTextColor(Color.BLACK);
                    mTvArr[TV_WIFI_SSID].setText(R.string.no_wifi_cnn);
                    mIVArr[IV_CLEAR].setVisibility(View.VISIBLE);  //显示断开图片

                    // The disconnect case that follows stops playback and any local recording and
                    // resets the connect flags.
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_DISCNN_WIFI);
                }

                if (objhttpCheckDeviceState != null) {
                    // The sound icon takes the pressed image when the device reports
                    // Status_Sound_state 1.
                    if (objhttpCheckDeviceState.Status_Sound_state == 1) {
                        mIVArr[IV_SOUND].setImageResource(R.drawable.audio_sound_landscape_p);
                    } else {
                        mIVArr[IV_SOUND].setImageResource(R.drawable.audio_sound_landscape);
                    }
                }

                // 下载设备新生成的停车照片
                if (objhttpCheckDeviceState != null) {
                    // Status_stop_state 1 resets the path to "no". Otherwise a Fpath_File that
                    // differs from the last one starts a background download into the photos
                    // folder.
                    if (objhttpCheckDeviceState.Status_stop_state == 1) {
                        strStopPhoto = "no";
                    } else if (objhttpCheckDeviceState.Fpath_File != null
                            && (strStopPhoto.equals("no") || !strStopPhoto.equals(objhttpCheckDeviceState.Fpath_File))) {
                        strStopPhoto = objhttpCheckDeviceState.Fpath_File;
                        if (strStopPhoto == null) {
                            return;
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Log.e("bochetup", "ret = " + FileManager.downloadStopFileFromUrl(strStopPhoto, FileManager.getDownloadPhotosPath(), null));
                            }
                        }.start();
                    }
                }

                if (objhttpCheckDeviceState != null) {
                    // SD states map as 0 removed, 1 inserted, 2 locked and anything else error,
                    // and only 3 is shown in red. isSDcardExist depends on the inserted text set
                    // here.
                    if (objhttpCheckDeviceState.Status_SDCard_state == 0) {
                        mTvArr[TV_SDCARD_STATUS].setText(getString(R.string.tip_sdcard_removed));
                        doUpdateRecordIcon(false);
                    } else if (objhttpCheckDeviceState.Status_SDCard_state == 1) {
                        mTvArr[TV_SDCARD_STATUS].setText(getString(R.string.tip_sdcard_inserted));
                    } else if (objhttpCheckDeviceState.Status_SDCard_state == 2) {
                        mTvArr[TV_SDCARD_STATUS].setText(getString(R.string.tip_sdcard_locked));
                    } else {
                        mTvArr[TV_SDCARD_STATUS].setText(getString(R.string.tip_sdcard_error));
                    }
                    if (objhttpCheckDeviceState.Status_SDCard_state == 3) {
                        mTvArr[TV_SDCARD_STATUS].setTextColor(Color.RED);
                    } else {
                        mTvArr[TV_SDCARD_STATUS].setTextColor(Color.BLACK);
                    }
                }

                // Same rule as doUpdateRecordIcon(true): while recording, the 0/1 blink tag keeps
                // going and a stopped tag of 2 restarts it at 0. Any other state sets 2.
                if ((objhttpCheckDeviceState != null) && (objhttpCheckDeviceState.Status_record_state == 1)) {
                    if ((int) mIVArr[IV_REC_STATUS].getTag() == 0) {
                        mIVArr[IV_REC_STATUS].setTag(0);
                    } else if ((int) mIVArr[IV_REC_STATUS].getTag() == 1) {
                        mIVArr[IV_REC_STATUS].setTag(1);
                    } else {
                        mIVArr[IV_REC_STATUS].setTag(0);
                    }
                } else {
                    mIVArr[IV_REC_STATUS].setTag(2);
                }
            }
            break;

            case EventBusManager.BUS_NOTIFY_CONNED_WIFI: {
                Log.e("addddecive","onEventMainThread()  BUS_NOTIFY_CONNED_WIFI WIFI连接后通知更新 mWifiCnnWithUpdate = "+mWifiCnnWithUpdate);
                // Only one setup runs at a time. Repeated connect notifications are ignored until
                // MSG_START_STREAM, a heartbeat failure or a disconnect resets the flag.
                if(mWifiCnnWithUpdate == WIFI_CNN_NOUPDATE) {
                    mWifiCnnWithUpdate = WIFI_CNN_UPDATING;
                    mDeviceCnntip = NO_ADD_DEVICE;
                    Log.e("duankaiwifi","WIFI连接后通知更新");
                    // 设置系统时间
                    HttpSystemData objSystemData = new HttpSystemData();
                    HttpSystemTime objSystemTime = new HttpSystemTime();
                    // 获取当前日期
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    Log.e("myLog111", "Date获取当前日期  =" + formatter.format(date));
                    Log.e("myLog111", "Date获取当前时间  =" + formatter1.format(date));
                    objSystemData.data = formatter.format(date);
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_SYSTEM_DATE_SET, objSystemData, null);
                    objSystemTime.time = formatter1.format(date);
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_SYSTEM_TIME_SET, objSystemTime, null);
                    // The reply, case BUS_NET_REPLY_APP_CONNECT_OK, stores the product details
                    // that sendStatsReport sends.
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_APP_CONNECT_OK, null, null);

                    Log.e("mylog", "recv BUS_NOTIFY_CONNED_WIFI ok");
                    doUpdateUIMode(UI_MODE_LIVE);
                    // msg.obj must be the SSID string. The cast fails on anything else.
                    mTvArr[TV_WIFI_SSID].setText((String) msg.obj);
                    // With no surface, playback waits for surfaceCreated, which starts it because
                    // the add-device module is now hidden.
                    if (mIsActive)
                        play(mSvVideo.getHolder());
                }
                Log.e("addddecive","onEventMainThread()  BUS_NOTIFY_CONNED_WIFI WIFI连接后通知更新11 mWifiCnnWithUpdate = "+mWifiCnnWithUpdate);
            }
            break;

            case EventBusManager.BUS_NET_REPLY_GET_SSID_PWD: {
                HttpWifSSIDPWD objhttpWifSSIDPWD = (HttpWifSSIDPWD) msg.obj;
                if (msg.obj != null) {
                    // The SSID and password are saved even when the name does not match. The
                    // heartbeat entry and surfaceCreated read this SSID back.
                    SharedPreferences settings = getActivity().getSharedPreferences("decivewifiinformation", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("wifiSSID", objhttpWifSSIDPWD.ssid);
                    editor.putString("wifiPWD", objhttpWifSSIDPWD.nowpwd);
                    editor.commit();

                    String wifi = objhttpWifSSIDPWD.ssid;
                    Log.i("wifinew", "objhttpWifSSIDPWD.ssid = " + objhttpWifSSIDPWD.ssid);
                    // Any of the three prefixes anywhere in the name counts as a match. A match
                    // sends a heartbeat, and a mismatch goes straight to the disconnect path.
                    if ((wifi.contains(WIFI_HEAD)) || (wifi.contains(WIFI_HEAD1)) || (wifi.contains(WIFI_HEAD2))) {
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_HEARTBEAT, null, null);
                        bFindWifiState = true;
                        Log.e("duankaiwifi","BUS_NET_REPLY_GET_SSID_PWD  SSID OK");
                    } else {
                        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_DISCNN_WIFI);
                        bFindWifiState = false;
                        bEnterRecord = true;
                        Log.e("duankaiwifi","BUS_NET_REPLY_GET_SSID_PWD  SSID ERROR");

                    }
                }else{
                    bFindWifiState = false;
                    bEnterRecord = true;
                    Log.e("duankaiwifi","BUS_NET_REPLY_GET_SSID_PWD  SSID  msg.obj == null");
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_DISCNN_WIFI);
                }
            }
            break;

            case EventBusManager.BUS_NOTIFY_DISCNN_WIFI: {//WIFI断开通知更新
                // Sends the usage report on a background thread. sendStatsReport itself also starts a
                // thread for the network call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendStatsReport();
                    }
                }).start();
                Log.e("duankaiwifi","WIFI断线后通知更新");

                if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_EXIT_FULLSCREEN);//退出全屏显示
                doUpdateUIMode(UI_MODE_NOWIFI);
                mTvArr[TV_WIFI_SSID].setText(getString(R.string.no_wifi_cnn));

                // This is the same record(true) call the record button and surfaceDestroyed make
                // while a local recording runs.
                if (mPlayerManager.isRecording())
                    mPlayerManager.record(true);
                 if (mIsActive)
                    stop();
                Log.e("addddecive","onEventMainThread()  BUS_NOTIFY_DISCNN_WIFI  WIFI断线后通知更新UI  mWifiCnnWithUpdate = "+mWifiCnnWithUpdate);
                // Clearing these lets the next heartbeat enter the preview and the next connect
                // notification run its setup.
                bEnterRecord = true;
                mWifiCnnWithUpdate = WIFI_CNN_NOUPDATE;
            }
            break;

            case EventBusManager.BUS_NET_REPLY_SDCARD_STATUS: { //读取Sd卡状态返回
                HttpSDcardStatus objhttpSDcardStatus = (HttpSDcardStatus) msg.obj;

                // A null reply or value 0 counts as removed, 1 as inserted, and any other value as
                // locked.
                if ((msg.obj != null) && (objhttpSDcardStatus.value != 0)) {
                    if (objhttpSDcardStatus.value == 1) {
                        mTvArr[TV_SDCARD_STATUS].setText(getString(R.string.tip_sdcard_inserted));
                    } else {
                        mTvArr[TV_SDCARD_STATUS].setText(getString(R.string.tip_sdcard_locked));
                    }
                } else {
                    mTvArr[TV_SDCARD_STATUS].setText(getString(R.string.tip_sdcard_removed));
                    doUpdateRecordIcon(false);
                }
            }
            break;

            case EventBusManager.BUS_NET_REPLY_RECORD_STATUS: { //获取录像状态 1录像 0没录像
                HttpRecordStatus objHttpRecordStatus = (HttpRecordStatus) msg.obj;

                if (objHttpRecordStatus != null) {
                    // Only replies with result 0 change the blink tag. Value 1 keeps or starts
                    // blinking, and other values stop it.
                    if (objHttpRecordStatus.result == 0) {
                        if (objHttpRecordStatus.value == 1) {
                            Log.e("mylog111","setTag(1)  objhttpRecordStatus.value = " + objHttpRecordStatus.value);
                            if ((int) mIVArr[IV_REC_STATUS].getTag() == 0) {
                                mIVArr[IV_REC_STATUS].setTag(0);
                            } else if ((int) mIVArr[IV_REC_STATUS].getTag() == 1) {
                                mIVArr[IV_REC_STATUS].setTag(1);
                            } else {
                                mIVArr[IV_REC_STATUS].setTag(0);
                            }
                        } else {
                            mIVArr[IV_REC_STATUS].setTag(2);
                        }
                    }
                }

            }
            break;

            case EventBusManager.BUS_NET_REPLY_AUDIO: { //声音使能开启录像返回
                HttpAudioEnable objhttpAudioEnableSet = (HttpAudioEnable) msg.obj;

                if ((objhttpAudioEnableSet != null) && (objhttpAudioEnableSet.result == 0)) {
                    // Only the portrait audio icon is updated from this reply. A non-zero parm
                    // means audio is on.
                    if (objhttpAudioEnableSet.parm != 0) {
                        mIBtnArr[IB_AUDIO_PORTRAIT].setImageResource(R.drawable.audio_frequency_portrait_p);
                    } else {
                        mIBtnArr[IB_AUDIO_PORTRAIT].setImageResource(R.drawable.audio_frequency_portrait);
                    }
                }
            }
            break;
            case EventBusManager.BUS_NET_REPLY_AUDIO_STATUS: {
                HttpAudioEnable objhttpAudioEnable = (HttpAudioEnable) msg.obj;
                if (objhttpAudioEnable != null) {
                    if (objhttpAudioEnable.result == 0) {
                        if (objhttpAudioEnable.value != 0) {
                            mIBtnArr[IB_AUDIO_PORTRAIT].setImageResource(R.drawable.audio_frequency_portrait_p);
                            bRecordEnable = true;
                        } else {
                            mIBtnArr[IB_AUDIO_PORTRAIT].setImageResource(R.drawable.audio_frequency_portrait);
                            bRecordEnable = false;
                        }

                    }
                }
            }
            break;

            case EventBusManager.BUS_NOTIFY_LOCAL_RECORD_START: {
                UILoadingWindow.getInstance().dismiss();
                // msg.obj must be a Boolean. It picks the pressed or plain local-record icons and
                // the matching toast.
                boolean ret = (boolean) msg.obj;
                Log.e("mymp4", "local start rec >> result:" + ret);

                if (ret) {
                    mIBtnArr[IB_LOCAL_REC_LANDSCAPE].setImageResource(R.drawable.local_rec_landscape_p);
                    Drawable drawable = getResources().getDrawable(R.drawable.local_rec_portrait_p);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mBtnArr[BTN_LOCAL_REC_PORTRAIT].setCompoundDrawables(null, drawable, null, null);

                    Toast.makeText(getActivity(), getString(R.string.tip_open_loc_record_ok), Toast.LENGTH_SHORT).show();
                } else {
                    mIBtnArr[IB_LOCAL_REC_LANDSCAPE].setImageResource(R.drawable.local_rec_landscape);
                    Drawable drawable = getResources().getDrawable(R.drawable.local_rec_portrait);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mBtnArr[BTN_LOCAL_REC_PORTRAIT].setCompoundDrawables(null, drawable, null, null);

                    Toast.makeText(getActivity(), getString(R.string.tip_open_loc_record_error), Toast.LENGTH_SHORT).show();
                }

            }
            break;
            case EventBusManager.BUS_NET_REPLY_SET_SYSTEM_DATA: { //设置系统日期返回
                HttpSystemData objHttpSystemData = (HttpSystemData) msg.obj;

                if ((objHttpSystemData != null) && (objHttpSystemData.result != 0)) {
                    Toast.makeText(getActivity(), "设置系统日期失败.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case EventBusManager.BUS_NET_REPLY_SET_SYSTEM_TIME: { //设置系统时间返回
                HttpSystemTime objHttpSystemTime = (HttpSystemTime) msg.obj;

                if ((objHttpSystemTime != null) && (objHttpSystemTime.result != 0)) {
                    Toast.makeText(getActivity(), "设置系统时间失败.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case EventBusManager.BUS_NET_REPLY_GET_URGENT_RECORD_STATUS: {
                // Handled through MSG_URGENT_RECORD in MsgHandle, not inline.
                Message message = new Message();
                message.what = MSG_URGENT_RECORD;
                message.obj = msg.obj;
                mHandle.sendMessage(message);
            }
            break;
            case EventBusManager.BUS_NOTIFY_LOCAL_RECORD_STOP: {
                UILoadingWindow.getInstance().dismiss();
                Log.e("mymp4", "local stop rec >> result:" + (boolean) msg.obj);
                mIBtnArr[IB_LOCAL_REC_LANDSCAPE].setImageResource(R.drawable.local_rec_landscape);
                Drawable drawable = getResources().getDrawable(R.drawable.local_rec_portrait);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mBtnArr[BTN_LOCAL_REC_PORTRAIT].setCompoundDrawables(null, drawable, null, null);
                // The stop toast appears only when isTipRecordStatus returns true. The icons are
                // reset either way.
                if (mPlayerManager.isTipRecordStatus() == true)
                    Toast.makeText(getActivity(), getString(R.string.tip_close_loc_record_ok), Toast.LENGTH_SHORT).show();
            }
            break;
            case EventBusManager.BUS_RESIZE_SV_PORTRAIT: { //视频分辨率
                HxCxResolution objResolution = (HxCxResolution) msg.obj;
                // A zero dimension is replaced with 720 by 480 inside the received bean itself,
                // and that bean is kept in mObjResolution.
                if (objResolution.width == 0 || objResolution.height == 0) {
                    objResolution.width = 720;
                    objResolution.height = 480;
                }
                if (objResolution.width != 0 && objResolution.height != 0) {
                    // The size is only applied while in portrait. Height is the video height times
                    // the screen width over the video width: a 1280 by 720 stream on a
                    // 1080-pixel-wide screen gives 720*1080/1280 = 607. mSvHeightPortrait keeps
                    // this value for toLiveUI.
                    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        Log.e("myreso", "width:" + objResolution.width + " height:" + objResolution.height);
                        FragmentActivity activity = getActivity();
                        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        ViewGroup.LayoutParams params = mRlArr[RL_VIDEO].getLayoutParams();
                        params.width = windowManager.getDefaultDisplay().getWidth();
                        mSvHeightPortrait = objResolution.height * params.width / objResolution.width;
                        Log.e("myreso", "params.width:" + params.width + " params.height:" + mSvHeightPortrait);
                        params.height = mSvHeightPortrait;
                        mRlArr[RL_VIDEO].setLayoutParams(params);
                    }
                    mObjResolution = objResolution;
                }
            }
            break;

            case EventBusManager.BUS_NET_REPLY_CODE_SET: { //编码设定返回
                HttpCodeSet objhttpCodeSet = (HttpCodeSet) msg.obj;

                if ((objhttpCodeSet != null) && (objhttpCodeSet.result == 0)) {
                    Log.i("CodeSet", " device 设置编码成功");
                } else {
                    Log.i("CodeSet", " device 设置编码失败");
                }
            }
            break;

            case EventBusManager.BUS_NET_REPLY_APP_CONNECT_OK: {
                HttpAppConnectOk objhttpAppConnectOk = (HttpAppConnectOk) msg.obj;

                // Only a result of 0 stores the values. Fields that are null are stored as removed
                // entries and read back as empty strings.
                if ((objhttpAppConnectOk != null) && (objhttpAppConnectOk.result == 0)) {
                    // These values are kept for sendStatsReport. It sends empty strings for any that were
                    // never stored.
                    SharedPreferences sp = getActivity().getSharedPreferences("severinformation", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("product",objhttpAppConnectOk.product);
                    editor.putString("gjversion", objhttpAppConnectOk.gjversion);
                    editor.putString("pid", objhttpAppConnectOk.pid);
                    editor.putString("mac", objhttpAppConnectOk.mac);
                    editor.commit();
                }
            }
            break;

            case EventBusManager.BUS_NET_REPLY_RECORD_SET: { //开启录像状态返回
                HttpRecordSet objhttpRecordSet = (HttpRecordSet) msg.obj;

                if ((msg.obj != null) && (objhttpRecordSet.result == 0)) {
                    Log.i("RecordSet", " device 设置录像成功");
                } else {
                    Log.i("RecordSet", " device 设置录像失败");
                }
            }
            break;

            case EventBusManager.BUS_NET_REPLY_HTTP_CONNECT_ERROR:

                // While bHeartCnnOk and bHeartSet hold, the first three errors each toast, unless
                // the user is picking a network. The fourth resets the count and silences it.
                // Every error still posts BUS_NOTIFY_DISCNN_WIFI.
                if (bHeartCnnOk && bHeartSet){
                    mHeartCount++;
                    if (mHeartCount <= 3){
                        if (mDeviceCnntip == NO_ADD_DEVICE){
                            Toast.makeText(getContext(), getString(R.string.http_connect_timeout), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mHeartCount = 0;
                        bHeartCnnOk = false;
                    }

                }
                EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_DISCNN_WIFI);
                break;
            case EventBusManager.BUS_NET_REPLY_HTTP_RECIVE_TIMEOUT:

                // Same counting as the connect-error case, sharing mHeartCount, so connect errors
                // and receive timeouts add up together.
                if (bHeartCnnOk && bHeartSet) {
                    mHeartCount++;
                    if (mHeartCount <= 3){
                        if (mDeviceCnntip == NO_ADD_DEVICE){
                            Toast.makeText(getContext(), getString(R.string.http_connect_timeout), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mHeartCount = 0;
                        bHeartCnnOk = false;
                    }
                }

                EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_DISCNN_WIFI);
                break;
            case EventBusManager.BUS_NET_REPLY_RECORD: { //紧急录像
                HttpResult objhttpResult = (HttpResult) msg.obj;
                // Success turns on urgent-record polling. Failure dismisses the loading window and
                // re-enables the portrait button.
                if (objhttpResult != null && objhttpResult.result == 0) {
                        bUrgentRecord = true;
                }else{
                    UILoadingWindow.getInstance().dismiss();
                    bUrgentRecord = false;
                    mBtnArr[BTN_REMOTE_REC_PORTRAIT].setEnabled(true);
                    Toast.makeText(getActivity(), "紧急录像设置出错.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case EventBusManager.BUS_NET_REPLY_REMOTE_RECORD_LOCK: {
                UILoadingWindow.getInstance().dismiss();
                HttpRemoteRecordLock objHttpResult = (HttpRemoteRecordLock) msg.obj;
                if ((msg.obj != null) && (objHttpResult.result == 0)){
                    // the lock records an urgent clip: its state is polled as after case BUS_NET_REPLY_RECORD
                    bUrgentRecord = true;
                    Toast.makeText(getContext(), getString(R.string.tip_urgent_lock_ok), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), getString(R.string.tip_urgent_lock_err), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case EventBusManager.BUS_NET_REPLY_SNAP: {//远程拍照
                HttpResult objhttpResultPhoto = (HttpResult) msg.obj;
                // The loading window is dismissed after the toast in both outcomes.
                if ((objhttpResultPhoto != null) && (objhttpResultPhoto.result == 0)){
                    Toast.makeText(getActivity(), getString(R.string.tip_snap_ok), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.tip_snap_err), Toast.LENGTH_SHORT).show();
                }
                UILoadingWindow.getInstance().dismiss();
            }
            break;

            case EventBusManager.BUS_FIND_CONNED_WIFI:
                // Clearing bAppEnter keeps mRecordOpenTask from sending the encoding and
                // record-enable commands. The popup's buttons report to mListener under
                // BUS_FIND_CONNED_WIFI.
                bAppEnter = false;
                 UIYesNoTipWindow.getInstance().setMessage(getString(R.string.tf_decive), getString(R.string.tip_decive))
                         .setButtonListener(EventBusManager.BUS_FIND_CONNED_WIFI, mListener)
                         .showBottomPop(getActivity(), mPopView, false);
                break;
        }
    }

    /**
     * Does nothing if a stream is already playing, so surfaceCreated and case BUS_NOTIFY_CONNED_WIFI together cannot
     * open it twice. The stream is opened on a worker thread, and the result is reported through
     * MSG_START_STREAM.
     */
    private void play(SurfaceHolder surfaceHolder) {
        if (mPlayerManager.isPlaying())
            return;
        UILoadingWindow.getInstance().show(getActivity(), mSvVideo, getString(R.string.tip_loading));
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Opening the stream can block, so it runs here on a worker thread.
                // MSG_START_STREAM then shows the result and resets mWifiCnnWithUpdate.
                boolean ret = mPlayerManager.play(PlayerManager.URL, surfaceHolder.getSurface());
                Message msg = new Message();
                msg.what = MSG_START_STREAM;
                msg.obj = ret;
                mHandle.sendMessage(msg);
                Log.e("addddecive","开流情况 play()  mWifiCnnWithUpdate = " + mWifiCnnWithUpdate);
                Log.e("mylog", "-------surfaceCreated----------:" + ret + " url:" + PlayerManager.URL);
            }
        };
        thread.start();

    }

    public void stop() {
        // Calling stop with no stream playing does nothing.
        if (mPlayerManager.isPlaying()) {
            mPlayerManager.stop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mIsActive = true;
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        // A hidden add-device module counts as connected, so the saved SSID is shown and playback
        // starts. With the module visible, nothing is played.
        if (mRlArr[RL_MODULE_ADD_WIFI].getVisibility() == View.INVISIBLE){

            SharedPreferences preferences = getActivity().getSharedPreferences("decivewifiinformation", Context.MODE_PRIVATE);
            String wifiSSID = preferences.getString("wifiSSID","");
            mTvArr[TV_WIFI_SSID].setText(wifiSSID);
            play(surfaceHolder);
            Log.e("addddecive","surfaceCreated()  mRlArr[RL_MODULE_ADD_WIFI] 添加设备隐藏");
        }else{
            Log.e("myLog", "-----------surfaceCreated-------NOWIFI");

        }

    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int h, int w) {
       Log.e("myLog", "-------surfaceChanged----------");
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing this stops case BUS_NOTIFY_CONNED_WIFI from starting playback while there is no surface to draw on.
        mIsActive = false;
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        // Playback is stopped only in the connected layout. A running local recording is ended
        // with the same record(true) call used elsewhere.
        if (mRlArr[RL_MODULE_ADD_WIFI].getVisibility() == View.INVISIBLE) {
            stop();
            Log.e("addddecive","surfaceDestroyed()  mRlArr[RL_MODULE_ADD_WIFI] 添加设备隐藏");
        }
        if (mPlayerManager.isRecording()) {
            mPlayerManager.record(true);
        }
        Log.e("myLog", "-------surfaceDestroyed----------");
    }

    @Override
    public void callback(float bitrate) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_BITRATE;
        msg.obj = bitrate;

        mHandle.sendMessage(msg);
    }


    /**
     * Applies work sent from worker threads, timers and the player to the views, one message at a
     * time on the handler's looper.
     */
    public class MsgHandle extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_BITRATE: {
                    // Two decimal places plus a unit, so 12.5 is shown as "12.50KB/s".
                    String status = new DecimalFormat("0.00").format((float) msg.obj) + "KB/s";
                    mTvArr[TV_BITRATE].setText(status);
                }
                break;
                case MSG_UPDATE_SPEED: {
                    float speed = (float) msg.obj;
                    mTvArr[TV_SPEED].setText(speed + "km/h");
                }
                break;
                case MSG_START_STREAM: {
                    boolean ret = (boolean) msg.obj;
                    Log.e("duankaiwifi", "MSG_START_STREAM   ret =  " + ret);
                    if (ret)
                        Toast.makeText(getActivity(), getString(R.string.tip_openstream_ok), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), getString(R.string.tip_openstream_err), Toast.LENGTH_SHORT).show();

                    // The flag resets whether or not the stream opened, so a later connect
                    // notification can try again.
                    mWifiCnnWithUpdate = WIFI_CNN_NOUPDATE;
                    Log.e("addddecive","开流情况 MSG_START_STREAM  mWifiCnnWithUpdate = " + mWifiCnnWithUpdate);
                    UILoadingWindow.getInstance().dismiss();
                    Log.e("duankaiwifi", "MSG_START_STREAM  end");
                }
                break;
                case MSG_REMOTE_RECORD: {
                    HttpResult obj = (HttpResult) msg.obj;
                    Log.e("mylog", ">> result:" + mobjRecordResult.result);

                    if (obj != null) {
                        if (obj.result == 0) {
                            // parm 1 picks the pressed urgent-record icons. Any other value picks
                            // the plain ones.
                            if (mobjRecordResult.parm == 1) {
                                mIBtnArr[IB_REMOTE_REC_LANDSCAPE].setImageResource(R.mipmap.remote_urgent_record_p);
                                Drawable drawable = getResources().getDrawable(R.mipmap.remote_urgent_record_p);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setCompoundDrawables(null, drawable, null, null);
                            } else {
                                mIBtnArr[IB_REMOTE_REC_LANDSCAPE].setImageResource(R.mipmap.remote_urgent_record);
                                Drawable drawable = getResources().getDrawable(R.mipmap.remote_urgent_record);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setCompoundDrawables(null, drawable, null, null);
                            }
                        }
                    }

                }
                break;
                case MSG_UPDATE_RECORD_ICON: {
                    // 录像图标闪烁
                    if ((int) mIVArr[IV_REC_STATUS].getTag() == 0) {
                        mIVArr[IV_REC_STATUS].setTag(1);
                        mIVArr[IV_REC_STATUS].setImageResource(R.mipmap.rec_status_1);
                    } else if ((int) mIVArr[IV_REC_STATUS].getTag() == 1) {
                        mIVArr[IV_REC_STATUS].setTag(0);
                        mIVArr[IV_REC_STATUS].setImageResource(R.mipmap.rec_status_0);
                    } else {
                        mIVArr[IV_REC_STATUS].setImageResource(R.mipmap.rec_status_0);
                    }

                }
                break;
                case MSG_LOCAL_SNAP_RESULT: {
                    boolean ret = (boolean) msg.obj;
                    if (ret == true) {
                        Toast.makeText(getActivity(), getString(R.string.tip_snap_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.tip_snap_err), Toast.LENGTH_SHORT).show();
                    }
                    UILoadingWindow.getInstance().dismiss();
                }
                break;
                case MSG_URGENT_RECORD: { //紧急录像状态此按钮灰色
                    HttpUrgentRecordStatus obj = (HttpUrgentRecordStatus) msg.obj;

                    if (obj != null) {
                        if (obj.result == 0) {

                            // Value 1 marks the portrait button as busy and disables it. Any other
                            // value clears bUrgentRecord, which ends the polling, and restores the
                            // button.
                            if (obj.value == 1) {
                                mIBtnArr[IB_REMOTE_REC_LANDSCAPE].setImageResource(R.drawable.landscape_urgent_record_p);
                                Drawable drawable = getResources().getDrawable(R.mipmap.remote_urgent_record_p);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setCompoundDrawables(null, drawable, null, null);
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setText("紧急录像中");
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setEnabled(false);
                                UILoadingWindow.getInstance().dismiss();
                            } else {
                                bUrgentRecord = false;
                                mIBtnArr[IB_REMOTE_REC_LANDSCAPE].setImageResource(R.drawable.landscape_urgent_record);
                                Drawable drawable = getResources().getDrawable(R.mipmap.remote_urgent_record);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setCompoundDrawables(null, drawable, null, null);
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setEnabled(true);
                                mBtnArr[BTN_REMOTE_REC_PORTRAIT].setText("紧急录像");
                            }
                        }
                    }
                }

                break;
            }
        }
    }

    private TimerTask mStatusTimeTask = null;

    //定时器
    private TimerTask mRecordIconTask = new TimerTask() {
        @Override
        public void run() {
            mHandle.sendEmptyMessage(MSG_UPDATE_RECORD_ICON);
            // The "state" entry in "heartbeatstate" is read on every tick. Any value other than
            // "false" keeps heartbeats (3029) going. "false" stops them and also stops timeout
            // counting in cases BUS_NET_REPLY_HTTP_CONNECT_ERROR and BUS_NET_REPLY_HTTP_RECIVE_TIMEOUT.
            SharedPreferences preferences = getActivity().getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);
            String state = preferences.getString("state","");
            if (state.equals("false")){
                bHeartSet = false;
            } else {
                bHeartSet = true;
            }
            Log.e("updateinfo：","bHeartSet = " + bHeartSet);

            // This is polling for the urgent record state. It runs only while bUrgentRecord is
            // set, which happens after a successful reply in case BUS_NET_REPLY_RECORD or BUS_NET_REPLY_REMOTE_RECORD_LOCK. It stops when
            // MSG_URGENT_RECORD sees a value other than 1.
            if (bUrgentRecord){ //获取紧急录像状态
                mOkHttpManager.sendCommand(OkHttpManager.CMD_URGENT_RECORD_STATUS, null, null);
            }

            if (bHeartSet) {
                mOkHttpManager.sendCommand(OkHttpManager.CMD_SSID_PWD, null, null);
            }
        }

    };

    private TimerTask mRecordOpenTask = new TimerTask() {
        @Override
        public void run() {
            // Fires once when the app entry, the heartbeat and the SSID match all hold. It then
            // sends encoding and record-enable commands with parm 1 and cancels its own timer, so
            // it never runs again for this registration.
            if ((bAppEnter == true)&&(bFindHeartState == true)&&(bFindWifiState == true) ) {
                bAppEnter = false;
                HttpCodeSet objHttpCodeSet = new HttpCodeSet();
                objHttpCodeSet.parm = 1;
                mOkHttpManager.sendCommand(OkHttpManager.CMD_CODE_SET, objHttpCodeSet, null);
                HttpRecordSet objHttpRecordSet = new HttpRecordSet();
                objHttpRecordSet.parm = 1;
                mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_SET, objHttpRecordSet, null);
                if (mRecordOpenTimer != null) {
                    mRecordOpenTimer.cancel();
                    mRecordOpenTimer = null;
                    mRecordOpenTask.cancel();
                    mRecordOpenTask = null;
                }
            }
        }

    };


    private void doRequestDeviceStatus() {
        // Nothing is sent to the device. A speed of 0.0 is posted to the handler for the speed
        // label.
        Message msg = new Message();
        msg.what = MSG_UPDATE_SPEED;
        msg.obj = 0.0f;
        mHandle.sendMessage(msg);
    }

    private void doUpdateRecordIcon(boolean on) {
        // on keeps a running 0/1 blink and starts one from the stopped tag 2 at 0. off sets 2,
        // which MSG_UPDATE_RECORD_ICON shows as the still image.
        if (on) {
            if ((int) mIVArr[IV_REC_STATUS].getTag() == 0) {
                mIVArr[IV_REC_STATUS].setTag(0);
            } else if ((int) mIVArr[IV_REC_STATUS].getTag() == 1) {
                mIVArr[IV_REC_STATUS].setTag(1);
            } else {
                mIVArr[IV_REC_STATUS].setTag(0);
            }
        } else {
            mIVArr[IV_REC_STATUS].setTag(2);
        }
    }

    private void saveWifiInformation() {
        // Saves the phone's current SSID, with a fixed password, under "wifiinformation", but only
        // when the name has a device prefix. autoConneWifi reads these entries back.
        String strSsid = WIFIManager.getInstance().getSSID(getContext());
        Log.e("mylog", "strSsid =" + strSsid);
        if (!TextUtils.isEmpty(strSsid)) {
            if ((strSsid.contains(WIFI_HEAD)) || (strSsid.contains(WIFI_HEAD1)) || (strSsid.contains(WIFI_HEAD2))) {
                SharedPreferences settings = getActivity().getSharedPreferences("wifiinformation", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("name", strSsid);
                editor.putString("pwd", "12345678");
                editor.commit();
                Log.e("mylog", "strSsid1 =" + strSsid);
            }
        }
    }

    private void autoConneWifi() {
        // Missing entries come back as empty strings and are passed to connectWifi as they are.
        SharedPreferences preferences = getActivity().getSharedPreferences("wifiinformation", Context.MODE_PRIVATE);
        String name = preferences.getString("name","");
        String pwd = preferences.getString("pwd","");
        Log.d("MainActivity", "name is "+ name);
        WIFIManager.getInstance().connectWifi(name, pwd);
    }
    /**
     * 判断是否有sd卡
     */
    private boolean isSDcardExist() {
        // The label text is compared with the inserted string, so this is true only after a
        // heartbeat SD state of 1 or an SD status value of 1.
        String status = mTvArr[TV_SDCARD_STATUS].getText().toString();
        return status.equals(getString(R.string.tip_sdcard_inserted));
    }

    private void sendStatsReport() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the product details saved from the app-connect reply, using empty
                    // strings for missing ones, and posts them as a form body.
                    SharedPreferences sp1 = getActivity().getSharedPreferences("severinformation", Context.MODE_PRIVATE);
                    String product = sp1.getString("product","");
                    String gjversion = sp1.getString("gjversion","");
                    String pid=sp1.getString("pid","");
                    String mac = sp1.getString("mac","");
                    URL url = new URL("http://" + OkHttpManager.STATS_HOST + "/light/core/update/Product_Stats.do?");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");// 提交模式
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    // The location fields are fixed at 12.0, and the other values go into the body
                    // unencoded.
                    String parama = "UserId=admin" + "&DevMac=" + mac + "&DevSnNo=" + pid + "&SoftVer=" + gjversion + "&DevType=" + product + "&DevLongit=" + "12.0" + "&DevLatit=" +"12.0" ;
                    OutputStream out = conn.getOutputStream();
                    out.write(parama.getBytes());
                    out.flush();
                    out.close();
                    // Only a 200 response is read and logged line by line. Any thrown exception is
                    // caught and logged, so a failed report never reaches the caller.
                    int i = conn.getResponseCode();
                    if (i == 200) {
                        // 获得服务器响应的数据
                        InputStream intput = conn.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                intput));
                        // 数据
                        String retData = null;
                        StringBuffer buffer = new StringBuffer();
                        while ((retData = in.readLine()) != null) {
                            buffer.append(retData + "\n");
                        }
                        in.close();
                        Log.i("post", i + "  响应文本：\n" + buffer.toString());
                    }else{
                        Log.i("post",  " post失败");
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    Log.i("post", " post失败11");
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * 获得系统的可用内存
     */
    private String getAvailMemory() {
        FragmentActivity activity = getActivity();
        // Returns the system's available memory as a size string formatted for display.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        //返回当前系统的可用内存
        return Formatter.formatFileSize(getActivity(), memoryInfo.availMem);// 将获取的内存大小规格化

    }

    private float getStorage() {
        // The total and free sizes are formatted only for the log lines. The returned value is
        // computed from the raw block counts.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        String totalSize = Formatter.formatFileSize(getActivity(), blockSize * totalBlocks);
        String availSize = Formatter.formatFileSize(getActivity(), blockSize * availableBlocks);
        final String tip = "存储卡总大小：" + totalSize + "\n存储卡剩余空间：" + availSize;

        Log.i("urgentrecord", tip);
        String strCardSpace = availSize.replace("GB", "");
        Log.e("space","avai = " + availSize);
        Log.e("space","strCardSpace = " + strCardSpace);
        // 剩余空间按GB计算，不依赖格式化文本的单位与区域设置
        float fCardSpace = (blockSize * availableBlocks) / (1000f * 1000f * 1000f);
        Log.e("space","fCardSpace = " + fCardSpace);
        return fCardSpace;
    }

    private void doEnterDevices() {
    }

}
