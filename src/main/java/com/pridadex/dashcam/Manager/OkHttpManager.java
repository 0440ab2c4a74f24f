/*
 * Sends numbered commands to the camera as HTTP POST requests and turns the camera's XML replies
 * into event-bus messages. sendCommand takes the query parameters for a command from its argument
 * bean and starts a short-lived thread. That thread passes the URL and a bus code to
 * doSendMessage, which enqueues the call on the shared OkHttp client. When the call completes,
 * doSendMessage either posts error codes or runs doParseXml, which walks the reply with a pull
 * parser and builds one EventMsg keyed by the <Cmd> value, or builds a file list when the reply
 * has no <Cmd>. The instance fields setparm, itemchange and previousCmd carry values from the
 * sending side, or from earlier tags, into the parse, so every request in flight on one instance
 * shares them.
 */
package com.pridadex.dashcam.Manager;

import android.net.Uri;
import android.util.Log;

import com.pridadex.dashcam.Bean.HttpAddWatermark;
import com.pridadex.dashcam.Bean.HttpAllState;
import com.pridadex.dashcam.Bean.HttpAppConnectOk;
import com.pridadex.dashcam.Bean.HttpAudioEnable;
import com.pridadex.dashcam.Bean.HttpCheckDeviceState;
import com.pridadex.dashcam.Bean.HttpCodeSet;
import com.pridadex.dashcam.Bean.HttpCpuState;
import com.pridadex.dashcam.Bean.HttpDefaultFactory;
import com.pridadex.dashcam.Bean.HttpDeleteFile;
import com.pridadex.dashcam.Bean.HttpDeleteFileReply;
import com.pridadex.dashcam.Bean.HttpFileInfo;
import com.pridadex.dashcam.Bean.HttpFileLocked;
import com.pridadex.dashcam.Bean.HttpFiles;
import com.pridadex.dashcam.Bean.HttpItemChoice;
import com.pridadex.dashcam.Bean.HttpMemState;
import com.pridadex.dashcam.Bean.HttpMirror;
import com.pridadex.dashcam.Bean.HttpParkMoniiorEbable;
import com.pridadex.dashcam.Bean.HttpReboot;
import com.pridadex.dashcam.Bean.HttpRecordAudio;
import com.pridadex.dashcam.Bean.HttpRecordRatio;
import com.pridadex.dashcam.Bean.HttpRecordSet;
import com.pridadex.dashcam.Bean.HttpRecordStatus;
import com.pridadex.dashcam.Bean.HttpRecordTime;
import com.pridadex.dashcam.Bean.HttpRemoteRecordLock;
import com.pridadex.dashcam.Bean.HttpResult;
import com.pridadex.dashcam.Bean.HttpSDFree;
import com.pridadex.dashcam.Bean.HttpSDall;
import com.pridadex.dashcam.Bean.HttpSDcardStatus;
import com.pridadex.dashcam.Bean.HttpSDformat;
import com.pridadex.dashcam.Bean.HttpSensor;
import com.pridadex.dashcam.Bean.HttpShutdownTime;
import com.pridadex.dashcam.Bean.HttpSpeechRecognition;
import com.pridadex.dashcam.Bean.HttpSystemData;
import com.pridadex.dashcam.Bean.HttpSystemTime;
import com.pridadex.dashcam.Bean.HttpUpdateProgress;
import com.pridadex.dashcam.Bean.HttpUpdateQueryInverseInitProgress;
import com.pridadex.dashcam.Bean.HttpUpdateStartInverseInit;
import com.pridadex.dashcam.Bean.HttpUrgentRecordStatus;
import com.pridadex.dashcam.Bean.HttpVersion;
import com.pridadex.dashcam.Bean.HttpWifSSIDPWD;
import com.pridadex.dashcam.Bean.HttpWifiPwd;
import com.pridadex.dashcam.Manager.EventBusManager.EventMsg;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OkHttpManager {
    /**
     * The camera host is read once, when the class loads, from a system property, with the literal
     * as the fallback; STATS_HOST and UPDATE_HOST are resolved the same way. Setting the property
     * after the class has loaded does not change URL_ROOT or URL, because both are built from
     * CAMERA_HOST at load time.
     */
    public static final String CAMERA_HOST = System.getProperty("dashcam.camera", "192.168.1.254");
    public static final String STATS_HOST = System.getProperty("dashcam.stats", "stats.example:18886");
    public static final String UPDATE_HOST = System.getProperty("dashcam.update", "firmware-update.example:18886");
    /**
     * Base of every request, and also the prefix placed before the relative paths read from FPATH
     * and THUMBNAIL tags, so file and thumbnail URLs point at the same host that answers the
     * commands.
     */
    public static final String URL_ROOT = "http://" + CAMERA_HOST + "/";
    /**
     * Every command URL starts here and appends &cmd=<code>, plus &par= or &str= for some
     * commands. Because this base already holds a query, each extra parameter is added with a
     * leading ampersand.
     */
    private static final String URL = URL_ROOT + "?custom=1";
    /**
     * One client is shared by all requests, so its connection pool and dispatcher are reused
     * across commands. The connect, read and write timeouts are each 3200 ms. A call that exceeds
     * one of them fails with an IOException and lands in onFailure, where a SocketTimeoutException
     * posts BUS_NET_REPLY_HTTP_RECIVE_TIMEOUT before the command's own bus code.
     */
    public static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(3200, TimeUnit.MILLISECONDS)
            .readTimeout(3200, TimeUnit.MILLISECONDS)
            .writeTimeout(3200, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Command codes are sent as the cmd query value and come back in the reply's <Cmd> tag, where
     * doParseXml uses the same constant to choose the branch that reads the rest of the reply. A
     * code with no case in sendCommand leaves the URL null, so nothing is sent and no event is
     * posted for it.
     */
    public static final int CMD_CHANGE_MODE = 3001;
    public static final int CMD_SYSTEM_DATE_SET = 3005;
    public static final int CMD_SYSTEM_TIME_SET = 3006;
    public static final int CMD_SD_FORMAT = 3010;
    public static final int CMD_DEFAULT_FACTORY = 3011;
    public static final int CMD_SOFTWARE_VERSION = 3012;
    /**
     * CMD_RECORD_SNAP and CMD_SNAP share the value 2017, so either name selects the same CMD_SNAP
     * branch in sendCommand and in doParseXml, and the reply is posted as BUS_NET_REPLY_SNAP.
     */
    public static final int CMD_RECORD_SNAP = 2017;
    public static final int CMD_SNAP = 2017;
    //视频格式
    public static final int CMD_RECORD_SET = 2001;
    //录影解析度
    public static final int CMD_RECORD_RATIO = 2002;
    //录影时间
    public static final int CMD_RECORD_TIME = 2003;
    //HDR功能开关
    public static final int CMD_HDR_ENABLE = 2004;
    //水印OSD开关
    public static final int CMD_OSD_ENABLE = 2008;
    //录音开关
    public static final int CMD_RECORD_AUDIO = 2007;
    //传感器
    public static final int CMD_SENSOR = 2011;
    //view_enable
    public static final int CMD_VIEW_ENABLE = 2015;
    public static final int CMD_MIRROR = 2023;
    public static final int CMD_RECORD_ENABLE = 2101;
    public static final int CMD_AUDIO_ENABLE = 2102;
    //查询录影状态
    public static final int CMD_RECORD_STATUS = 2103;
    //查询录音状态
    public static final int CMD_AUDIO_STATUS = 2104;
    public static final int CMD_URGENT_RECORD_STATUS = 2105;
    /**
     * Sent on its own, this code's reply is read as a Status/Value pair into HttpSDcardStatus.
     * Inside a heartbeat reply it is one of the sub-commands whose Status is stored in the
     * heartbeat bean instead.
     */
    public static final int CMD_SDCARD_STATUS = 3024;
    public static final int CMD_SHUTDOWN_TIME = 2108;
    public static final int CMD_REMOTE_RECORD_LOCK = 2109;
    public static final int CMD_CODE_SET = 2106;
    public static final int CMD_WIFI_PWD_SET = 3105;
    public static final int CMD_PARK_MONITOR_ENABLE = 3101;

    public static final int CMD_CPU_STATUS = 3103;
    public static final int CMD_MEM_STATUS = 3104;
    public static final int CMD_SD_FREE = 3102;
    public static final int CMD_SD_FORMAT_PROGRESS = 3110;
    public static final int CMD_SPEECH_RECOGNITION_SET = 3106;
    public static final int CMD_WIFI_INFORMATION_GET = 3029;
    /**
     * CMD_WIFI_INFORMATION_GET and CMD_SSID_PWD are both 3029, so they select the same branches.
     * The reply carries SSID and PASSPHRASE tags, and both onResponse and doParseXml keep its raw
     * text out of the logs for this bus.
     */
    public static final int CMD_SSID_PWD = 3029;
    public static final int CMD_APP_CONNECT_OK = 3108;


    /**
     * In a reply, this code opens a container. The <Cmd> tags that follow it for ratio, record
     * time, record audio, sensor, shutdown time, park monitor or watermark are folded into a
     * single HttpAllState instead of being parsed by their own branches.
     */
    public static final int CMD_ALL_STATE = 3014;
    public static final int CMD_ADD_WATERMARK = 3109;
    //删除文件
    public static final int CMD_DELETE_FILE = 4003;
    //文件锁定
    public static final int CMD_FILE_LOCKED = 4101;
    public static final int CMD_FILE_UNLOCKED = 4102;
    public static final int CMD_THUMB_ICON = 4001;
    public static final int CMD_DELETE_ALL_FILE = 4004;
    public static final int CMD_FILE_INFO = 4005;
    public static final int CMD_FILE_LIST = 3015;
    /**
     * The reply to this request is handled under BUS_NET_FILELIST, the same bus as CMD_FILE_LIST,
     * so doParseXml reads it with the same tag-by-tag file-list code.
     */
    public static final int CMD_EMERGE_FILELIST = 4104;
    //重启摄像头
    public static final int CMD_REBOOT = 3035;
    public static final int CMD_UPLOAD_FILE = 5001;
    public static final int CMD_SD_ALL = 8012;
    //心跳
    public static final int CMD_HEARTBEAT = 3016;
    public static final int CMD_RECORD_SIZE_GET = 3030;
    public static final int CMD_UPDATE_PROGRESS = 5002;
    public static final int CMD_UPDATE_START_INVERSE_INIT = 5003;
    public static final int CMD_UPDATE_QUERY_INVERSE_INIT_PROGRESS = 5004;


    /**
     * Selection index taken from the HttpItemChoice argument when a ratio, shutdown time, record
     * time or sensor command is sent; doParseXml copies it into the reply bean when the Status tag
     * arrives. The whole instance has only this one field, so a second such command sent before
     * the first reply is parsed replaces the value that the first reply will report.
     */
    public int itemchange = 0;
    /**
     * Last <Cmd> value seen inside an all-state or heartbeat reply; the Status that follows it is
     * stored in the field matching this value. Because it is an instance field, it keeps its value
     * after doParseXml returns and is shared by replies parsed on different callback threads.
     */
    public int previousCmd = 0;
    /**
     * Parameter of the last record-format, audio-enable or code-set command sent. The reply's
     * Status is paired with it so the listener learns which requested value the result belongs to.
     * As with itemchange, a second such command sent before the first reply is parsed overwrites
     * it.
     */
    public int setparm = 0;

    /**
     * There is nothing to set up here: the HTTP client and URLs are static, and the per-request
     * state lives in the public fields.
     */
    public OkHttpManager() {

    }
    //异步请求xml数据并解析
    public void sendCommand(final int command, final Object obj, final Object itemobj) {

        // sendCommand returns at once, and the result reaches callers only through the event bus.
        // A new thread is started for each call just to build the URL and enqueue the request. It
        // ends as soon as enqueue returns, because OkHttp runs the call on its own dispatcher
        // threads. obj must be the bean class cast in the matching case, and itemobj must be a
        // non-null HttpItemChoice for the four commands that read it. A wrong type or a null there
        // throws inside this thread, so no request is sent and no event follows.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // url stays null when command matches no case; the switch then falls through and
                // nothing is sent.
                String url = null;
                switch (command) {
                    case CMD_RECORD_SET: {
                        HttpRecordSet httpRecordSet = (HttpRecordSet) obj;
                        // The parameter is concatenated without URL encoding, which suits the
                        // numeric parm. setparm is saved so the parsed Status can be reported
                        // together with the value that was requested.
                        url = URL + "&cmd=" + command + "&par=" + httpRecordSet.parm;
                        setparm = httpRecordSet.parm;
                        Log.e("mylog", "[CMD_RECORD_SET] send url:" + url);
                        // Each case pairs its URL with a bus code. doSendMessage posts that code
                        // only on a network failure or when no message could be parsed; a parsed
                        // reply carries the code chosen inside doParseXml.
                        doSendMessage(EventBusManager.BUS_NET_REPLY_RECORD_SET, url);
                        break;
                    }
                    case CMD_SYSTEM_DATE_SET: {
                        HttpSystemData httpSystemData = (HttpSystemData) obj;
                        // The date string goes into &str= unencoded, so the caller must keep
                        // characters that end a query parameter, such as & or #, out of it. Only
                        // the Wi-Fi password case below encodes its values.
                        url = URL + "&cmd=" + command + "&str=" + httpSystemData.data;
                        Log.e("mylog", "[CMD_SYSTEM_DATE_SET] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SET_SYSTEM_DATA, url);
                        break;
                    }
                    case CMD_SYSTEM_TIME_SET: {
                        HttpSystemTime httpSystemTime = (HttpSystemTime) obj;
                        url = URL + "&cmd=" + command + "&str=" + httpSystemTime.time;
                        Log.e("mylog", "[CMD_SYSTEM_TIME_SET] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SET_SYSTEM_TIME, url);
                        break;
                    }
                    case CMD_SD_FORMAT: {
                        HttpSDformat httpSDformat = (HttpSDformat) obj;
                        // The format parameter comes from HttpSDformat.parm and the answer is
                        // posted as BUS_NET_REPLY_TFCARD_FORMAT. Format progress has its own
                        // command, CMD_SD_FORMAT_PROGRESS.
                        url = URL + "&cmd=" + command + "&par=" + httpSDformat.parm;
                        Log.e("mylog", "[CMD_SD_FORMAT] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_TFCARD_FORMAT, url);
                        break;
                    }
                    case CMD_DEFAULT_FACTORY: {
                        // Commands without an argument bean send only the cmd parameter, and obj
                        // may be null for them.
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_DEFAULT_FACTORY] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_DEFAULT_FACTORY, url);
                        break;
                    }
                    case CMD_SOFTWARE_VERSION: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_SOFTWARE_VERSION] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_VERSION, url);
                        break;
                    }
                    case CMD_RECORD_RATIO: {
                        HttpRecordRatio httpRecordUrgency = (HttpRecordRatio) obj;
                        HttpItemChoice httpItemChoice = (HttpItemChoice) itemobj;
                        // itemchange is written before the request goes out so that the Status
                        // handler in doParseXml can copy it into HttpRecordRatio.parm. The value
                        // sent in &par= is the ratio bean's parm, which is a separate number from
                        // the item choice.
                        itemchange = httpItemChoice.parm;
                        url = URL + "&cmd=" + command + "&par=" + httpRecordUrgency.parm;
                        Log.e("mylog", "[CMD_RECORD_RATIO] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SET_RECORD_RATIO, url);
                        break;
                    }
                    case CMD_SHUTDOWN_TIME: {
                        HttpShutdownTime httpShutdownTime = (HttpShutdownTime) obj;
                        HttpItemChoice httpItemChoice = (HttpItemChoice) itemobj;
                        itemchange = httpItemChoice.parm;
                        url = URL + "&cmd=" + command + "&par=" + httpShutdownTime.time;
                        Log.e("mylog", "[CMD_SHUTDOWN_TIME] send url:" + url);
                        // The bus code here is the literal 4. It is posted only on a failure or an
                        // unparsed reply; a parsed Status is posted as
                        // BUS_NET_REPLY_SET_SHUTDOWN_TIME, with its time taken from itemchange.
                        doSendMessage(4, url);
                        break;
                    }
                    case CMD_RECORD_TIME: {
                        HttpRecordTime httpRecordTime = (HttpRecordTime) obj;
                        HttpItemChoice httpItemChoice = (HttpItemChoice) itemobj;
                        itemchange = httpItemChoice.parm;
                        url = URL + "&cmd=" + command + "&par=" + httpRecordTime.time;
                        Log.e("mylog", "[CMD_RECORD_TIME] send url:" + url);
                        // Same arrangement with the literal 3: a parsed reply is posted as
                        // BUS_NET_REPLY_SET_RECTIME and carries itemchange as its time.
                        doSendMessage(3, url);
                        break;
                    }
                    case CMD_RECORD_AUDIO: {
                        HttpRecordAudio httpRecordAudio = (HttpRecordAudio) obj;
                        // Record audio has no item choice and no setparm, so its reply bean is
                        // posted with only the Status result.
                        url = URL + "&cmd=" + command + "&par=" + httpRecordAudio.parm;
                        Log.e("mylog", "[CMD_RECORD_AUDIO] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SETRESULT_AUDIO, url);
                        break;
                    }
                    case CMD_SENSOR: {
                        HttpSensor httpSensor = (HttpSensor) obj;
                        HttpItemChoice httpItemChoice = (HttpItemChoice) itemobj;
                        itemchange = httpItemChoice.parm;
                        // Sensor follows the ratio pattern: the item index is stored in
                        // itemchange, the bean's parm is sent, and the parsed reply carries the
                        // index back in HttpSensor.parm.
                        url = URL + "&cmd=" + command + "&par=" + httpSensor.parm;
                        Log.e("mylog", "[CMD_SENSOR] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SET_SENSOR, url);
                        break;
                    }
                    case CMD_MIRROR: {
                        HttpMirror httpMirror = (HttpMirror) obj;
                        // The mirror setting's reply is posted under BUS_NET_REPLY_FLIP, with
                        // HttpMirror.result holding the Status.
                        url = URL + "&cmd=" + command + "&par=" + httpMirror.parm;
                        Log.e("mylog", "[CMD_MIRROR] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_FLIP, url);
                        break;
                    }
                    case CMD_SNAP: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_SNAP] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SNAP, url);
                        break;
                    }
                    case CMD_RECORD_ENABLE: {
                        // No parameter is sent, and the reply is parsed into a plain HttpResult
                        // holding only the Status value.
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_RECORD_ENABLE] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_RECORD, url);
                        break;
                    }
                    case CMD_AUDIO_ENABLE: {
                        HttpAudioEnable httpAudioEnable = (HttpAudioEnable) obj;
                        url = URL + "&cmd=" + command + "&par=" + httpAudioEnable.parm;
                        // setparm is kept for the reply, where doParseXml sets
                        // HttpAudioEnable.parm from it next to the Status result.
                        setparm = httpAudioEnable.parm;
                        Log.e("mylog", "[CMD_AUDIO_ENABLE] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_AUDIO, url);
                        break;
                    }
                    case CMD_RECORD_STATUS: {
                        // Status queries send only the code. Their replies carry a Status tag and
                        // a Value tag, and a message is produced only once Value has been read.
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_AUDIO_ENABLE] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_RECORD_STATUS, url);
                        break;
                    }
                    case CMD_URGENT_RECORD_STATUS: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_URGENT_RECORD_STATUS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_GET_URGENT_RECORD_STATUS, url);
                        break;
                    }
                    case CMD_AUDIO_STATUS: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_AUDIO_STATUS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_AUDIO_STATUS, url);
                        break;
                    }
                    case CMD_CODE_SET: {
                        HttpCodeSet httpCodeSet = (HttpCodeSet) obj;
                        url = URL + "&cmd=" + command + "&par=" + httpCodeSet.parm;
                        // As with the record format, the code value is echoed back through setparm
                        // into HttpCodeSet.parm when the reply's Status is parsed.
                        setparm = httpCodeSet.parm;
                        Log.e("mylog", "[CMD_CODE_SET] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_CODE_SET, url);
                        break;
                    }
                    case CMD_SDCARD_STATUS: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_SDCARD_STATUS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SDCARD_STATUS, url);
                        break;
                    }
                    case CMD_SPEECH_RECOGNITION_SET: {
                        // The speech-recognition setting is sent as a plain parameter, and its
                        // reply yields only a Status result.
                        HttpSpeechRecognition httpSpeechRecognition = (HttpSpeechRecognition) obj;
                        url = URL + "&cmd=" + command + "&par=" + httpSpeechRecognition.parm;
                        Log.e("mylog", "[CMD_SPEECH_RECOGNITION_SET] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SPEECH_RECOGNITION_SET, url);
                        break;
                    }
                    case CMD_REMOTE_RECORD_LOCK: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_REMOTE_RECORD_LOCK] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_REMOTE_RECORD_LOCK, url);
                        break;
                    }
                    case CMD_WIFI_PWD_SET: {
                        HttpWifiPwd httpWifiPwd = (HttpWifiPwd) obj;
                        // Both passwords pass through Uri.encode, so characters such as &, = or
                        // spaces do not split or corrupt the query string; the camera receives the
                        // percent-encoded form.
                        url = URL + "&cmd=" + command + "&oldstr=" + Uri.encode(httpWifiPwd.oldpwd) + "&newstr=" + Uri.encode(httpWifiPwd.pwd);
                        // the passwords are left out of the log
                        Log.e("mylog", "[CMD_WIFI_PWD_SET] send url:" + URL + "&cmd=" + command);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SET_WIFI_PWD, url);
                        break;
                    }
                    case CMD_ALL_STATE: {
                        HttpAllState allState = (HttpAllState) obj;
                        // The all-state request sends HttpAllState.parm. The reply is the
                        // composite form handled by the hasCompleteXML logic in doParseXml and is
                        // posted as one message whose HttpAllState holds every sub-status that was
                        // read.
                        url = URL + "&cmd=" + command + "&par=" + allState.parm;
                        Log.e("mylog", "[CMD_ALL_STATE] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_GET_ALL_STATE, url);
                        break;
                    }
                    case CMD_ADD_WATERMARK: {
                        HttpAddWatermark addWatermark = (HttpAddWatermark) obj;
                        url = URL + "&cmd=" + command + "&par=" + addWatermark.parm;
                        Log.e("mylog", "[CMD_ADD_WATERMARK] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_ADD_WATERMARK, url);
                        break;
                    }
                    case CMD_PARK_MONITOR_ENABLE: {
                        HttpParkMoniiorEbable httpParkMoniiorEbable = (HttpParkMoniiorEbable) obj;
                        // The park-monitor reply is posted under
                        // BUS_NET_REPLY_SETRESULT_PARKMONITOR with the Status in
                        // HttpParkMoniiorEbable.result.
                        url = URL + "&cmd=" + command + "&par=" + httpParkMoniiorEbable.parm;
                        Log.e("mylog", "[CMD_PARK_MONITOR_ENABLE] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_SETRESULT_PARKMONITOR, url);
                        break;
                    }
                    case CMD_SD_FREE: {
                        // The free-space reply is read in the CMD_SD_FREE branch of doParseXml,
                        // and its numbers are parsed as longs.
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_SD_FREE] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_DISKSPACE, url);
                        break;
                    }
                    case CMD_CPU_STATUS: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_CPU_STATUS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_CPU_PERCENT, url);
                        break;
                    }
                    case CMD_MEM_STATUS: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_MEM_STATUS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_MEMERY_PERCENT, url);
                        break;
                    }
                    case CMD_SD_FORMAT_PROGRESS: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_SD_FORMAT_PROGRESS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_FROMAT_PROGRESS, url);
                        break;
                    }
                    case CMD_APP_CONNECT_OK: {
                        // This reply carries several identity tags that accumulate on one
                        // HttpAppConnectOk before it is posted.
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_APP_CONNECT_OK] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_APP_CONNECT_OK, url);
                        break;
                    }
                    case CMD_SSID_PWD: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_SSID_PWD] send url:" + url);
                        Log.e("duankaiwifi", "okhttpManager  CMD_SSID_PWD1");
                        // The reply holds SSID and PASSPHRASE values, which doParseXml stores on
                        // one HttpWifSSIDPWD.
                        doSendMessage(EventBusManager.BUS_NET_REPLY_GET_SSID_PWD, url);
                        break;
                    }
                    case CMD_DELETE_FILE: {
                        HttpDeleteFile httpDeleteFile = (HttpDeleteFile) obj;
                        // The file path is appended unencoded through &str=, so it must not
                        // contain characters that end a query parameter, such as & or #.
                        url = URL + "&cmd=" + command + "&str=" + httpDeleteFile.path;
                        Log.e("deletefile", "[CMD_DELETE_FILE] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_DELETE_FILE, url);
                        break;
                    }
                    case CMD_FILE_LOCKED: {
                        HttpFileLocked httpFileLocked = (HttpFileLocked) obj;
                        // Lock and unlock both send HttpFileLocked.filename and differ only in the
                        // command code and the bus code.
                        url = URL + "&cmd=" + command + "&str=" + httpFileLocked.filename;
                        Log.e("mylog", "[CMD_FILE_LOCKED] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_FILE_LOCKED, url);
                        break;
                    }
                    case CMD_FILE_UNLOCKED: {
                        HttpFileLocked httpFileLocked = (HttpFileLocked) obj;
                        url = URL + "&cmd=" + command + "&str=" + httpFileLocked.filename;
                        Log.e("mylog", "[CMD_FILE_UNLOCKED] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_FILE_UNLOCKED, url);
                        break;
                    }
                    case CMD_FILE_LIST: {
                        url = URL + "&cmd=" + command;
                        Log.e("test", "[CMD_FILE_LIST] send url:" + url);
                        Log.e("nofile","---okhttpManager---case CMD_FILE_LIST---------1");
                        // BUS_NET_FILELIST is the one bus value that doParseXml tests. It enables
                        // reading file records when the reply has no <Cmd>, and it makes the
                        // method return an HttpFiles message even when the list is empty.
                        doSendMessage(EventBusManager.BUS_NET_FILELIST, url);
                        break;
                    }
                    case CMD_EMERGE_FILELIST: {
                        // Same request shape, with the fixed str value shown. Its reply is read by
                        // the same file-list code because it shares BUS_NET_FILELIST.
                        url = URL + "&cmd=" + command + "&str=1-1-2048";
                        Log.e("test", "[CMD_EMERGE_FILELIST] send url:" + url);
                        Log.i("test", "--------------999---------");
                        doSendMessage(EventBusManager.BUS_NET_FILELIST, url);
                        break;
                    }
                    case CMD_HEARTBEAT: {
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_HEARTBEAT] send url:" + url);
                        Log.e("duankaiwifi", "okhttpManager  CMD_HEARTBEAT1");
                        // Heartbeats use BUS_NET_REPLY_HEARTBEAT, which onResponse leaves out of
                        // its reply logging.
                        doSendMessage(EventBusManager.BUS_NET_REPLY_HEARTBEAT, url);
                        break;
                    }
                    case CMD_REBOOT: {
                        HttpReboot httpReboot = (HttpReboot) obj;
                        // obj is cast to HttpReboot, but only the code is sent; a null obj passes
                        // the cast.
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_REBOOT] send url:" + url);
                        // 18 is also the what value doParseXml gives a parsed reboot Status, so
                        // listeners of that code see both the failure and the success path.
                        doSendMessage(18, url);
                        break;
                    }
                    case CMD_UPDATE_PROGRESS:{
                        // Each of the three update commands sends only its code and gets back a
                        // single Status result in its own bean class.
                        url = URL +"&cmd=" + command;
                        Log.e("mylog", "[CMD_UPDATE_PROGRESS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_UPDATE_PROGRESS, url);
                        break;
                    }
                    case CMD_UPDATE_START_INVERSE_INIT:{
                        url = URL +"&cmd=" + command;
                        Log.e("mylog", "[CMD_UPDATE_START_INVERSE_INIT] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_UPDATE_START_INVERSE_INIT, url);
                        break;
                    }
                    case CMD_UPDATE_QUERY_INVERSE_INIT_PROGRESS:{
                        url = URL +"&cmd=" + command;
                        Log.e("mylog", "[CMD_UPDATE_QUERY_INVERSE_INIT_PROGRESS] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_UPDATE_QUERY_INVERSE_INIT_PROGRESS, url);
                        break;
                    }
                    case CMD_SD_ALL: {
                        // This is the total-capacity query. Its Value tag is parsed as a long,
                        // unlike the int Value of the other status queries.
                        url = URL + "&cmd=" + command;
                        Log.e("mylog", "[CMD_SD_ALL] send url:" + url);
                        doSendMessage(EventBusManager.BUS_NET_REPLY_ALL_DISKSPACE, url);
                        break;
                    }

                }
            }
        }.start();
    }
    //发送请求
    private void doSendMessage(final int bus, String url) {
        // All arguments travel in the query string, so the request is a POST with an empty form
        // body.
        FormBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder().post(requestBody).url(url).build();
        // enqueue returns immediately, and the callbacks run on OkHttp's worker threads, so the
        // event-bus posts below happen off the calling thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("mylog", "onFailure");
                Log.e("duankaiwifi", "onFailure");
                Log.e("addddecive", "response ----->"+"访问失败");
                // A timeout or a refused connection posts its own code first and then the
                // command's bus code, so listeners see two events in that order. Any other
                // IOException posts only the bus code.
                if(e instanceof SocketTimeoutException){
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_REPLY_HTTP_RECIVE_TIMEOUT);
                    Log.e("addddecive", "response ----->"+"判断超时异常");
                    Log.e("duankaiwifi", "response ----->"+"判断超时异常");
                }

                if(e instanceof ConnectException){
                    EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_REPLY_HTTP_CONNECT_ERROR);
                    Log.e("addddecive", "response ----->"+"判断连接异常");
                    Log.e("duankaiwifi", "response ----->"+"判断连接异常");
                }

                // The bus code is posted alone, in the same form used when a reply arrives but
                // yields no message.
                EventBusManager.getInstance().postMessage(bus);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it. It runs before
                // isSuccessful, so a reply with an error status is still parsed and posted like
                // any other.
                String data = response.body().string();
                // heartbeat replies are too frequent to log, Wi-Fi info replies carry the passphrase
                if(bus != EventBusManager.BUS_NET_REPLY_HEARTBEAT && bus != EventBusManager.BUS_NET_REPLY_GET_SSID_PWD)
                {
                    Log.e("myfile","onResponse data:"+data);
                }

                // doParseXml returns null when no recognized tag completed a message, or when
                // parsing threw before one was built.
                EventMsg objMsg = doParseXml(data, bus);
                // A null result falls back to the bare bus code, which gives listeners the same
                // signal as a network failure but without the timeout or connect-error events.
                if (null == objMsg) {
                    Log.e("duankaiwifi","objMsg == null");
                    EventBusManager.getInstance().postMessage(bus);
                } else {
                    EventBusManager.getInstance().postMessage(objMsg);
                }
                // A non-2xx status is only logged, after the event has already been posted.
                if (!response.isSuccessful()) {

                    Log.e("addddecive", "response ----->"+"服务器错误");
                }
            }

        });
    }
    //解析报文
    private EventBusManager.EventMsg doParseXml(String xml, int bus) {
        // doParseXml reads the reply one start tag at a time and replaces msg each time a tag
        // completes a result. The returned message therefore reflects the last completed result,
        // plus everything written earlier to beans shared across tags. For example, an all-state
        // reply with a ratio sub-command and then a record-time sub-command returns one message
        // whose HttpAllState holds both statuses and whose parm is CMD_RECORD_TIME.
        EventBusManager.EventMsg msg = null;
        // These beans are created before the loop because their data arrives over several tags
        // (Status then Value, SSID then PASSPHRASE, one NAME per file) and must survive from one
        // tag to the next. Beans created inside the cases are filled by a single Status tag.
        HttpSDcardStatus httpSDcardStatus = new HttpSDcardStatus();
        HttpVersion httpVersion = new HttpVersion();
        HttpAllState httpAllState = new HttpAllState();
        HttpCheckDeviceState httpHeartBeatState = new HttpCheckDeviceState();
        HttpSDFree httpSDFree = new HttpSDFree();
        HttpSDall httpSDall = new HttpSDall();
        HttpRecordStatus httpRecordStatus = new HttpRecordStatus();
        HttpAudioEnable httpAudioEnable = new HttpAudioEnable();
        HttpUrgentRecordStatus httpUrgentRecordStatus = new HttpUrgentRecordStatus();
        HttpWifSSIDPWD httpSSIDPWD = new HttpWifSSIDPWD();
        HttpAppConnectOk httpAppConnectOk = new HttpAppConnectOk();
        HttpFiles httpFiles = new HttpFiles();

        // set while the sub-commands of an all-state (3014) reply are being read
        boolean hasCompleteXML = false;
        // set while the sub-commands of a heartbeat (3016) reply are being read
        boolean hasHeartbeatXML = false;
        // Any exception ends the walk, including a NumberFormatException from a non-numeric tag or
        // an index error in the file list. The catch below keeps whatever msg held at that point.
        try {
            // A fresh factory and parser are made for each reply, so replies parsed on different
            // threads never share parser state.
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // Wi-Fi info replies carry the passphrase
            if (bus != EventBusManager.BUS_NET_REPLY_GET_SSID_PWD) {
                Log.e("duankaiwifi", "doParseXml()  XML = " + xml);
            }
            // -1 means no <Cmd> tag has been read yet. File-list replies contain none, and that is
            // what sends their tags to the file-list code at the bottom.
            int cmd = -1;
            // Only START_TAG events do any work. nextText leaves the parser on the element's
            // END_TAG, so the next() at the end of the loop moves on to whatever follows it.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("Cmd".equals(nodeName)) {
                            // Every <Cmd> replaces cmd, so in a reply with several command blocks
                            // the tags after each <Cmd> are read by that block's branch. A
                            // non-numeric value throws and stops the whole parse.
                            cmd = Integer.parseInt(parser.nextText());
                            // A 3014 block sets hasCompleteXML. From then on, each <Cmd> holding
                            // one of the seven listed sub-commands is saved in previousCmd and cmd
                            // is switched back to CMD_ALL_STATE, so the Status after it goes to
                            // the all-state branch. A sub-command outside the list keeps its own
                            // code and its own branch. Example: Cmd 3014, Status 0, Cmd 2003,
                            // Status 2 gives result 0, then Status_record_time 2 with parm 2003.
                            if (cmd == CMD_ALL_STATE) {
                                previousCmd = cmd;
                                hasCompleteXML = true;
                            }
                            if (hasCompleteXML && (cmd == CMD_RECORD_RATIO || cmd == CMD_RECORD_TIME || cmd == CMD_RECORD_AUDIO
                                    || cmd == CMD_SENSOR || cmd == CMD_SHUTDOWN_TIME || cmd == CMD_PARK_MONITOR_ENABLE || cmd == CMD_ADD_WATERMARK)) {
                                previousCmd = cmd;
                                Log.e("mylog", "todo: 获取cmd  cmd  cmd = " + cmd);
                                cmd = CMD_ALL_STATE;
                            }
                            // The heartbeat block works the same way with hasHeartbeatXML,
                            // remapping 1000, 1001, CMD_RECORD_STATUS and CMD_SDCARD_STATUS. The
                            // flag is cleared once the Status after 1000 is stored, so any later
                            // <Cmd> tags are read by their own branches.
                            if (cmd == CMD_HEARTBEAT) {
                                previousCmd = cmd;
                                hasHeartbeatXML = true;
                            }
                            if (hasHeartbeatXML && (cmd == 1001 || cmd == 1000 || cmd == CMD_RECORD_STATUS || cmd == CMD_SDCARD_STATUS)) {
                                previousCmd = cmd;
                                Log.e("mylog", "todo: 获取cmd  cmd  cmd = " + cmd);
                                cmd = CMD_HEARTBEAT;
                            }
                        } else if (cmd != -1) {
                            switch (cmd) {
                                // Single-result branches build a fresh bean for each tag and keep
                                // it only when the tag is Status, so the message carries just the
                                // Status value and, here, setparm.
                                case CMD_RECORD_SET: {
                                    HttpRecordSet httpRecordSet = new HttpRecordSet();
                                    if ("Status".equals(nodeName)) {
                                        httpRecordSet.result = Integer.parseInt(parser.nextText());
                                        httpRecordSet.parm = setparm;

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_RECORD_SET;
                                        msg.obj = httpRecordSet;
                                    }
                                    break;
                                }
                                case CMD_SYSTEM_DATE_SET: {
                                    HttpSystemData httpSystemData = new HttpSystemData();
                                    if ("Status".equals(nodeName)) {
                                        // Date and time replies report only the Status; the string
                                        // that was sent is not put back into the bean.
                                        httpSystemData.result = Integer.parseInt(parser.nextText());


                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SET_SYSTEM_DATA;
                                        msg.obj = httpSystemData;
                                    }
                                    break;
                                }
                                case CMD_SYSTEM_TIME_SET: {
                                    HttpSystemTime httpSystemTime = new HttpSystemTime();
                                    if ("Status".equals(nodeName)) {
                                        httpSystemTime.result = Integer.parseInt(parser.nextText());


                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SET_SYSTEM_TIME;
                                        msg.obj = httpSystemTime;
                                    }
                                    break;
                                }
                                case CMD_SD_FORMAT: {
                                    HttpSDformat httpSDformat = new HttpSDformat();
                                    if ("Status".equals(nodeName)) {
                                        // The format reply's Status is stored in
                                        // HttpSDformat.result; the same bean class is used again
                                        // by the format-progress branch below.
                                        httpSDformat.result = Integer.parseInt(parser.nextText());


                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_TFCARD_FORMAT;
                                        msg.obj = httpSDformat;
                                    }
                                    break;
                                }
                                case CMD_DEFAULT_FACTORY: {
                                    HttpDefaultFactory httpDefaultFactory = new HttpDefaultFactory();
                                    if ("Status".equals(nodeName)) {
                                        httpDefaultFactory.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_DEFAULT_FACTORY;
                                        msg.obj = httpDefaultFactory;
                                    }
                                    break;
                                }
                                // The version bean is shared across tags: Status fills result, and
                                // both Product and String build a message around the same object.
                                // Whichever arrives last, the posted bean holds every one of the
                                // three values that appeared in the reply.
                                case CMD_SOFTWARE_VERSION: {
                                    if ("Status".equals(nodeName)) {
                                        httpVersion.result = Integer.parseInt(parser.nextText());

                                    } else if ("Product".equals(nodeName)) {
                                        httpVersion.product = parser.nextText();
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_VERSION;
                                        msg.obj = httpVersion;
                                        Log.e("mylog", "todo: 获取CMD_SOFTWARE_VERSION httpVersion.version = " + httpVersion.version);
                                    } else if ("String".equals(nodeName)) {
                                        httpVersion.version = parser.nextText();
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_VERSION;
                                        msg.obj = httpVersion;
                                        Log.e("mylog", "todo: 获取CMD_SOFTWARE_VERSION httpVersion.version = " + httpVersion.version);
                                    }
                                    break;
                                }
                                case CMD_RECORD_RATIO: {
                                    HttpRecordRatio httpRecordRatio = new HttpRecordRatio();
                                    if ("Status".equals(nodeName)) {
                                        httpRecordRatio.result = Integer.parseInt(parser.nextText());
                                        // itemchange is the index stored when CMD_RECORD_RATIO was
                                        // sent, and it is reported back in parm instead of the
                                        // &par= value that was sent.
                                        httpRecordRatio.parm = itemchange;
                                        Log.e("mylog", "todo: 获取CMD_SOFTWARE_VERSION httpVersion.version = " + httpVersion.version);
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SET_RECORD_RATIO;
                                        msg.obj = httpRecordRatio;

                                    }
                                    break;
                                }
                                case CMD_RECORD_TIME: {
                                    HttpRecordTime httpRecordTime = new HttpRecordTime();
                                    if ("Status".equals(nodeName)) {
                                        httpRecordTime.result = Integer.parseInt(parser.nextText());
                                        // The record-time reply takes its time from itemchange and
                                        // is posted as BUS_NET_REPLY_SET_RECTIME, not under the
                                        // literal used when sending.
                                        httpRecordTime.time = itemchange;

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SET_RECTIME;
                                        msg.obj = httpRecordTime;

                                    }
                                    break;
                                }
                                case CMD_RECORD_AUDIO: {
                                    HttpRecordAudio httpRecordAudio = new HttpRecordAudio();
                                    if ("Status".equals(nodeName)) {
                                        httpRecordAudio.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SETRESULT_AUDIO;
                                        msg.obj = httpRecordAudio;
                                    }
                                    break;
                                }
                                case CMD_SENSOR: {
                                    HttpSensor httpSensor = new HttpSensor();
                                    if ("Status".equals(nodeName)) {
                                        httpSensor.result = Integer.parseInt(parser.nextText());
                                        // The sensor reply's parm is the item index from
                                        // itemchange, matching the ratio branch.
                                        httpSensor.parm = itemchange;

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SET_SENSOR;
                                        msg.obj = httpSensor;
                                    }
                                    break;
                                }
                                case CMD_SNAP: {
                                    HttpResult httpResult = new HttpResult();
                                    if ("Status".equals(nodeName)) {
                                        httpResult.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SNAP;
                                        msg.obj = httpResult;
                                    }
                                    break;
                                }
                                case CMD_MIRROR: {
                                    HttpMirror httpMirror = new HttpMirror();
                                    if ("Status".equals(nodeName)) {
                                        httpMirror.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_FLIP;
                                        msg.obj = httpMirror;
                                    }
                                    break;
                                }
                                // Record enable shares HttpResult with snap; only the what code
                                // tells the two replies apart.
                                case CMD_RECORD_ENABLE: {
                                    HttpResult httpResult = new HttpResult();
                                    if ("Status".equals(nodeName)) {
                                        httpResult.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_RECORD;
                                        msg.obj = httpResult;
                                    }
                                    break;
                                }
                                case CMD_AUDIO_ENABLE:
                                    if ("Status".equals(nodeName)) {
                                        // httpAudioEnable is the bean made before the loop, which
                                        // the CMD_AUDIO_STATUS branch also uses. Here it gets the
                                        // Status and the setparm saved when the command was sent.
                                        httpAudioEnable.result = Integer.parseInt(parser.nextText());
                                        httpAudioEnable.parm = setparm;
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_AUDIO;
                                        msg.obj = httpAudioEnable;
                                    }
                                    break;
                                // Status and Value arrive as separate tags. Status is stored on
                                // the shared bean and the message is built on Value, so a reply
                                // without Value returns null and is posted as the bare bus code.
                                case CMD_RECORD_STATUS:
                                    if ("Status".equals(nodeName)) {
                                        httpRecordStatus.result = Integer.parseInt(parser.nextText());
                                    } else if ("Value".equals(nodeName)) {
                                        httpRecordStatus.value = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_RECORD_STATUS;
                                        msg.obj = httpRecordStatus;
                                    }
                                    break;
                                case CMD_AUDIO_STATUS:
                                    if ("Status".equals(nodeName)) {
                                        // Audio status reuses httpAudioEnable, this time filling
                                        // value instead of parm.
                                        httpAudioEnable.result = Integer.parseInt(parser.nextText());
                                    } else if ("Value".equals(nodeName)) {
                                        httpAudioEnable.value = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_AUDIO_STATUS;
                                        msg.obj = httpAudioEnable;
                                    }
                                    break;
                                case CMD_URGENT_RECORD_STATUS:
                                    if ("Status".equals(nodeName)) {
                                        httpUrgentRecordStatus.result = Integer.parseInt(parser.nextText());
                                    } else if ("Value".equals(nodeName)) {
                                        httpUrgentRecordStatus.value = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_GET_URGENT_RECORD_STATUS;
                                        msg.obj = httpUrgentRecordStatus;
                                    }
                                    break;
                                case CMD_CODE_SET: {
                                    HttpCodeSet httpCodeSet = new HttpCodeSet();
                                    if ("Status".equals(nodeName)) {
                                        httpCodeSet.result = Integer.parseInt(parser.nextText());
                                        // setparm is the value from the last CMD_CODE_SET sent (or
                                        // from a record-format or audio-enable sent after it),
                                        // reported next to the Status.
                                        httpCodeSet.parm = setparm;

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_CODE_SET;
                                        msg.obj = httpCodeSet;
                                    }
                                    break;
                                }
                                case CMD_SHUTDOWN_TIME: {
                                    HttpShutdownTime httpShutdownTime = new HttpShutdownTime();
                                    if ("Status".equals(nodeName)) {
                                        httpShutdownTime.result = Integer.parseInt(parser.nextText());
                                        // The shutdown-time reply takes its time from itemchange,
                                        // which the CMD_SHUTDOWN_TIME send case stored.
                                        httpShutdownTime.time = itemchange;
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SET_SHUTDOWN_TIME;
                                        msg.obj = httpShutdownTime;
                                    }
                                    break;
                                }
                                case CMD_REMOTE_RECORD_LOCK: {
                                    HttpRemoteRecordLock httpRemoteRecordLock = new HttpRemoteRecordLock();
                                    if ("Status".equals(nodeName)) {
                                        httpRemoteRecordLock.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_REMOTE_RECORD_LOCK;
                                        msg.obj = httpRemoteRecordLock;
                                    }
                                    break;
                                }
                                case CMD_ALL_STATE: {
                                    // Status under the all-state branch is stored according to
                                    // previousCmd. The 3014 block's own Status goes to result, and
                                    // each listed sub-command's Status goes to its own field, with
                                    // parm set to that sub-command and msg rebuilt around the same
                                    // httpAllState. A break inside this case leaves only the
                                    // switch over cmd, not the loop.
                                    if ("Status".equals(nodeName)) {
                                        if (previousCmd == CMD_ALL_STATE) {
                                            httpAllState.result = Integer.parseInt(parser.nextText());
                                            break;
                                        }
                                        if (previousCmd == CMD_RECORD_RATIO) {
                                            httpAllState.Status_record_ratio = Integer.parseInt(parser.nextText());
                                            httpAllState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_GET_ALL_STATE;
                                            msg.obj = httpAllState;
                                        } else if (previousCmd == CMD_RECORD_TIME) {
                                            httpAllState.Status_record_time = Integer.parseInt(parser.nextText());
                                            httpAllState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_GET_ALL_STATE;
                                            msg.obj = httpAllState;
                                        } else if (previousCmd == CMD_RECORD_AUDIO) {
                                            httpAllState.Status_record_audio = Integer.parseInt(parser.nextText());
                                            httpAllState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_GET_ALL_STATE;
                                            msg.obj = httpAllState;
                                        } else if (previousCmd == CMD_SENSOR) {
                                            httpAllState.Status_record_senor = Integer.parseInt(parser.nextText());
                                            httpAllState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_GET_ALL_STATE;
                                            msg.obj = httpAllState;

                                            Log.e("mylog", "todo: 获取所有参数CMD_SOFTWARE_VERSION httpVersion.version = " + httpAllState.Status_record_senor);
                                        } else if (previousCmd == CMD_SHUTDOWN_TIME) {
                                            httpAllState.Status_shutdown_time = Integer.parseInt(parser.nextText());

                                            httpAllState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_GET_ALL_STATE;
                                            msg.obj = httpAllState;
                                            Log.e("mylog", "todo: 获取关机时长 httpAllState.Status_shutdown_time = " + httpAllState.Status_shutdown_time);
                                        } else if (previousCmd == CMD_ADD_WATERMARK) {
                                            httpAllState.Status_add_watermark = Integer.parseInt(parser.nextText());
                                            httpAllState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_GET_ALL_STATE;
                                            msg.obj = httpAllState;
                                            Log.e("mylog", "todo: 获取添加水印 httpAllState.Status_add_watermark = " + httpAllState.Status_add_watermark);
                                        } else if (previousCmd == CMD_PARK_MONITOR_ENABLE) {
                                            httpAllState.Status_record_stopcar = Integer.parseInt(parser.nextText());
                                            httpAllState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_GET_ALL_STATE;
                                            msg.obj = httpAllState;
                                            Log.e("mylog", "todo: 获取所有参数CMD_SOFTWARE_VERSION httpVersion.version = " + httpAllState.Status_record_senor);
                                        } else {
                                            // If previousCmd names none of the cases above, the
                                            // Status text is not read and the bean is left
                                            // unchanged.
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case CMD_HEARTBEAT:
                                    Log.e("duankaiwifi", "okhttpManager  CMD_HEARTBEAT2");
                                    // Heartbeat Status tags are sorted by previousCmd into the
                                    // fields of one HttpCheckDeviceState, and each one rebuilds
                                    // msg around it with parm set to the sub-command. The Status
                                    // after 1000 also ends heartbeat remapping.
                                    if ("Status".equals(nodeName)) {

                                        if (previousCmd == CMD_HEARTBEAT) {
                                            httpHeartBeatState.Status_heart_state = Integer.parseInt(parser.nextText());
                                            httpHeartBeatState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_HEARTBEAT;
                                            msg.obj = httpHeartBeatState;
                                        } else if (previousCmd == CMD_RECORD_STATUS) {
                                            httpHeartBeatState.Status_record_state = Integer.parseInt(parser.nextText());
                                            httpHeartBeatState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_HEARTBEAT;
                                            msg.obj = httpHeartBeatState;
                                        } else if (previousCmd == CMD_SDCARD_STATUS) {
                                            httpHeartBeatState.Status_SDCard_state = Integer.parseInt(parser.nextText());
                                            httpHeartBeatState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_HEARTBEAT;
                                            msg.obj = httpHeartBeatState;
                                        } else if (previousCmd == 1001) {
                                            httpHeartBeatState.Status_Sound_state = Integer.parseInt(parser.nextText());
                                            httpHeartBeatState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_HEARTBEAT;
                                            msg.obj = httpHeartBeatState;
                                        } else if (previousCmd == 1000) {
                                            httpHeartBeatState.Status_stop_state = Integer.parseInt(parser.nextText());
                                            httpHeartBeatState.parm = previousCmd;
                                            msg = new EventMsg();
                                            msg.what = EventBusManager.BUS_NET_REPLY_HEARTBEAT;
                                            msg.obj = httpHeartBeatState;
                                            hasHeartbeatXML = false;
                                        }
                                    } else if (httpHeartBeatState.Status_stop_state == 0 && "FPATH".equals(nodeName)) {
                                        String fpath_file = parser.nextText();
                                        fpath_file = fpath_file.substring(3, fpath_file.length());
                                        httpHeartBeatState.Fpath_File = URL_ROOT+fpath_file;
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_HEARTBEAT;
                                        msg.obj = httpHeartBeatState;
                                    }
                                    Log.e("duankaiwifi", "okhttpManager  CMD_HEARTBEAT3");
                                    break;
                                case CMD_SDCARD_STATUS:
                                    // The SD card status bean is made before the loop so that the
                                    // Status stored here is still on it when Value builds the
                                    // message.
                                    if ("Status".equals(nodeName)) {
                                        httpSDcardStatus.status = Integer.parseInt(parser.nextText());
                                    } else if ("Value".equals(nodeName)) {
                                        httpSDcardStatus.value = Integer.parseInt(parser.nextText());
                                        Log.e("mylog", "sdCardStatus.value = " + httpSDcardStatus.value);
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SDCARD_STATUS;
                                        msg.obj = httpSDcardStatus;
                                    }
                                    break;
                                case CMD_SSID_PWD:
                                    Log.e("duankaiwifi", "okhttpManager  CMD_SSID_PWD2");
                                    // SSID is stored first and the message is built on PASSPHRASE,
                                    // so a reply without PASSPHRASE produces no message and is
                                    // posted as the bare bus code.
                                    if ("SSID".equals(nodeName)) {
                                        httpSSIDPWD.ssid = parser.nextText();
                                    } else if ("PASSPHRASE".equals(nodeName)) {
                                        httpSSIDPWD.nowpwd = parser.nextText();
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_GET_SSID_PWD;
                                        msg.obj = httpSSIDPWD;
                                    }
                                    Log.e("duankaiwifi", "okhttpManager  CMD_SSID_PWD3");
                                    break;
                                case CMD_REBOOT: {
                                    HttpReboot httpReboot = new HttpReboot();
                                    if ("Status".equals(nodeName)) {
                                        httpReboot.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        // 18 matches the literal passed by the CMD_REBOOT send
                                        // case, so the parsed reply and a failure share one code.
                                        msg.what = 18;
                                        msg.obj = httpReboot;
                                    }
                                    break;
                                }
                                case CMD_PARK_MONITOR_ENABLE: {
                                    HttpParkMoniiorEbable httpParkMoniiorEbable = new HttpParkMoniiorEbable();
                                    if ("Status".equals(nodeName)) {
                                        httpParkMoniiorEbable.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SETRESULT_PARKMONITOR;
                                        msg.obj = httpParkMoniiorEbable;
                                    }
                                    break;
                                }
                                case CMD_SD_FREE:
                                    // Both values are parsed as longs. The message is created on
                                    // TotalValue, but because the bean is shared, a FreeValue that
                                    // comes before or after it still ends up in the posted object.
                                    if ("FreeValue".equals(nodeName)) {
                                        httpSDFree.freevalue = Long.parseLong(parser.nextText());
                                    } else if ("TotalValue".equals(nodeName)) {
                                        httpSDFree.totalvalue = Long.parseLong(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_DISKSPACE;
                                        msg.obj = httpSDFree;
                                        Log.e("mylog", "todo: CMD_SD_FREE httpSDFree.value = " + httpSDFree.freevalue);
                                    }
                                    break;
                                case CMD_CPU_STATUS: {
                                    HttpCpuState httpCpuState = new HttpCpuState();
                                    if ("Status".equals(nodeName)) {
                                        httpCpuState.result = Integer.parseInt(parser.nextText());
                                    } else if ("Value".equals(nodeName)) {
                                        httpCpuState.value = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_CPU_PERCENT;
                                        msg.obj = httpCpuState;
                                    }
                                    break;
                                }
                                case CMD_MEM_STATUS: {
                                    HttpMemState httpMemState = new HttpMemState();
                                    if ("Status".equals(nodeName)) {
                                        httpMemState.result = Integer.parseInt(parser.nextText());
                                    } else if ("Value".equals(nodeName)) {
                                        httpMemState.value = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_MEMERY_PERCENT;
                                        msg.obj = httpMemState;
                                    }
                                    break;
                                }
                                case CMD_WIFI_PWD_SET: {
                                    HttpWifiPwd httpWifiPwd = new HttpWifiPwd();
                                    if ("Status".equals(nodeName)) {
                                        // Only the Status is kept; the passwords that were sent
                                        // are not carried into the reply bean.
                                        httpWifiPwd.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SET_WIFI_PWD;
                                        msg.obj = httpWifiPwd;
                                    }
                                    break;
                                }
                                case CMD_SPEECH_RECOGNITION_SET: {
                                    HttpSpeechRecognition httpSpeechRecognition = new HttpSpeechRecognition();
                                    if ("Status".equals(nodeName)) {
                                        httpSpeechRecognition.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_SPEECH_RECOGNITION_SET;
                                        msg.obj = httpSpeechRecognition;
                                    }
                                    break;
                                }
                                case CMD_APP_CONNECT_OK:
                                    if ("Status".equals(nodeName)) {
                                        // The app-connect fields accumulate on the bean made
                                        // before the loop. The message is created when MAC is
                                        // read, and since the object is shared, tags before or
                                        // after MAC all end up in it; without MAC, no message is
                                        // made.
                                        httpAppConnectOk.result = Integer.parseInt(parser.nextText());


                                    } else if ("Product".equals(nodeName)) {
                                        httpAppConnectOk.product = parser.nextText();
                                    } else if ("String".equals(nodeName)) {
                                        httpAppConnectOk.gjversion = parser.nextText();
                                    } else if ("PID".equals(nodeName)) {
                                        httpAppConnectOk.pid = parser.nextText();
                                    } else if ("MAC".equals(nodeName)) {
                                        httpAppConnectOk.mac = parser.nextText();
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_APP_CONNECT_OK;
                                        msg.obj = httpAppConnectOk;
                                    }
                                    break;
                                case CMD_ADD_WATERMARK: {
                                    HttpAddWatermark httpAddWatermark = new HttpAddWatermark();
                                    if ("Status".equals(nodeName)) {
                                        httpAddWatermark.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_ADD_WATERMARK;
                                        msg.obj = httpAddWatermark;
                                    }
                                    break;
                                }
                                case CMD_SD_FORMAT_PROGRESS: {
                                    HttpSDformat httpSDformat = new HttpSDformat();
                                    if ("Status".equals(nodeName)) {
                                        httpSDformat.result = Integer.parseInt(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_FROMAT_PROGRESS;
                                        msg.obj = httpSDformat;
                                    }
                                    break;
                                }
                                // Replies under the thumbnail, delete-all and file-info codes are
                                // not read, so they leave msg unchanged.
                                case CMD_THUMB_ICON:
                                    break;

                                case CMD_DELETE_FILE: {
                                    HttpDeleteFileReply httpDeleteFileReply = new HttpDeleteFileReply();

                                    // Delete replies use their own HttpDeleteFileReply bean with a
                                    // status field, and the BUS_NET_DELETE_FILE code that the
                                    // request also used.
                                    if ("Status".equals(nodeName)) {
                                        httpDeleteFileReply.status = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_DELETE_FILE;
                                        msg.obj = httpDeleteFileReply;
                                    }
                                    break;
                                }
                                case CMD_DELETE_ALL_FILE:
                                case CMD_FILE_INFO:
                                    break;
                                case CMD_FILE_LOCKED: {
                                    HttpFileLocked httpFileLocked = new HttpFileLocked();
                                    if ("Status".equals(nodeName)) {
                                        // Lock and unlock replies both fill HttpFileLocked.result
                                        // and differ only in the what code.
                                        httpFileLocked.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_FILE_LOCKED;
                                        msg.obj = httpFileLocked;
                                    }
                                    break;
                                }
                                case CMD_FILE_UNLOCKED: {
                                    HttpFileLocked httpFileLocked = new HttpFileLocked();
                                    if ("Status".equals(nodeName)) {
                                        httpFileLocked.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_FILE_UNLOCKED;
                                        msg.obj = httpFileLocked;
                                        Log.i("test", "send BUS_NET_REPLY_FILE_UNLOCKED");
                                    }
                                    break;
                                }

                                case CMD_UPDATE_PROGRESS:
                                {
                                    HttpUpdateProgress httpUpdateProgress = new HttpUpdateProgress();
                                    if ("Status".equals(nodeName)) {
                                        // The three update branches each take one Status into
                                        // their own bean class and post it under the bus code
                                        // their request used.
                                        httpUpdateProgress.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_UPDATE_PROGRESS;
                                        msg.obj = httpUpdateProgress;
                                    }break;
                                }

                                case CMD_UPDATE_START_INVERSE_INIT:
                                {
                                    HttpUpdateStartInverseInit httpUpdateStartInverseInit = new HttpUpdateStartInverseInit();
                                    if ("Status".equals(nodeName)) {
                                        httpUpdateStartInverseInit.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_UPDATE_START_INVERSE_INIT;
                                        msg.obj = httpUpdateStartInverseInit;
                                    }break;
                                }

                                case CMD_UPDATE_QUERY_INVERSE_INIT_PROGRESS:
                                {
                                    HttpUpdateQueryInverseInitProgress httpUpdateQueryInverseInitProgress = new HttpUpdateQueryInverseInitProgress();
                                    if ("Status".equals(nodeName)) {
                                        httpUpdateQueryInverseInitProgress.result = Integer.parseInt(parser.nextText());

                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_UPDATE_QUERY_INVERSE_INIT_PROGRESS;
                                        msg.obj = httpUpdateQueryInverseInitProgress;
                                    }break;
                                }

                                case CMD_SD_ALL:

                                    // The Value here is parsed as a long and the message is built
                                    // on it, with result from any earlier Status on the same
                                    // shared bean.
                                    if ("Status".equals(nodeName)) {
                                        httpSDall.result = Integer.parseInt(parser.nextText());
                                    } else if ("Value".equals(nodeName)) {
                                        httpSDall.value = Long.parseLong(parser.nextText());
                                        msg = new EventMsg();
                                        msg.what = EventBusManager.BUS_NET_REPLY_ALL_DISKSPACE;
                                        msg.obj = httpSDall;
                                        Log.e("mylog", "todo: 获取CMD_SD_ALL httpSDall.value = " + httpSDall.value);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (cmd == -1) {
                            // With no <Cmd> seen and the bus set to BUS_NET_FILELIST, tags are
                            // read as file records. NAME appends a new HttpFileInfo, and the
                            // FPATH, SIZE, TIME, ATTR and THUMBNAIL tags that follow fill in the
                            // last entry of the list.
                            if (bus == EventBusManager.BUS_NET_FILELIST) {
                                Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------");
                                if ("NAME".equals(nodeName)) {
                                    Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------11");
                                    HttpFileInfo info = new HttpFileInfo();
                                    info.name = parser.nextText();
                                    httpFiles.mList.add(info);
                                } else if ("FPATH".equals(nodeName)) {
                                    // These tags write to the last entry, so they must follow a
                                    // NAME. If one comes first, get(-1) throws, the parse stops,
                                    // and the file-list message after the loop is never built.
                                    int index = httpFiles.mList.size() - 1;
                                    HttpFileInfo info = httpFiles.mList.get(index);
                                    String path = parser.nextText();
                                    // As with the heartbeat FPATH, the first three characters are
                                    // dropped before URL_ROOT is prefixed, and a value shorter
                                    // than 3 characters throws.
                                    path = path.substring(3, path.length());
                                    info.path = URL_ROOT + path;
                                    Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------22");
                                } else if ("SIZE".equals(nodeName)) {
                                    int index = httpFiles.mList.size() - 1;

                                    HttpFileInfo info = httpFiles.mList.get(index);
                                    // SIZE is parsed as an int, so a value above Integer.MAX_VALUE
                                    // (2147483647 bytes) throws and ends the whole list.
                                    int size = Integer.parseInt(parser.nextText());
                                    DecimalFormat df = new DecimalFormat("0.00");   //设置保留位数
                                    // Bytes are shown as mebibytes with two decimals: 5242880
                                    // gives 5.00M and 1572864 gives 1.50M. DecimalFormat uses the
                                    // default locale, so the decimal separator can be a comma.
                                    float filesize = (float) size / (1024 * 1024);
                                    info.size = df.format(filesize)+"M";
                                    Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------33");
                                } else if ("TIME".equals(nodeName)) {
                                    int index = httpFiles.mList.size() - 1;
                                    HttpFileInfo info = httpFiles.mList.get(index);
                                    Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------44");
                                    info.time = parser.nextText();
                                } else if ("ATTR".equals(nodeName)) {
                                    int index = httpFiles.mList.size() - 1;
                                    HttpFileInfo info = httpFiles.mList.get(index);
                                    info.attr = Integer.parseInt(parser.nextText());
                                    Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------44");
                                } else if ("THUMBNAIL".equals(nodeName)) {
                                    int index = httpFiles.mList.size() - 1;
                                    HttpFileInfo info = httpFiles.mList.get(index);
                                    String path = parser.nextText();
                                    // Thumbnail paths get the same three-character trim and
                                    // URL_ROOT prefix as FPATH, giving iconPath a full URL on the
                                    // camera host.
                                    path = path.substring(3, path.length());
                                    info.iconPath = URL_ROOT + path;
                                    Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------55");
                                }
                                Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------end");
                            }
                        }
                        break;

                }
                eventType = parser.next();
            }

            // The file-list message is built after the loop, so it exists even for a reply with no
            // NAME tags (an empty mList), but not when the loop ended in an exception.
            if (bus == EventBusManager.BUS_NET_FILELIST) {
                msg = new EventMsg();
                msg.what = EventBusManager.BUS_NET_FILELIST;
                msg.obj = httpFiles;
                Log.e("nofile","---okhttpManager---bus == BUS_NET_FILELIST----------111111111");
                for (HttpFileInfo info : httpFiles.mList) {
                    Log.e("okttp","name:" + info.name+" file path:" + info.path+" icon:" + info.iconPath);
                    Log.e("nofile","name:" + info.name+" file path:" + info.path+" icon:" + info.iconPath);
                }
            }
        } catch (Exception e) {
            // The stack trace is printed and msg is returned as it stood, so a reply that breaks
            // after its message was built is still posted with that message.
            e.printStackTrace();
        }
        return msg;
    }
}
