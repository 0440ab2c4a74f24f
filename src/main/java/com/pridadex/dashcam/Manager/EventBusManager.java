/*
 * Wraps the default greenrobot EventBus so the app can register subscribers and broadcast numbered
 * messages between components. Each post goes out as an EventMsg whose what field holds one of the
 * integer ids declared here and whose obj field may carry a payload. A subscriber must be
 * registered before a post to receive it, and should be unregistered when it is done. Every call
 * catches and logs any exception instead of throwing it to the caller.
 */
package com.pridadex.dashcam.Manager;

import android.util.Log;

import de.greenrobot.event.EventBus;

public class EventBusManager {
    /**
     * Created on the first getInstance call and then kept. The class holds no other state, since
     * all posting goes through EventBus.getDefault().
     */
    private static EventBusManager mManager;

    /**
     * Message ids carried in EventMsg.what. Receivers tell messages apart only by this number. The
     * values run 0 to 68 with no repeats, so any new id must take an unused value.
     */
    public static final int BUS_NOTIFY_CONNED_WIFI = 0;

    public static final int BUS_HIDE_BOTTOMBAR = 1;
    public static final int BUS_SHOW_BOTTOMBAR = 2;

    public static final int BUS_NOTIFY_FULLSCREEN = 3;

    public static final int BUS_NOTIFY_EXIT_FULLSCREEN = 4;

    public static final int BUS_UPDATEUI_FULLSCREEN = 5;
    public static final int BUS_UPDATEUI_EXIT_FULLSCREEN = 6;

    public static final int BUS_NET_REPLY_FLIP = 7;
    public static final int BUS_NET_REPLY_RECORD = 8;
    public static final int BUS_NET_REPLY_SNAP = 9;
    public static final int BUS_NET_REPLY_AUDIO = 10;
    public static final int BUS_NET_REPLY_RECORD_STATUS = 11;
    public static final int BUS_NET_REPLY_SDCARD_STATUS = 12;
    public static final int BUS_NET_CNN_STATUS = 13;
    public static final int BUS_NET_REPLY_ISP = 14;
    public static final int BUS_NET_REPLY_SETRESULT_ISP = 15;
    public static final int BUS_NET_REPLY_SETRESULT_AUDIO = 16;
    public static final int BUS_NET_REPLY_OSD = 17;
    public static final int BUS_NET_REPLY_SETRESULT_OSD = 18;
    public static final int BUS_NET_REPLY_PARKMONITOR = 19;
    public static final int BUS_NET_REPLY_SETRESULT_PARKMONITOR = 20;

    public static final int BUS_NET_REPLY_DISKSPACE = 21;

    public static final int BUS_NET_REPLY_CPU_PERCENT = 22;
    public static final int BUS_NET_REPLY_MEMERY_PERCENT = 23;
    public static final int BUS_NET_REPLY_TFCARD_SPACE_PERCENT = 24;
    public static final int BUS_NET_REPLY_TEMPERATURE = 25;
    public static final int BUS_NET_REPLY_VERSION = 26;
    public static final int BUS_NET_REPLY_REBOOT = 27;
    public static final int BUS_NET_REPLY_DEFAULT_FACTORY = 28;
    public static final int BUS_NET_REPLY_TFCARD_FORMAT = 29;
    public static final int BUS_NET_REPLY_SET_RECTIME = 30;
    public static final int BUS_NET_REPLY_SET_QURATY = 31;
    public static final int BUS_NET_REPLY_SET_SENSOR = 32;
    public static final int BUS_NET_REPLY_HEARTBEAT = 33;
    public static final int BUS_NOTIFY_DISCNN_WIFI = 34;
    public static final int BUS_NET_REPLY_SET_RECORD_RATIO = 35;
    public static final int BUS_NET_REPLY_GET_ALL_STATE = 36;
    public static final int BUS_NET_REPLY_ALL_DISKSPACE = 37;
    public static final int BUS_NET_FILELIST = 38;
    public static final int BUS_EXIT_PROCESS = 39;
    public static final int BUS_NET_REPLY_SET_SYSTEM_DATA = 40;
    public static final int BUS_NET_REPLY_SET_SYSTEM_TIME = 41;
    public static final int BUS_NET_REPLY_GET_URGENT_RECORD_STATUS = 42;
    public static final int BUS_NET_REPLY_SET_WIFI_PWD = 43;
    public static final int BUS_NET_REPLY_AUDIO_STATUS = 44;

