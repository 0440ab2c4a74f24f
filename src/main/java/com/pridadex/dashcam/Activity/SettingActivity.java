/*
 * Settings screen for a camera reached over Wi-Fi. On start it asks the device for free disk
 * space, firmware version and a chain of setting states, and fills a list of ItemNode rows shown
 * through SetAdapter. Device replies arrive as EventBus messages in onEventMainThread, where each
 * reply updates a row and may send the next query. Taps and back are ignored until the version
 * reply clears mRequestMsg. A firmware check runs across several threads: the main thread, a Timer
 * thread and two worker threads, all coordinated through mUpdateVersionTest, the countdown
 * counters and MsgHandle messages. Confirming the check calls WIFIManager.enableWIfi(false), a 1 s
 * timer counts down 60 s, and an HTTP request after 15 s feeds analyzeJSON, which posts either
 * MSG_UPDATE_VERSION or MSG_UPDATE_NO.
 */
package com.pridadex.dashcam.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pridadex.dashcam.Adapter.SetAdapter;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpAddWatermark;
import com.pridadex.dashcam.Bean.HttpAllState;
import com.pridadex.dashcam.Bean.HttpDefaultFactory;
import com.pridadex.dashcam.Bean.HttpParkMoniiorEbable;
import com.pridadex.dashcam.Bean.HttpReboot;
import com.pridadex.dashcam.Bean.HttpRecordAudio;
import com.pridadex.dashcam.Bean.HttpRecordRatio;
import com.pridadex.dashcam.Bean.HttpRecordTime;
import com.pridadex.dashcam.Bean.HttpSDFree;
import com.pridadex.dashcam.Bean.HttpSDall;
import com.pridadex.dashcam.Bean.HttpSDformat;
import com.pridadex.dashcam.Bean.HttpSensor;
import com.pridadex.dashcam.Bean.HttpShutdownTime;
import com.pridadex.dashcam.Bean.HttpVersion;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.Manager.WIFIManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.View.UIYesNoTipWindow;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * mListener and mItemListener are not declared in this class, so they come from BaseActivity; both
 * are handed to views and to UIYesNoTipWindow here.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Message.what codes for MsgHandle. MSG_UPDATE_VERSION is also used as the tag on the
     * firmware-download prompt, so btn_yes or btn_no carrying tag 0 is treated as that prompt's
     * answer.
     */
    private static final int MSG_UPDATE_VERSION = 0;
    private static final int MSG_UPDATE_NO = 1;
    private static final int MSG_UPDATE_VERSION_FIND = 2;

    /**
     * Values held in mUpdateVersionTest. The timer only counts while it is DOING. MSG_UPDATE_NO
     * picks its toast from OUTTIME, PRODUCT_NAME_DIFFERENT or VERSION_SAME, and VERSION_DIFFERENT
     * leads to the download prompt instead.
     */
    private static final int SERVER_CNN_DOING = 0;
    private static final int SERVER_CNN_OUTTIME = 1;
    private static final int SERVER_CNN_PRODUCT_NAME_DIFFERENT = 2;
    private static final int SERVER_CNN_VERSION_SAME = 3;
    private static final int SERVER_CNN_VERSION_DIFFERENT = 4;

    private ImageButton mIBBack;
    private ListView mLvItems;
    private View mPopView;

    /**
     * A no-argument Handler created during field initialisation binds to the main looper, so
     * messages posted from the Timer thread and the HTTP threads are handled on the UI thread.
     */
    private MsgHandle mHandle = new MsgHandle();
    /**
     * Filled in register() from string-array resources; the selection indices below and the device
     * replies index straight into these arrays.
     */
    private String[] mQualityArr;
    private String[] mRecordRatioArr;
    private String[] mCircleRecArr;
    private String[] mShutdownTimeArr;
    private String[] mSensorArr;
    /**
     * One entry per list row, and mItemsList is built in the same order, so the fixed positions
     * used below (1 to 8, 13 and 19) are both name indices and row indices.
     */
    private String[] mNameArr;

    /**
     * Currently selected index into the matching array; it is passed to ItemsActivity as the
     * "index" extra.
     */
    private int mRecordRatio = 0, mRecordTime = 0, mShutdownTime = 0, mRecordSensor = 0;

    private SetAdapter mAdapter;
    /**
     * Raw byte counts from the device; the display divides by 1024^3 to get gigabytes.
     */
    private long mSDfree = 0;
    private long mSDall = 0;
    /**
     * Set from the version reply and sent to the update server; analyzeJSON compares them with the
     * server's answer. They stay empty until that reply arrives.
     */
    private String strProduct = "";
    private String strVersion = "";
    /**
     * Filled by analyzeJSON from the server's "data" object.
     */
    public String yzyProDownAddr = "";
    private String yzyProType = "";
    private String yzyProVer = "";
    /**
     * Shared with SetAdapter. Rows are changed by setting info and then calling
     * notifyDataSetChanged.
     */
    private ArrayList<ItemNode> mItemsList = new ArrayList<>();

    private OkHttpManager mOkHttpManager = new OkHttpManager();// 创建ok请求对象
    /**
     * Request beans are reused for every send; their parm or result field is set just before each
     * sendCommand.
     */
    private HttpSDformat httpSDformat = new HttpSDformat();
    private HttpDefaultFactory httpDefaultFactory = new HttpDefaultFactory();
    private HttpVersion httpVersion = new HttpVersion();
    private HttpRecordAudio httpRecordAudio = new HttpRecordAudio();
    private HttpAddWatermark httpAddWatermark = new HttpAddWatermark();
    private HttpParkMoniiorEbable httpParkMoniiorEbable = new HttpParkMoniiorEbable();

    private HttpSDFree httpSDFree = new HttpSDFree();
    private HttpReboot httpReboot = new HttpReboot();
    private ProgressDialog mProgressDialog = null;

    /**
     * Stays true until BUS_NET_REPLY_VERSION arrives, whether the reply succeeds or fails. While
     * it is true, every click and the back key are swallowed.
     */
    private boolean mRequestMsg = true;// 获取主线程消息控制
    private int mUpdateVersionTest = 0;// mUpdateVersionTest的值0检测中，1超时，2产品名称不一致，3同一个包，4提示下载最新版本
    /**
     * Incremented on the Timer thread, once per second while the check is DOING, up to 60.
     */
    private int mServerCnnCount = 0;// 定时器计数
    /**
     * Decremented on the main thread once per tick and shown as seconds left. For example, after
     * 10 ticks the count is 10 and the dialog shows 50s. Both counters are reset to 0 and 60 when
     * a check ends.
     */
    private int mServerCnnTotal = 60;// 总定时时长
    /**
     * Created only when null, and cancelled and nulled together with mUpdateCheckTask in three
     * places, so a second confirmation cannot start a second timer.
     */
    private Timer mUpdateCheckTimer = null;// 计时器
    private TimerTask mUpdateCheckTask = null;// 定时器

    @Override
    protected void findView() {
        mIBBack = (ImageButton) findViewById(R.id.ib_back);
        mLvItems = (ListView) findViewById(R.id.lv_setting);
        mPopView = findViewById(R.id.v_popwindow);
    }

    @Override
    protected void setListener() {
        mIBBack.setOnClickListener(mListener);
        mLvItems.setOnItemClickListener(mItemListener);
    }

    /**
     * Back only closes the screen once the version reply has arrived; it unregisters from EventBus
     * after the base handling.
     */
    @Override
    public void onBackPressed() {
        if (!mRequestMsg) {
            super.onBackPressed();
            EventBusManager.getInstance().unregister(this);
        }
    }

    /**
     * Handles two kinds of input. "onClick" comes from buttons, switches and the yes/no popup,
     * where view.getTag() selects the action. "onItemClick" comes from list rows, where which is
     * the row position.
     */
    @Override
    protected void onListener(View view, String onclickName, int which, long id) {
        if (onclickName.equals("onClick")) {
            // This early return also blocks the back button and the popup answers until the
            // version reply is in.
            if (mRequestMsg) {
                return;
            }

            int viewId = view.getId();
            if (viewId == R.id.ib_back) {
                EventBusManager.getInstance().unregister(this);
                finish();
            } else if (viewId == R.id.ib_switch) {
                // The switch's tag is its row position. It is used both to find the ItemNode and
                // to compare against the SetAdapter.ITEM_* constants.
                int tag = (int) view.getTag();
                ItemNode node = mItemsList.get(tag);
                ImageButton ib_item_switch = (ImageButton) view;
                // info "1" means on. Any other value, including null, "" or "0", flips to on. The
                // icon and info change at once, before the device replies.
                if (!TextUtils.isEmpty(node.info) && node.info.equals("1")) {
                    ib_item_switch.setImageResource(R.mipmap.guan);
                    Log.e("mylog", "setactivity录音关");
                    node.info = "0";
                } else {
                    ib_item_switch.setImageResource(R.mipmap.kai);
                    Log.e("mylog", "setactivity录音开");
                    node.info = "1";
                }
                switch (tag) {
                    case SetAdapter.ITEM_RECORD_AUDIO_SWITCH:
                        httpRecordAudio.parm = node.info;
                        Log.e("mylog", "ITEM_RECORD_AUDIO_SWITCH  todo:发送请求录音开关按钮 node.info = " + node.info);
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_AUDIO, httpRecordAudio, null);
                        break;

                    case SetAdapter.ITEM_ADD_WATERMARK_SWITCH:
                        httpAddWatermark.parm = node.info;
                        Log.e("mylog", "ITEM_ADD_WATERMARK_SWITCH  todo:发送请求添加水印开关按钮 node.info = " + node.info);
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_ADD_WATERMARK, httpAddWatermark, null);
                        break;

                    // The OSD and stop-car switches still flip their icon and info above, but send
                    // no request.
                    case SetAdapter.ITEM_OSD_SWITCH:
                        Toast.makeText(this, "发送请求OSD开关按钮", Toast.LENGTH_SHORT).show();
                        break;
                    case SetAdapter.ITEM_STOPCAR_SWITCH:
                        break;
                }
            } else if (viewId == R.id.btn_no) {
                // Only the firmware-download prompt (tag MSG_UPDATE_VERSION) does work on "no". It
                // sets the "heartbeatstate" flag back to "true", resets the countdown, stops any
                // timer, sets the state to DOING and turns Wi-Fi back on.
                UIYesNoTipWindow.getInstance().dismissBottomPop();
                int nWhich = (int) view.getTag();
                if (nWhich == MSG_UPDATE_VERSION) {
                    // The "state" key holds the strings "true" or "false". It is "false" only
                    // while an update check or prompt is open.
                    SharedPreferences heartbeatState = getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);
                    // 存入数据
                    SharedPreferences.Editor editor = heartbeatState.edit();
                    editor.putString("state", "true");
                    editor.commit();

                    mServerCnnCount = 0;
                    mServerCnnTotal = 60;
                    if (mUpdateCheckTimer != null) {
                        mUpdateCheckTimer.cancel();
                        mUpdateCheckTimer = null;
                        // Both the Timer and its task are cancelled, and both are nulled so the
                        // guard in the update-check branch can create new ones.
                        mUpdateCheckTask.cancel();
                        mUpdateCheckTask = null;
                    }
                    mUpdateVersionTest = SERVER_CNN_DOING;
                    //固件更新取消后恢复WIFI
                    if (!WIFIManager.getInstance().isWifiEnable()) {
                        WIFIManager.getInstance().enableWIfi(true);
                    }

                    Log.e("info", "R.id.btn_no  MSG_UPDATE_VERSION");
                }
            } else if (viewId == R.id.btn_yes) {
                UIYesNoTipWindow.getInstance().dismissBottomPop();

                // The tag set on the popup buttons by setButtonListener picks the action confirmed
                // by "yes".
                int nWhich = (int) view.getTag();
                switch (nWhich) {
                    // Before posting this prompt, analyzeJSON stored the download address in the
                    // "bindownloadAddress" preferences. Wi-Fi is not re-enabled here, and the
                    // heartbeat flag stays "false" on entry to UpdateActivity.
                    case MSG_UPDATE_VERSION:
                        mServerCnnCount = 0;
                        mServerCnnTotal = 60;
                        mUpdateVersionTest = SERVER_CNN_DOING;

                        Log.e("info", "doEnterUpdate（）  升级固件显示");
                        Intent intent_update = new Intent(this, UpdateActivity.class);
                        startActivity(intent_update);
                        break;

                    case SetAdapter.ITEM_SHUTDOWN_TIME:
                        // Shutdown time is confirmed first, and only then is its picker opened,
                        // with row 4's name and the current selection.
                        doEnterItems(mNameArr[4], mShutdownTimeArr, mShutdownTime, 4);
                        break;

                    case SetAdapter.ITEM_UPDATE_VERSION:
                        // Starts the firmware check: set the flag to "false", start the countdown
                        // timer, show the progress dialog, turn off Wi-Fi, then query the server
                        // from a delayed thread.
                        SharedPreferences heartbeatState = getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);
                        // 存入数据
                        SharedPreferences.Editor editor = heartbeatState.edit();
                        editor.putString("state", "false");
                        editor.commit();

                        if(mUpdateCheckTimer == null){
                            mUpdateCheckTimer = new Timer();
                            mUpdateCheckTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer thread every 1000 ms, starting at once.
                                    // Each tick while DOING adds one and posts
                                    // MSG_UPDATE_VERSION_FIND. When the count reaches 60, meaning
                                    // 60 ticks or about 60 s, the state becomes OUTTIME and
                                    // MSG_UPDATE_NO is posted. If the state is no longer DOING
                                    // before then, ticks do nothing until the timer is cancelled.
                                    if (mServerCnnCount < 60) {
                                        if (mUpdateVersionTest == SERVER_CNN_DOING) {//如果成功就不发送消息
                                            mServerCnnCount++;
                                            mHandle.sendEmptyMessage(MSG_UPDATE_VERSION_FIND);
                                        }
                                    } else {
                                        Log.e("updateinfo", "超时");
                                        // 在handle中关闭计时器
                                        mUpdateVersionTest = SERVER_CNN_OUTTIME;
                                        mHandle.sendEmptyMessage(MSG_UPDATE_NO);
                                    }
                                }
                            };
                            mUpdateCheckTimer.schedule(mUpdateCheckTask, 0, 1000);
                        }

                        // mProgressDialog is assigned in this same main-thread call, so the first
                        // tick message, posted at delay 0, is handled only after it exists. Its
                        // text is then replaced by the countdown.
                        mProgressDialog = ProgressDialog.show(this,getString(R.string.wait), getString(R.string.tip_find_update));
                        //发请求之前先关闭WIFI
                        if(WIFIManager.getInstance().isWifiEnable()) {
                            WIFIManager.getInstance().enableWIfi(false);
                        }

                        // Sleeps 15000 ms, during which the countdown falls to about 45, then
                        // calls setGetHttp, which starts yet another thread. If this thread is
                        // interrupted, no request is made and only the 60 s timeout ends the
                        // check.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 延时后再请求服务器
                                    Thread.sleep(15000);
                                    setGetHttp();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                    case SetAdapter.ITEM_FORMAT_TFCARD:
                        // parm 1 asks for a format. The dialog stays up until the format and
                        // progress replies in onEventMainThread cancel it.
                        httpSDformat.parm = 1;
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_SD_FORMAT, httpSDformat, null);
                        mProgressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.tip_tf_format));
                        break;

                    case SetAdapter.ITEM_DEFAULT_FACTORY:
                        // The result field is toggled on each confirmation and sent as the request
                        // value: the first confirmation sends 1, the second 0, the third 1 again.
                        // The reboot branch below works the same way.
                        httpDefaultFactory.result = (httpDefaultFactory.result == 1) ? 0 : 1;
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_DEFAULT_FACTORY, httpDefaultFactory, null);
                        break;

                    case SetAdapter.ITEM_REBOOT:
                        httpReboot.result = (httpReboot.result == 1) ? 0 : 1;
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_REBOOT, httpReboot, null);
                        break;
                }
            }
        } else if (onclickName.equals("onItemClick")) {
            switch (which) {
                case SetAdapter.ITEM_WIFI_CONFIG:
                    startActivity(new Intent(this, SettingWifiPwd.class));
                    break;

                case SetAdapter.ITEM_CIRCULAR_RECORD:
                    // Rows 3 and 13 pass fixed name indices, while the sensor and ratio rows use
                    // which. That only works when those ITEM_* constants equal their row
                    // positions.
                    doEnterItems(mNameArr[3], mCircleRecArr, mRecordTime, 3);
                    break;

                case SetAdapter.ITEM_SHUTDOWN_TIME:
                    // Shutdown time, TF format, factory reset, reboot and firmware update first
                    // show a yes/no popup tagged with the row. The action happens in the btn_yes
                    // branch.
                    UIYesNoTipWindow.getInstance()
                            .setMessage(getString(R.string.tf_shutdown_time), getString(R.string.tip_shutdown_time))
                            .setButtonListener(which, mListener)
                            .showBottomPop(this, mPopView, true);
                    break;

                case SetAdapter.ITEM_SENSOR:
                    doEnterItems(mNameArr[which], mSensorArr, mRecordSensor, which);
                    break;

                case SetAdapter.ITEM_RECORD_RATIO:
                    doEnterItems(mNameArr[which], mRecordRatioArr, mRecordRatio, which);
                    break;

                case SetAdapter.ITEM_VERSION:
                    Log.e("mylog", "ITEM_VERSION  todo:发送请求固件版本 okhttp");
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_SOFTWARE_VERSION, null, null);
                    break;

                case SetAdapter.ITEM_UPDATE_VERSION:
                    UIYesNoTipWindow.getInstance()
                            .setMessage(getString(R.string.tf_update_version), getString(R.string.tip_update_version))
                            .setButtonListener(which, mListener)
                            .showBottomPop(this, mPopView, true);
                    break;

                case SetAdapter.ITEM_FORMAT_TFCARD:
                    UIYesNoTipWindow.getInstance()
                            .setMessage(getString(R.string.tf_format), getString(R.string.tip_format))
                            .setButtonListener(which, mListener)
                            .showBottomPop(this, mPopView, true);
                    break;

                case SetAdapter.ITEM_DEFAULT_FACTORY:
                    UIYesNoTipWindow.getInstance()
                            .setMessage(getString(R.string.default_factory), getString(R.string.tip_reboot))
                            .setButtonListener(which, mListener)
                            .showBottomPop(this, mPopView, true);
                    break;

                case SetAdapter.ITEM_QUALITY:
                    // Quality always opens with selection 1; no quality state is read back from
                    // the device.
                    doEnterItems(mNameArr[13], mQualityArr, 1, 13);
                    break;

                case SetAdapter.ITEM_CPU_PERCENT:
                    // The CPU, memory, TF-space and temperature rows only show a toast and send
                    // nothing.
                    Toast.makeText(this, "发送请求CPU百分比", Toast.LENGTH_SHORT).show();
                    break;

                case SetAdapter.ITEM_MEMERY_PERCENT:
                    Toast.makeText(this, "发送请求内存百分比", Toast.LENGTH_SHORT).show();
                    break;

                case SetAdapter.ITEM_TFCARD_SPACE_PERCENT:
                    Toast.makeText(this, "发送请求TF卡使用百分比", Toast.LENGTH_SHORT).show();
                    break;

                case SetAdapter.ITEM_TEMPERATURE:
                    Toast.makeText(this, "发送请求设备温度", Toast.LENGTH_SHORT).show();
                    break;

                case SetAdapter.ITEM_REBOOT:
                    UIYesNoTipWindow.getInstance()
                            .setMessage(getString(R.string.reboot), getString(R.string.tip_reboot))
                            .setButtonListener(which, mListener)
                            .showBottomPop(this, mPopView, true);
                    break;

                case SetAdapter.ITEM_DEVICEUSER:
                    startActivity(new Intent(this, GetDeviceUserActivity.class));
                    break;
            }
        }
    }

    /**
     * Runs on the main thread and drives the firmware-check UI: countdown text, ending a check,
     * and the download prompt.
     */
    public class MsgHandle extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_VERSION_FIND://版本检测倒计时
                    mServerCnnTotal = mServerCnnTotal - 1;
                    // Relies on mProgressDialog being non-null, which holds because the dialog is
                    // shown in the same main-thread call that schedules the timer.
                    mProgressDialog.setMessage("正在检测固件版本(" + mServerCnnTotal + "s)");
                    Log.e("updateinfo", "MSG_UPDATE_VERSION_FIND  mServerCnnTotal = " + mServerCnnTotal);
                    break;

                case MSG_UPDATE_NO:
                    // 关闭计时器
                    if (mUpdateCheckTimer != null) {
                        mUpdateCheckTimer.cancel();
                        mUpdateCheckTimer = null;
                        mUpdateCheckTask.cancel();
                        mUpdateCheckTask = null;
                    }

                    if (mProgressDialog != null) {
                        mProgressDialog.cancel();
                    }
                    mServerCnnCount = 0;// 恢复计数
                    mServerCnnTotal = 60;
                    // The toast is chosen by why the check ended. The state is then reset to DOING
                    // so the next check starts clean.
                    if (mUpdateVersionTest == SERVER_CNN_OUTTIME) {
                        Toast.makeText(getApplicationContext(), "连接服务器超时，请检查手机移动数据是否打开.", Toast.LENGTH_SHORT).show();
                    } else if (mUpdateVersionTest == SERVER_CNN_PRODUCT_NAME_DIFFERENT) {
                        Toast.makeText(getApplicationContext(), "产品型号不一致，不能升级,请检查设备.", Toast.LENGTH_SHORT).show();
                    } else if (mUpdateVersionTest == SERVER_CNN_VERSION_SAME) {
                        Toast.makeText(getApplicationContext(), "固件版本已经是最新版本，不用升级.", Toast.LENGTH_SHORT).show();
                    }
                    mUpdateVersionTest = SERVER_CNN_DOING;
                    // After 2500 ms this background thread turns Wi-Fi back on if it is off and
                    // sets the heartbeat flag to "true".
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2500);
                                if (!WIFIManager.getInstance().isWifiEnable()) {
                                    WIFIManager.getInstance().enableWIfi(true);
                                }
                                SharedPreferences heartbeatState = getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);
                                // 存入数据
                                SharedPreferences.Editor editor = heartbeatState.edit();
                                editor.putString("state", "true");
                                editor.commit();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();//延迟后重新打开WIFI
                    Log.e("updateinfo", "MSG_UPDATE_NO  mUpdateVersionTest = " + mUpdateVersionTest);
                    break;
                case MSG_UPDATE_VERSION:
                    // Shown only after analyzeJSON finds a newer version. The buttons carry the
                    // MSG_UPDATE_VERSION tag, so "yes" opens UpdateActivity and "no" restores
                    // Wi-Fi.
                    UIYesNoTipWindow.getInstance()
                            .setMessage(getString(R.string.tf_update_version), "检测到固件新版本V" + yzyProVer + ",是否升级？")
                            .setButtonListener(MSG_UPDATE_VERSION, mListener)
                            .showBottomPop(SettingActivity.this, mPopView, true);
                    break;
            }
        }
    }

    /**
     * One list row. name comes from mNameArr. info is either the shown value text or, for switch
     * rows, "0" or "1".
     */
    public class ItemNode {
        public String info;
        public String name;
    }

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void register() {
        // Arrays are loaded before the rows are built, because the rows are sized from mNameArr
        // and the reply handlers index these arrays.
        mQualityArr = getResources().getStringArray(R.array.quality_arr);
        mRecordRatioArr = getResources().getStringArray(R.array.redio_ratio);
        mCircleRecArr = getResources().getStringArray(R.array.circle_rec_arr);
        mShutdownTimeArr = getResources().getStringArray(R.array.shutdown_time_arr);
        mSensorArr = getResources().getStringArray(R.array.sensor_arr);
        mNameArr = getResources().getStringArray(R.array.set_name_arr);
        for (int i = 0; i < mNameArr.length; i++) {
            ItemNode node = new ItemNode();
            node.name = mNameArr[i];
            mItemsList.add(node);
        }

        // Only row 0 starts with an empty string; the other rows keep null info until a reply
        // fills them.
        mItemsList.get(0).info = "";
        // subscribed before the requests go out, so no early reply is lost
        EventBusManager.getInstance().register(this);

        // The CMD_ALL_STATE query begins with record audio. Each GET_ALL_STATE reply sends the
        // next one: audio, watermark, record time, shutdown time, sensor, then ratio, where the
        // chain stops.
        mOkHttpManager.sendCommand(OkHttpManager.CMD_SD_FREE, null, null);
        HttpAllState httpAllStateRecordAudio = new HttpAllState();
        httpAllStateRecordAudio.parm = OkHttpManager.CMD_RECORD_AUDIO;
        mOkHttpManager.sendCommand(OkHttpManager.CMD_ALL_STATE, httpAllStateRecordAudio, null);

        // This reply is what clears mRequestMsg and unlocks the screen.
        mOkHttpManager.sendCommand(OkHttpManager.CMD_SOFTWARE_VERSION, null, null);

        mAdapter = new SetAdapter(this, mItemsList, mListener);
        mLvItems.setAdapter(mAdapter);

        Log.e("mylog", "进入 SettingActivity  函数register()函数register()函数");
    }

    @Override
    protected void unregister() {
    }

    /**
     * Opens ItemsActivity with a title, the option strings, the current selection index and the
     * row number as "type".
     */
    private void doEnterItems(String title, String[] items, int index, int type) {
        Intent intent = new Intent(this, ItemsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public void onEventMainThread(EventBusManager.EventMsg event) {
        // Dispatches device replies by event.what. The cases listed first are received but
        // ignored.
        switch (event.what) {
            case EventBusManager.BUS_NET_REPLY_AUDIO:
            case EventBusManager.BUS_NET_REPLY_SETRESULT_AUDIO:
            case EventBusManager.BUS_NET_REPLY_OSD:
            case 18:
            case EventBusManager.BUS_NET_REPLY_PARKMONITOR:
            case EventBusManager.BUS_NET_REPLY_SETRESULT_PARKMONITOR:
            case EventBusManager.BUS_NET_REPLY_CPU_PERCENT:
            case EventBusManager.BUS_NET_REPLY_MEMERY_PERCENT:
            case EventBusManager.BUS_NET_REPLY_TFCARD_SPACE_PERCENT:
            case EventBusManager.BUS_NET_REPLY_TEMPERATURE:
            case EventBusManager.BUS_NET_REPLY_REBOOT:
            case EventBusManager.BUS_NET_REPLY_SET_QURATY:
                break;
            case EventBusManager.BUS_NET_REPLY_DISKSPACE:
                // Free and total bytes are shown on row 7. For example, 16106127360 bytes gives
                // 16106127360*100/1024^3 = 1500 in long division, and 1500/100f = 15.0, shown as
                // "15.00GB". The long division truncates, so 1.999 GiB shows as 1.99.
                HttpSDFree objhttpSDFree = (HttpSDFree) event.obj;
                if (event.obj != null) {
                    DecimalFormat decim_setactivity = new DecimalFormat("#0.00");
                    mSDfree = objhttpSDFree.freevalue;
                    mSDall = objhttpSDFree.totalvalue;
                    float fSDfree = (float) (mSDfree * 100 / 1024 / 1024 / 1024) / 100.0f;
                    float fSDall = (float) (mSDall * 100 / 1024 / 1024 / 1024) / 100.0f;
                    ItemNode node = mItemsList.get(7);
                    node.info = decim_setactivity.format(fSDfree) + "GB / " + decim_setactivity.format(fSDall) + "GB";
                    Log.e("mylog", "todo: 获取剩余磁盘空间回复 并更新UI objhttpSDFree.value =" + objhttpSDFree.value);
                    Log.e("mylog", "todo: 获取剩余磁盘空间回复 并更新UI fSDfree =" + fSDfree);
                    Log.e("mylog", "todo: 获取总磁盘空间 并更新UI objhttpVersion.version =" + node.info);
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case EventBusManager.BUS_NET_REPLY_GET_ALL_STATE:
                // Each branch matches the parm echoed in the reply, updates its row, and sends the
                // next query in the chain. A fresh HttpAllState carries the next parm.
                HttpAllState objhttpAllState = (HttpAllState) event.obj;
                HttpAllState httpAllState = new HttpAllState();

                if (objhttpAllState != null) {
                    if (objhttpAllState.result == 0) {
                        if (objhttpAllState.parm == OkHttpManager.CMD_RECORD_AUDIO) {
                            mItemsList.get(1).info = Integer.toString(objhttpAllState.Status_record_audio);
                            mAdapter.notifyDataSetChanged();

                            httpAllState.parm = OkHttpManager.CMD_ADD_WATERMARK;
                            mOkHttpManager.sendCommand(OkHttpManager.CMD_ALL_STATE, httpAllState, null);
                        } else if (objhttpAllState.parm == OkHttpManager.CMD_ADD_WATERMARK) {
                            mItemsList.get(2).info = Integer.toString(objhttpAllState.Status_add_watermark);
                            mAdapter.notifyDataSetChanged();

                            httpAllState.parm = OkHttpManager.CMD_RECORD_TIME;
                            mOkHttpManager.sendCommand(OkHttpManager.CMD_ALL_STATE, httpAllState, null);
                        } else if (objhttpAllState.parm == OkHttpManager.CMD_RECORD_TIME) {
                            ItemNode node3 = mItemsList.get(3);

                            int tmpCircleRecITem = 0;
                            // The device's record-time value is mapped to an option index: 0 to 2,
                            // 1 to 1, and 3 or 5 to 0. Any other value also falls back to 0.
                            if(objhttpAllState.Status_record_time == 0){
                                tmpCircleRecITem = 2;
                            }else if (objhttpAllState.Status_record_time == 1) {
                                tmpCircleRecITem = 1;
                            } else if (objhttpAllState.Status_record_time == 3) {
                                tmpCircleRecITem = 0;
                            } else if (objhttpAllState.Status_record_time == 5) {
                                tmpCircleRecITem = 0;
                            }

                            node3.info= mCircleRecArr[tmpCircleRecITem];
                            mRecordTime = tmpCircleRecITem;

                            mAdapter.notifyDataSetChanged();

                            httpAllState.parm = OkHttpManager.CMD_SHUTDOWN_TIME;
                            mOkHttpManager.sendCommand(OkHttpManager.CMD_ALL_STATE, httpAllState, null);
                        } else if (objhttpAllState.parm == OkHttpManager.CMD_SHUTDOWN_TIME) {
                            ItemNode node4 = mItemsList.get(4);

                            int tmpShutDownTimeITem = 0;
                            // Shutdown values run in reverse: 0 to 5, 1 to 4, 2 to 3, 3 to 2, 4 to
                            // 1, and any other value to 0.
                            if (objhttpAllState.Status_shutdown_time == 0) {
                                tmpShutDownTimeITem = 5;
                            } else if (objhttpAllState.Status_shutdown_time == 1) {
                                tmpShutDownTimeITem = 4;
                            } else if (objhttpAllState.Status_shutdown_time == 2) {
                                tmpShutDownTimeITem = 3;
                            } else if (objhttpAllState.Status_shutdown_time == 3) {
                                tmpShutDownTimeITem = 2;
                            } else if (objhttpAllState.Status_shutdown_time == 4) {
                                tmpShutDownTimeITem = 1;
                            }

                            node4.info = mShutdownTimeArr[tmpShutDownTimeITem];
                            mShutdownTime = tmpShutDownTimeITem;

                            mAdapter.notifyDataSetChanged();

                            httpAllState.parm = OkHttpManager.CMD_SENSOR;
                            mOkHttpManager.sendCommand(OkHttpManager.CMD_ALL_STATE, httpAllState, null);
                        } else if (objhttpAllState.parm == OkHttpManager.CMD_SENSOR) {
                            ItemNode node5 = mItemsList.get(5);

                            int tmpGesenSorItem = 0;
                            // Sensor values also run in reverse: 0 to 3, 1 to 2, 2 to 1, and any
                            // other value to 0.
                            if (objhttpAllState.Status_record_senor == 0) {
                                tmpGesenSorItem = 3;
                            } else if (objhttpAllState.Status_record_senor == 1) {
                                tmpGesenSorItem = 2;
                            } else if (objhttpAllState.Status_record_senor == 2) {
                                tmpGesenSorItem = 1;
                            }

                            node5.info = mSensorArr[tmpGesenSorItem];
                            mRecordSensor = tmpGesenSorItem;

                            mAdapter.notifyDataSetChanged();

                            httpAllState.parm = OkHttpManager.CMD_RECORD_RATIO;
                            mOkHttpManager.sendCommand(OkHttpManager.CMD_ALL_STATE, httpAllState, null);
                        } else if (objhttpAllState.parm == OkHttpManager.CMD_RECORD_RATIO) {
                            // Unlike the branches above, the ratio value is used directly as the
                            // array index. It must lie within mRecordRatioArr. This branch ends
                            // the chain.
                            mItemsList.get(6).info = mRecordRatioArr[objhttpAllState.Status_record_ratio];//录像分辨率
                            mRecordRatio = objhttpAllState.Status_record_ratio;
                            mAdapter.notifyDataSetChanged();

                        } else if (objhttpAllState.parm == OkHttpManager.CMD_PARK_MONITOR_ENABLE) {
                            // Park-monitor state goes to row 19. The chain above never requests
                            // it.
                            mItemsList.get(19).info = Integer.toString(objhttpAllState.Status_record_stopcar);//停车录像
                            mAdapter.notifyDataSetChanged();

                        }

                        Log.e("mylog", "todo: 获取所有参数 并更新UI BUS_NET_REPLY_GET_ALL_STATE objhttpAllState.parm =" + objhttpAllState.parm);
                    } else {
                        // A non-zero result shows this toast, and the chain stops because no next
                        // query is sent.
                        Toast.makeText(this, "获取参数失败!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case EventBusManager.BUS_NET_REPLY_SET_RECORD_RATIO:
                HttpRecordRatio objhttpRecordRatio = (HttpRecordRatio) event.obj;
                if (objhttpRecordRatio != null && objhttpRecordRatio.result == 0) {
                    // Replies to setting changes use the returned parm or time directly as the
                    // array index, without the remapping applied to GET_ALL_STATE values.
                    mItemsList.get(6).info = mRecordRatioArr[objhttpRecordRatio.parm];
                    mRecordRatio = objhttpRecordRatio.parm;
                    Log.e("mylog", "todo:   获取设置录像分辨率回复 并更新UI objhttpRecordRatio = " + objhttpRecordRatio.parm);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case EventBusManager.BUS_NET_REPLY_SET_RECTIME:
                HttpRecordTime objhttpRecordTime = (HttpRecordTime) event.obj;
                if (objhttpRecordTime != null && objhttpRecordTime.result == 0) {
                    mItemsList.get(3).info = mCircleRecArr[objhttpRecordTime.time];
                    mRecordTime = objhttpRecordTime.time;
                    Log.e("mylog", "todo:  获取设置录像时间回复 并更新UI objhttpRecordTime = " + objhttpRecordTime.time);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case EventBusManager.BUS_NET_REPLY_SET_SENSOR:
                HttpSensor objhttpSensor = (HttpSensor) event.obj;
                if (objhttpSensor != null && objhttpSensor.result == 0) {
                    mItemsList.get(5).info = mSensorArr[objhttpSensor.parm];
                    mRecordSensor = objhttpSensor.parm;
                    Log.e("mylog", "todo:   获取设置传感器回复 并更新UI objhttpSensor = " + objhttpSensor.parm);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case EventBusManager.BUS_NET_REPLY_SET_SHUTDOWN_TIME:
                HttpShutdownTime objhttpShutdownTime = (HttpShutdownTime) event.obj;
                if (objhttpShutdownTime != null && objhttpShutdownTime.result == 0) {
                    mItemsList.get(4).info = mShutdownTimeArr[objhttpShutdownTime.time];
                    mShutdownTime = objhttpShutdownTime.time;
                    Log.e("mylog", "todo:  获取设置关机时长回复 并更新UI objhttpShutdownTime = " + objhttpShutdownTime.time);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case EventBusManager.BUS_NET_REPLY_VERSION:
                // Row 8 shows the version. Product and version are kept for the update check.
                // Whether the reply succeeds or fails, mRequestMsg is cleared below.
                HttpVersion objhttpVersion = (HttpVersion) event.obj;
                if (objhttpVersion == null)
                {
                    Toast.makeText(this, "版本获取失败", Toast.LENGTH_SHORT).show();
                    Log.e("mylog", "ver failed");
                } else {
                    ItemNode node9 = mItemsList.get(8);
                    node9.info = objhttpVersion.version;
                    strProduct = objhttpVersion.product;
                    strVersion = objhttpVersion.version;
                    Log.e("mylog", "todo: 获取固件版本回复 并更新UI objhttpVersion.version =" + node9.info);
                    Log.e("mylog", "todo: 获取固件版本回复 并更新UI objhttpVersion.strVersion =" + strVersion);

                    mAdapter.notifyDataSetChanged();
                }
                mRequestMsg = false;// 此后允许点击操作
                break;
            case EventBusManager.BUS_NET_REPLY_TFCARD_FORMAT:
                HttpSDformat objhttpSDformat = (HttpSDformat) event.obj;

                // A successful start begins polling the format progress. A failure closes the
                // dialog and shows an error popup tagged with this event's code.
                if (objhttpSDformat != null && objhttpSDformat.result == 0) {
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_SD_FORMAT_PROGRESS, null, null);
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.cancel();
                    }

                    UIYesNoTipWindow.getInstance()
                            .setMessage(getString(R.string.tf_format_error), getString(R.string.tip_format_error))
                            .setButtonListener(event.what, mListener)
                            .showBottomPop(this, mPopView, false);
                }
                break;
            case EventBusManager.BUS_NET_REPLY_ALL_DISKSPACE:
                // Only the total is updated here; the free value comes from the last free-space
                // reply. The list is refreshed even when this reply fails.
                HttpSDall objhttpSDall = (HttpSDall) event.obj;
                DecimalFormat decim_setactivity = new DecimalFormat("#0.00");
                if (objhttpSDall != null && objhttpSDall.result == 0) {
                    mSDall = objhttpSDall.value;
                    Log.e("mylog", "todo: 获取剩余磁盘空间回复 并更新UI mSDfree =" + mSDfree);
                    float fSDfree = (float) (mSDfree * 100 / 1024 / 1024 / 1024) / 100.0f;
                    float fSDall = (float) (mSDall * 100 / 1024 / 1024 / 1024) / 100.0f;
                    ItemNode node7 = mItemsList.get(7);
                    node7.info = decim_setactivity.format(fSDfree) + "GB / " + decim_setactivity.format(fSDall) + "GB";
                    Log.e("mylog", "todo: 获取剩余磁盘空间回复 并更新UI fSDfree =" + fSDfree);
                    Log.e("mylog", "todo: 获取总磁盘空间 并更新UI objhttpVersion.version =" + node7.info);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case EventBusManager.BUS_NET_REPLY_FROMAT_PROGRESS:
                HttpSDformat objhttpSDformat_state = (HttpSDformat) event.obj;

                // A result of 0 to 99 means still formatting, so progress is requested again at
                // once. 100 means done, and free space is queried again. Anything else, including
                // a null reply, ends with the error popup.
                if (event.obj != null && objhttpSDformat_state.result >= 0 && objhttpSDformat_state.result < 100) {
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_SD_FORMAT_PROGRESS, null, null);//格式化卡的状态是进度百分比
                } else {
                    if (objhttpSDformat_state != null && objhttpSDformat_state.result == 100) {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }

                        Toast.makeText(this, "SD卡格式化成功!", Toast.LENGTH_SHORT).show();
                        mOkHttpManager.sendCommand(OkHttpManager.CMD_SD_FREE, null, null);
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }

                        UIYesNoTipWindow.getInstance()
                                .setMessage(getString(R.string.tf_format_error), getString(R.string.tip_format_error))
                                .setButtonListener(event.what, mListener)
                                .showBottomPop(this, mPopView, false);
                    }
                }
                break;
            case EventBusManager.BUS_NET_REPLY_DEFAULT_FACTORY:
                HttpDefaultFactory objhttpDefaultFactory = (HttpDefaultFactory) event.obj;

                // On success the screen unregisters from EventBus and closes. On failure it only
                // shows a toast.
                if (objhttpDefaultFactory != null && objhttpDefaultFactory.result == 0) {
                    Log.e("addddecive11", "BUS_NET_REPLY_DEFAULT_FACTORY ----->恢复出厂设置成功");
                    Toast.makeText(this, "恢复出厂设置成功!", Toast.LENGTH_SHORT).show();
                    EventBusManager.getInstance().unregister(this);
                    finish();
                } else {
                    Log.e("addddecive11", "BUS_NET_REPLY_DEFAULT_FACTORY ----->恢复出厂设置失败");
                    Toast.makeText(this, "恢复出厂设置失败!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sends the same three queries as register(): free space, the start of the setting-state
     * chain, and the firmware version.
     */
    public void onGetCommandParameterStatus() {
        mOkHttpManager.sendCommand(OkHttpManager.CMD_SD_FREE, null, null);
        HttpAllState httpAllStateRecordAudio = new HttpAllState();
        httpAllStateRecordAudio.parm = OkHttpManager.CMD_RECORD_AUDIO;
        mOkHttpManager.sendCommand(OkHttpManager.CMD_ALL_STATE, httpAllStateRecordAudio, null);

        mOkHttpManager.sendCommand(OkHttpManager.CMD_SOFTWARE_VERSION, null, null);
    }

    /*
     * 使用HttpUrlConnection的get请求
     */
    private void setGetHttp() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String path = "http://" + OkHttpManager.UPDATE_HOST + "/light/core/yzyupdate/yzy_update_app.do?UserId=admin&ProType="
                            + URLEncoder.encode(String.valueOf(strProduct), "UTF-8")
                            + "&ProVer=" + URLEncoder.encode(String.valueOf(strVersion), "UTF-8");
                    Log.e("updateinfo", "setGetHttp  path:" + path);
                    URL url = new URL(path);

                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setRequestMethod("GET");

                    if (urlc.getResponseCode() == 200) {
                        InputStream in = urlc.getInputStream();
                        StringBuffer sb = new StringBuffer();
                        BufferedReader mReader = new BufferedReader(new InputStreamReader(in));
                        String line = null;
                        while ((line = mReader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        mReader.close();
                        Log.e("updateinfo", "post2---响应文本:\n" + sb.toString());

                        if (!TextUtils.isEmpty(sb.toString())) {
                            analyzeJSON(sb.toString());
                        }
                    }
                    urlc.disconnect();
                } catch (Exception e) {
                    mUpdateVersionTest = SERVER_CNN_OUTTIME;
                    mHandle.sendEmptyMessage(MSG_UPDATE_NO);

                    Log.e("updateinfo", "setGetHttp  e = " + e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * JSON解析函数
     *
     * @param strResult Json格式数据
     */
    public void analyzeJSON(String strResult) {
        try {
            // 创建一个JSONObject对象
            JSONObject jsonTmpObject = new JSONObject(strResult);
            String jsondata = jsonTmpObject.optString("data", null);
            if (!TextUtils.isEmpty(jsondata)) {
                JSONObject jsonTmpObjectData = new JSONObject(jsondata);
                yzyProType = jsonTmpObjectData.optString("yzyProType", null);
                yzyProVer = jsonTmpObjectData.optString("yzyProVer", null);
                yzyProDownAddr = jsonTmpObjectData.optString("yzyProDownAddr", null);

                Log.e("updateinfo", "analyzeJSON2解析的结果：yzyProType:" + yzyProType + " yzyProVer:" + yzyProVer + " yzyProDownAddr:" + yzyProDownAddr);
                Log.e("updateinfo", "strProduct = " + strProduct + "aa");
                Log.e("updateinfo", "yzyProType = " + yzyProType + "aa");
                Log.e("updateinfo", "strVersion = " + strVersion + " yzyProVer = " + yzyProVer);

                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }

                // Requires an exact string match between the device's product and the server's
                // yzyProType.
                if (strProduct.equals(yzyProType))//判断型号
                {
                    String versionStr = strVersion.replace(".", "");
                    versionStr = versionStr.substring(0, 4);
                    int dVersion = Integer.parseInt(versionStr);
                    versionStr = yzyProVer.replace(".", "");
                    versionStr = versionStr.substring(0, 4);
                    int dyzyProVer = Integer.parseInt(versionStr);
                    Log.e("updateinfo", "dVersion = " + dVersion + "aa");
                    Log.e("updateinfo", "dyzyProVer = " + dyzyProVer + "aa");
                    if (dVersion >= dyzyProVer) {
                        mUpdateVersionTest = SERVER_CNN_VERSION_SAME;
                        mHandle.sendEmptyMessage(MSG_UPDATE_NO);
                    } else {
                        //关闭定时器
                        if (mUpdateCheckTimer != null) {
                            mUpdateCheckTimer.cancel();
                            mUpdateCheckTimer = null;
                            mUpdateCheckTask.cancel();
                            mUpdateCheckTask = null;
                        }

                        SharedPreferences shardUpdate = getSharedPreferences("bindownloadAddress", Context.MODE_PRIVATE);
                        // 存入数据
                        SharedPreferences.Editor editor = shardUpdate.edit();
                        editor.putString("ProDownAddr", yzyProDownAddr);
                        editor.commit();

                        mUpdateVersionTest = SERVER_CNN_VERSION_DIFFERENT;
                        mHandle.sendEmptyMessage(MSG_UPDATE_VERSION);
                    }
                } else {
                    mUpdateVersionTest = SERVER_CNN_PRODUCT_NAME_DIFFERENT;
                    mHandle.sendEmptyMessage(MSG_UPDATE_NO);
                    Log.e("updateinfo", "产品型号不一致");
                }
            }
        } catch (Exception e) {
            // JSON, substring and number-parse failures all end the check with the OUTTIME toast
            // through MSG_UPDATE_NO.
            mUpdateVersionTest = SERVER_CNN_OUTTIME;
            mHandle.sendEmptyMessage(MSG_UPDATE_NO);
            Log.e("updateinfo", "analyzeJSON解析超时");
            e.printStackTrace();
        }
    }
}