    public static final int BUS_NET_REPLY_FILE_LOCKED = 45;
    public static final int BUS_NET_REPLY_FILE_UNLOCKED = 46;
    public static final int BUS_NOTIFY_LOCAL_RECORD_START = 47;
    public static final int BUS_NOTIFY_LOCAL_RECORD_STOP = 48;
    public static final int BUS_RESIZE_SV_PORTRAIT = 49;
    public static final int BUS_NET_DELETE_FILE = 50;
    public static final int BUS_NET_REPLY_CODE_SET = 51;
    public static final int BUS_NET_REPLY_RECORD_SET = 52;
    public static final int BUS_NET_REPLY_REFRESHLIST = 53;
    public static final int BUS_NOTIFY_MAKE_FILE_LIGHT = 54;
    public static final int BUS_NET_REPLY_GET_SSID_PWD = 55;
    public static final int BUS_FIND_CONNED_WIFI = 56;
    public static final int BUS_WIFI_DISCNN_TIP = 57;
    public static final int BUS_NET_REPLY_SPEECH_RECOGNITION_SET = 58;

    public static final int BUS_NET_REPLY_HTTP_CONNECT_ERROR = 59;
    public static final int BUS_NET_REPLY_HTTP_RECIVE_TIMEOUT = 60;

    public static final int BUS_NET_REPLY_SET_SHUTDOWN_TIME = 61;
    public static final int BUS_NET_REPLY_FROMAT_PROGRESS = 62;

    public static final int BUS_NET_REPLY_APP_CONNECT_OK = 63;

    public static final int BUS_NET_REPLY_UPDATE_PROGRESS = 64;
    public static final int BUS_NET_REPLY_UPDATE_START_INVERSE_INIT = 65;
    public static final int BUS_NET_REPLY_UPDATE_QUERY_INVERSE_INIT_PROGRESS = 66;
    public static final int BUS_NET_REPLY_REMOTE_RECORD_LOCK = 67;
    public static final int BUS_NET_REPLY_ADD_WATERMARK = 68;

    /**
     * Lazily builds the shared instance on first use and returns that same object afterwards.
     */
    public static EventBusManager getInstance() {
        if (null == mManager) {
            mManager = new EventBusManager();
        }
        return mManager;
    }

    /**
     * Hands the object to the default bus. If the bus rejects it, the error is only logged, so the
     * caller stays unregistered without being told.
     */
    public void register(Object obj) {
        try {
            EventBus.getDefault().register(obj);
        } catch (Exception e) {
            Log.e("eventbus", "err:" + e.toString());
        }
    }

    /**
     * Removes the object from the default bus. Any error here is logged and swallowed.
     */
    public void unregister(Object obj) {
        try {
            EventBus.getDefault().unregister(obj);
        } catch (Exception e) {
            Log.e("eventbus", "err:" + e.toString());
        }
    }

    /**
     * Posts a message with only an id and leaves obj null, so receivers of this id must not rely
     * on a payload.
     */
    public void postMessage(int msgID) {
        try {
            EventMsg pMsg = new EventMsg();
            pMsg.what = msgID;
            EventBus.getDefault().post(pMsg);
        } catch (Exception e) {
            Log.e("eventbus", "err:" + e.toString());
        }
    }

    /**
     * Posts an id with a payload. For example, postMessage(BUS_NET_REPLY_VERSION, reply) arrives
     * with what 26 and obj set to reply. The receiver must cast obj to the type the sender used.
     */
    public void postMessage(int msgID, Object obj) {
        try {
            EventMsg pMsg = new EventMsg();
            pMsg.what = msgID;
            pMsg.obj = obj;
            EventBus.getDefault().post(pMsg);
        } catch (Exception e) {
            Log.e("eventbus", "err:" + e.toString());
        }
    }

    /**
     * Posts a message the caller built itself and delivers that object as it is.
     */
    public void postMessage(EventMsg msg) {
        try {
            EventBus.getDefault().post(msg);
        } catch (Exception e) {
            Log.e("eventbus", "err:" + e.toString());
        }
    }

    /**
     * Payload type for every post made through this manager. what selects the meaning, and obj
     * carries optional data whose type depends on what.
     */
    public static class EventMsg {
        public int what;
        public Object obj;
    }
}
