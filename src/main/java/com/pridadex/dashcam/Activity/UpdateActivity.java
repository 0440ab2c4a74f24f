/*
 * Runs an update of the recorder as a fixed chain of stages: check the phone's network, download
 * the update package into the cache directory, reach the recorder over WiFi, have it prepare for
 * and accept the uploaded package, follow its install progress, then count down its restart. Each
 * stage works on a background thread, a Timer or an asynchronous HTTP call and reports its outcome
 * as a message to MsgHandle on the main thread. MsgHandle marks the stage ok or failed and either
 * starts the next stage or ends the run through OnUpdateFinishFailure. Replies to commands sent
 * with OkHttpManager.sendCommand arrive in onEventMainThread, which drives the polling stages. The
 * heartbeat preference is set to false in register() and back to true when the screen is left, and
 * leaving is only allowed once bUpdating has turned true.
 */
package com.pridadex.dashcam.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpCodeSet;
import com.pridadex.dashcam.Bean.HttpRecordSet;
import com.pridadex.dashcam.Bean.HttpRecordStatus;
import com.pridadex.dashcam.Bean.HttpUpdateProgress;
import com.pridadex.dashcam.Bean.HttpUpdateQueryInverseInitProgress;
import com.pridadex.dashcam.Bean.HttpUpdateStartInverseInit;
import com.pridadex.dashcam.Interface.UploadProgressListener;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.ExMultipartBody;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.Manager.WIFIManager;
import com.pridadex.dashcam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateActivity extends BaseActivity {
    public ImageButton btnBack;  // 返回键

    /**
     * Starts false and turns true only when the run ends, on success in MsgHandle or in
     * OnUpdateFinishFailure; while it is false, both back paths show a toast and stay on the
     * screen.
     */
    public Boolean bUpdating = false;

    // 升级准备
    public ImageView ivUpdateConnectInternetIco;   // 连接因特网图标
    public ImageView ivUpdateConnectInternetState; // 连接因特网状态

    public ImageView ivUpdateDownloadpackageIco;   // 下载升级包图标
    public ProgressBar progressUpdateDownloadpackage;  // 下载升级包进度
    public ImageView ivUpdateDownloadpackageState; // 下载升级包状态

    public ImageView ivUpdateConnectRecorderIcon;  // 连接行车记录仪图标
    public ImageView ivUpdateConnectRecorderState; // 连接行车记录仪状态

    // 升级过程
    public ImageView ivUpdateUploadPackageIco;    // 上传升级包图标
    public ProgressBar progressUpdateUploadPackage;
    public ImageView ivUpdateUploadPackageState;  // 上传升级包状态

    public ImageView ivUpdateUpdateDoingIco;         // 机器进入升级图标
    public ProgressBar progressUpdateUpdateDoing;
    public ImageView ivUpdateUpdateDoingState;       // 机器进入升级状态

    public ImageView ivUpdateUpdateSuccessState; // 升级成功状态
    public ImageView ivUpdateUpdateSuccessIco;      // 升级成功图标

    public ProgressBar progressUpdate;
    public TextView tvUpdateState;               // 升级状态
    public TextView tvUpdate_success_decive_restart;
    public ImageView ivUpdateFinish;
    /**
     * Counts record status replies with result 0; onEventMainThread raises it, and mCnnDeciveTask
     * compares it against 3 and resets it.
     */
    public int mDeciveCnnCount = 0;                  // 行车记录仪连接次数
    /**
     * Number of 500 ms connection ticks used so far; once it passes 60 the connection stage fails.
     */
    public int mDeciveCnnOutTime = 0;
    /**
     * Seconds left in the restart countdown of OnUpdateSuccess; set back to 30 when the countdown
     * ends.
     */
    public int mUpdateSuccess = 30;
    /**
     * Upload address for the package: the recorder's root URL with the command code
     * OkHttpManager.CMD_UPLOAD_FILE as the cmd query parameter.
     */
    public static final String postUrl = OkHttpManager.URL_ROOT + "?custom=1&cmd=" + OkHttpManager.CMD_UPLOAD_FILE;
    /**
     * Path of the downloaded package, set by downloadFileFromUrl and read when the upload begins,
     * so the download stage must run before the upload.
     */
    public String postpath;

    /**
     * Created together with the activity, so its messages are handled on the main thread; every
     * stage hands its result here before any view is touched.
     */
    private MsgHandle mHandle = new MsgHandle();
    private OkHttpManager mOkHttpManager = new OkHttpManager();
    private Timer mUpdateSuccessTimer = null;  // 升级成功定时器
    private TimerTask mUpdateSuccessTask = null;
    /**
     * Lets the upload start only once per run even if several preparation replies report 100;
     * register() sets it back to true.
     */
    private boolean bUploadok = true;

    /**
     * Polls the recorder's preparation progress every second after it has accepted the start
     * command; created lazily in onEventMainThread and cancelled once 100 or a null reply arrives.
     */
    public Timer mUpdateOkTimer = null;
    public TimerTask mUpdateOkTask = null;

    /**
     * Message codes for MsgHandle, one per stage; MSG_UPDATE_UPLOAD_PACKAGE carries an int result,
     * MSG_UPDATE_SUCCESS_DECIVE_REATART carries nothing, and the rest carry a boolean.
     */
    private static final int MSG_UPDATE_CONNECT_INTERNET = 0;
    private static final int MSG_UPDATE_DOWNLOAD_PACKAGE = 1;
    private static final int MSG_UPDATE_CONNECT_RECORDER = 2;
    private static final int MSG_UPDATE_UPLOAD_PACKAGE = 3;
    private static final int MSG_UPDATE_DOING = 4;
    private static final int MSG_UPDATE_SUCCESS = 5;
    private static final int MSG_UPDATE_SUCCESS_DECIVE_REATART = 6;

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_update_firmware;
    }

    /**
     * Created with the activity and scheduled once, in OnUpdateConnectRecord; after it is
     * cancelled it is set to null and never scheduled again.
     */
    private Timer mCnnDeciveTimer = new Timer();

    /**
     * Each tick asks the recorder for its record status; the replies are counted in
     * onEventMainThread, so this task only reads the count and decides when the stage ends.
     */
    private TimerTask mCnnDeciveTask = new TimerTask() {
        @Override
        public void run() {
            mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_STATUS, null, null);
            // Ticks continue while the counter is at most 60: starting from 0, ticks 1 to 61
            // increment it, and tick 62, about 30.5 s after the first one at 0 ms, takes the
            // failure branch.
            if (mDeciveCnnOutTime <= 60) {
                mDeciveCnnOutTime++;
                // More than 3 means four replies with result 0; replies arrive asynchronously, so
                // the count seen here may lag behind the commands already sent.
                if (mDeciveCnnCount > 3) {
                    // 连接成功后，查询次数清零
                    mDeciveCnnOutTime = 0;
                    mDeciveCnnCount = 0;

                    // Cancelling and nulling the timer here ends the polling, and the null lets
                    // unregister() skip it later.
                    if (mCnnDeciveTimer != null) {
                        mCnnDeciveTimer.cancel();
                        mCnnDeciveTimer = null;
                        mCnnDeciveTask.cancel();
                        mCnnDeciveTask = null;
                    }

                    // 停止录像
                    HttpRecordSet httpRecordSet = new HttpRecordSet();
                    // Both settings are sent with parm 0 and no callback, so their outcome is not
                    // awaited before the success message below is posted.
                    httpRecordSet.parm = 0;
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_SET, httpRecordSet, null);
                    HttpCodeSet httpCodeSet = new HttpCodeSet();
                    httpCodeSet.parm = 0;
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_CODE_SET, httpCodeSet, null);

                    Message msg = new Message();
                    msg.what = MSG_UPDATE_CONNECT_RECORDER;
                    msg.obj = true;
                    mHandle.sendMessage(msg);
                }
            } else {
                // 连接失败后，查询次数清零
                mDeciveCnnOutTime = 0;

                // Timeout path: the counter is cleared, polling stops and the stage is reported as
                // failed, which ends the whole run.
                if (mCnnDeciveTimer != null) {
                    mCnnDeciveTimer.cancel();
                    mCnnDeciveTimer = null;
                    mCnnDeciveTask.cancel();
                    mCnnDeciveTask = null;
                }
                Message msg = new Message();
                msg.what = MSG_UPDATE_CONNECT_RECORDER;
                msg.obj = false;
                mHandle.sendMessage(msg);
            }
        }
    };

    /**
     * Scheduled only by OnUpdateDoing; the MSG_UPDATE_DOING case of MsgHandle cancels it once a
     * final result arrives.
     */
    private Timer mUpdateProgressTimer = new Timer();

    private TimerTask mUpdateProgressTask = new TimerTask() {
        @Override
        public void run() {
            // Only sends the query; the reply is handled in the BUS_NET_REPLY_UPDATE_PROGRESS case
            // of onEventMainThread.
            mOkHttpManager.sendCommand(OkHttpManager.CMD_UPDATE_PROGRESS, null, null);
        }
    };

    @Override
    protected void findView() {
        btnBack = (ImageButton) findViewById(R.id.ib_update_back);
        ivUpdateConnectInternetIco = (ImageView) findViewById(R.id.update_connect_internet_ico);
        ivUpdateConnectInternetState = (ImageView) findViewById(R.id.update_connect_internet_state);
        ivUpdateDownloadpackageIco = (ImageView) findViewById(R.id.update_download_package_ico);
        ivUpdateDownloadpackageState = (ImageView) findViewById(R.id.update_download_package_state);
        ivUpdateConnectRecorderIcon = (ImageView) findViewById(R.id.update_connect_recorder_ico);
        ivUpdateConnectRecorderState = (ImageView) findViewById(R.id.update_connect_recorder_state);
        ivUpdateUploadPackageIco = (ImageView) findViewById(R.id.update_upload_package_ico);
        ivUpdateUploadPackageState = (ImageView) findViewById(R.id.update_upload_package_state);
        ivUpdateUpdateDoingIco = (ImageView) findViewById(R.id.update_update_doing_ico);
        ivUpdateUpdateDoingState = (ImageView) findViewById(R.id.update_update_doing_state);
        ivUpdateUpdateSuccessState = (ImageView) findViewById(R.id.update_update_success_state);
        ivUpdateUpdateSuccessIco = (ImageView) findViewById(R.id.update_success_ico);

        progressUpdateDownloadpackage = (ProgressBar) findViewById(R.id.progress_update_download_package);
        progressUpdateUploadPackage = (ProgressBar) findViewById(R.id.progress_update_upload_package);
        progressUpdateUpdateDoing = (ProgressBar) findViewById(R.id.progress_update_update_doing);
        progressUpdate = findViewById(R.id.progress_update);

        tvUpdateState = (TextView) findViewById(R.id.update_state);
        tvUpdate_success_decive_restart = (TextView) findViewById(R.id.update_success_decive_restart);
        ivUpdateFinish = (ImageView)findViewById(R.id.update_finish);
    }

    @Override
    protected void setListener() {
        // Only the back image button is wired; onListener matches its id to decide whether leaving
        // is allowed.
        btnBack.setOnClickListener(mListener);
    }

    @Override
    public void onBackPressed() {
        // While the run is in progress the system back key only shows a toast; after it has ended,
        // the heartbeat flag is set back to true before the screen closes.
        if (bUpdating == false) {
            Toast.makeText(UpdateActivity.this, R.string.update_state, Toast.LENGTH_SHORT).show();
        } else {
            // 通知发送心跳包
            SharedPreferences sharedPreferences = getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the flag is stored before finish() runs.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("state", "true");
            editor.commit();
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onListener(View v, String event, int position, long id) {
        if (event.equals("onClick")) {
            if (v.getId() == R.id.ib_update_back) {
                // Same gate as onBackPressed: the back button only warns until bUpdating is true.
                if (bUpdating == false) {
                    Toast.makeText(UpdateActivity.this, R.string.update_state, Toast.LENGTH_SHORT).show();
                } else {
                    // 通知发送心跳包
                    SharedPreferences sharedPreferences = getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("state", "true");
                    editor.commit();
                    finish();
                }
            }
        } else if (event.equals("onItemClick")) {

        }
    }

    @Override
    protected void register() {
        Log.e("mylog", "进入 SettingActivity  函数register()函数register()函数");
        // Both flags are reset here, so leaving is blocked again and the upload may start once in
        // the new run.
        bUpdating = false;
        bUploadok = true;
        // 通知停止发送心跳包
        SharedPreferences sharedPreferences = getSharedPreferences("heartbeatstate", Context.MODE_PRIVATE);    //存入数据
        // The leave paths write true under the same key in the same preference file, undoing this
        // value when the screen is left.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("state", "false");
        editor.commit();
        // Registration comes before the chain starts because the later stages depend on replies
        // delivered to onEventMainThread.
        EventBusManager.getInstance().register(this);
        // Starts stage one; the rest of the chain follows from MsgHandle, and since it touches
        // views, findView() must have run before this.
        OnUpdateConnectInternet();
    }

    @Override
    protected void unregister() {

        // Cancels every timer that may still be running so no task sends commands or posts
        // messages after teardown; the null checks skip timers already stopped by their own
        // stages.
        if (mUpdateSuccessTimer != null) {
            mUpdateSuccessTimer.cancel();
            mUpdateSuccessTimer = null;
            mUpdateSuccessTask.cancel();
            mUpdateSuccessTask = null;
        }

        if (mCnnDeciveTimer != null) {
            mCnnDeciveTimer.cancel();
            mCnnDeciveTimer = null;
            mCnnDeciveTask.cancel();
            mCnnDeciveTask = null;
        }
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
            mUpdateProgressTimer = null;
            mUpdateProgressTask.cancel();
            mUpdateProgressTask = null;
        }

        if (mUpdateOkTimer != null) {
            mUpdateOkTimer.cancel();
            mUpdateOkTimer = null;
            mUpdateOkTask.cancel();
            mUpdateOkTask = null;
        }
    }

    // 连接因特网
    private void OnUpdateConnectInternet() {
        // Shows the stage as active, then reads the WiFi state off the main thread and posts it to
        // MsgHandle.
        ivUpdateConnectInternetIco.setImageResource(R.mipmap.update_connect_internet_p);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stage succeeds exactly when WIFIManager reports WiFi as not enabled; with
                // WiFi on, the run ends here as a failure.
                boolean bUnmConnectState = !WIFIManager.getInstance().isWifiEnable();
                Message msg = new Message();
                msg.what = MSG_UPDATE_CONNECT_INTERNET;
                msg.obj = bUnmConnectState;
                mHandle.sendMessage(msg);
            }
        }).start();
    }

    // 下载升级包
    private void OnUpdateDownloadPackage() {
        ivUpdateDownloadpackageIco.setImageResource(R.mipmap.update_download_package_p);
        progressUpdateDownloadpackage.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The address is read from the bindownloadAddress preferences under ProDownAddr,
                // so it must be stored there before this stage runs.
                SharedPreferences sharedPreferences = getSharedPreferences("bindownloadAddress", Context.MODE_PRIVATE);
                String strDownloadAddress = sharedPreferences.getString("ProDownAddr", "");
                Log.e("updateinfo","下载bin 地址 strDownloadAddress= "+ strDownloadAddress);
                // Blocks this worker thread until the whole file is read or an error occurs, then
                // posts the boolean result.
                boolean bUnmDownLoadPackage = downloadFileFromUrl(strDownloadAddress);
                Message msg = new Message();
                msg.what = MSG_UPDATE_DOWNLOAD_PACKAGE;
                msg.obj = bUnmDownLoadPackage;
                mHandle.sendMessage(msg);
            }
        }).start();
    }

    // 连接行车记录仪
    private void OnUpdateConnectRecord() {
        ivUpdateConnectRecorderIcon.setImageResource(R.mipmap.update_connect_recorder_p);

        // Turns WiFi on if needed, then schedules mCnnDeciveTask at once and every 500 ms; this
        // timer can be scheduled only this once.
        if (!WIFIManager.getInstance().isWifiEnable()) {
            WIFIManager.getInstance().enableWIfi(true);
        }

        // 开启定时每隔500ms发送一次命令
        mCnnDeciveTimer.schedule(mCnnDeciveTask, 0, 500);
    }

    // 上传升级包
    private void OnUpdateUploadPackage() {
        ivUpdateUploadPackageIco.setImageResource(R.mipmap.update_upload_package_p);
        progressUpdateUploadPackage.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only sends the start command; the next step is driven by the
                // BUS_NET_REPLY_UPDATE_START_INVERSE_INIT reply in onEventMainThread.
                mOkHttpManager.sendCommand(OkHttpManager.CMD_UPDATE_START_INVERSE_INIT, null, null);
            }
        }).start();
    }

    // 机器进入升级
    private void OnUpdateDoing() {
        ivUpdateUpdateDoingIco.setImageResource(R.mipmap.update_update_doing_p);
        progressUpdateUpdateDoing.setVisibility(View.VISIBLE);

        // The first progress query goes out 8000 ms after the upload was accepted, then every 1500
        // ms until a result of 100 or an error stops it.
        mUpdateProgressTimer.schedule(mUpdateProgressTask, 8000, 1500);

    }

    // 升级成功
    private void OnUpdateSuccess() {
        ivUpdateUpdateSuccessIco.setImageResource(R.mipmap.update_update_success_p);
        // The null check keeps a second call from starting a second countdown.
        if (mUpdateSuccessTimer == null) {
            mUpdateSuccessTimer = new Timer();
            mUpdateSuccessTask = new TimerTask() {
                @Override
                public void run() {
                    // Counts down one per second from 30: tick 1 at 0 ms leaves 29 and shows 29 s,
                    // and tick 30, about 29 s later, reaches 0 and reports success.
                    mUpdateSuccess--;
                    if (mUpdateSuccess <= 0) {
                        if (mUpdateSuccessTimer != null) {
                            mUpdateSuccessTimer.cancel();
                            mUpdateSuccessTimer = null;
                            mUpdateSuccessTask.cancel();
                            mUpdateSuccessTask = null;
                        }
                        // Reset so a later countdown starts from 30 again.
                        mUpdateSuccess = 30;

                        Message msg = new Message();
                        msg.what = MSG_UPDATE_SUCCESS;
                        msg.obj = true;
                        mHandle.sendMessage(msg);

                    } else {
                        // Lets the handler redraw the remaining seconds on the main thread, since
                        // this task runs on the timer's own thread.
                        mHandle.sendEmptyMessage(MSG_UPDATE_SUCCESS_DECIVE_REATART);
                    }
                }
            };
            // The first tick fires immediately, then one fires every second.
            mUpdateSuccessTimer.schedule(mUpdateSuccessTask, 0, 1000);
        }
    }

    /**
     * Downloads urlString into the cache directory, naming the file after the text following the
     * last slash, and returns true only after the whole body has been read; for example, a URL
     * ending in /fw/app.bin is stored as app.bin.
     */
    public boolean downloadFileFromUrl(String urlString) {
        URL url;
        HttpURLConnection connection = null;
        String fileName = urlString.substring(urlString.lastIndexOf("/")+1);

        File file = new File(getCacheDir(), fileName);
        Log.i("infogetpath","getCacheDir: " + getCacheDir());
        Log.i("infogetpath","file: " + file.getPath());
        Log.i("info","fileName: " + fileName);
        // Recorded before the transfer so the upload stage knows where to read the package.
        postpath = file.getPath();
        // FileOutputStream below creates or truncates the file anyway; a failing createNewFile is
        // only logged.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // 发送请求
            connection.connect();
            // An error status makes getInputStream throw, which lands in the IOException branch
            // and returns false.
            connection.getResponseCode();
            // Total size from the Content-Length header, used as the divisor for the percentage.
            int fileLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            long total = 0;
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                total += len;
                // Percent of bytes received: after 3072 of 10240 bytes it is 3072*100/10240 = 30;
                // total is a long, so total*100 does not overflow for large files.
                int Percent = (int)((total * 100) / fileLength);
                Log.e("updateinfo","下载进度 percent= "+ Percent);
                progressUpdateDownloadpackage.setProgress(Percent);
            }
            // Returned only after read() signals end of stream; the finally block still closes
            // both streams and the connection.
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after a malformed URL or any I/O error during the transfer.
        return  false;
    }

    /**
     * Posts the file as a multipart form field named file without progress reporting; the reply
     * body is parsed by doParseXml, and a network failure posts -1 to the upload stage.
     */
    public  void uploadFile(String url, final String uploadFile) {

        File file = new File(uploadFile);
        //1.得到OkHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType
                .parse("application/octet-stream");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        //2.创建Request
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        //3.得到Call对象
        Call call = mOkHttpClient.newCall(request);

        //4.执行enqueue()
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("updateinfo：",e.toString()+"上传失败");
                Message msg = new Message();
                msg.what = MSG_UPDATE_UPLOAD_PACKAGE;
                msg.obj = -1;
                mHandle.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read without checking the status code; doParseXml decides the result
                // from its content.
                String result = response.body().string();
                Log.e("updateinfo：",result+"上传成功");
                doParseXml(result);
            }
        });
    }

    /**
     * Same multipart upload as uploadFile, but wrapped in ExMultipartBody so progress reaches
     * showToast; this is the variant that onEventMainThread calls once preparation reaches 100.
     */
    public  void  uploadFileProgress(String url, final String uploadFile) {
        File file = new File(uploadFile);
        //1.得到OkHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();

        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType
                .parse("application/octet-stream");
        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(),
                        RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file));
        // The listener receives the total and current byte counts while the body is written.
        ExMultipartBody body = new ExMultipartBody(builder.build(),
                new UploadProgressListener() {
            @Override
            public void onProgress(long total, long current) {
                showToast(total,current);
            }
        });
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        //3.得到Call对象
        Call call = mOkHttpClient.newCall(request);
        //4.执行enqueue()
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("updateinfo：",e.toString()+"上传失败");
                Message msg = new Message();
                msg.what = MSG_UPDATE_UPLOAD_PACKAGE;
                msg.obj = -1;
                mHandle.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int nResultCode = -1;
                // Only an HTTP 200 reply is parsed; any other status closes the response and fails
                // the upload stage with -1.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String result = response.body().string();
                    Log.e("updateinfo：",result+"上传成功");
                    doParseXml(result);
                } else {
                    Log.e("updateinfo：","上传失败   response.code() = " + response.code());
                    response.close();
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_UPLOAD_PACKAGE;
                    msg.obj = nResultCode;
                    mHandle.sendMessage(msg);
                }
                // Logged after either branch.
                Log.e("updateinfo：","上传成功");
            }
        });
    }

    /**
     * Logs the byte counts and sets the upload progress bar to the percent sent; for example,
     * 512000 of 2048000 bytes gives 100*512000/2048000 = 25.
     */
    public void showToast(long total, long current) {
        Log.e("updateinfo：","上传成功 total  = " + total);
        Log.e("updateinfo：","上传成功 current = " + current);
        int dPercent =(int)(100 * current / total);
        progressUpdateUploadPackage.setProgress(dPercent);
        Log.e("updateinfo：","上传成功 dPercent = " + dPercent);
    }

    /**
     * Reads the recorder's XML reply with a pull parser and posts the value of a Status tag to the
     * upload stage, but only after a Cmd tag equal to CMD_UPLOAD_FILE has been read; for example,
     * that Cmd followed by Status 0 posts 0, which MsgHandle treats as success.
     */
    private void doParseXml(String strXML)
    {
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(strXML));

            int eventType = xmlPullParser.getEventType();
            // Stays -1 until a Cmd tag is read, so a Status tag before any Cmd is ignored.
            int nCurCmd = -1;
            Log.e("updateinfo：","XML = " + strXML);
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch(eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("Cmd".equals(nodeName)) {
                            // nextText() leaves the parser on the Cmd end tag, so the following
                            // next() continues after it.
                            nCurCmd = Integer.parseInt(xmlPullParser.nextText());
                        } else {
                            if (nCurCmd != -1) {
                                if (nCurCmd == OkHttpManager.CMD_UPLOAD_FILE) {
                                    if ("Status".equals(nodeName)) {
                                        // Each matching Status tag posts one message; if the reply
                                        // holds none, nothing is posted for this stage.
                                        int nResultValue = Integer.parseInt(xmlPullParser.nextText());
                                        Message msg = new Message();
                                        msg.what = MSG_UPDATE_UPLOAD_PACKAGE;
                                        msg.obj = nResultValue;
                                        mHandle.sendMessage(msg);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Any parse error, including a non-numeric Cmd or Status value, fails the upload stage
            // with -1.
            e.printStackTrace();
            Message msg = new Message();
            msg.what = MSG_UPDATE_UPLOAD_PACKAGE;
            msg.obj = -1;
            mHandle.sendMessage(msg);
        }
    }

    /**
     * Runs the stage chain: each case shows the stage's ok or error icon, then starts the next
     * stage on success or calls OnUpdateFinishFailure otherwise.
     */
    public class MsgHandle extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_CONNECT_INTERNET: {
                    // obj must be a Boolean for this code; the cast unboxes it.
                    boolean bResultCode = (boolean)(msg.obj);
                    ivUpdateConnectInternetState.setVisibility(View.VISIBLE);
                    if (bResultCode) {
                        ivUpdateConnectInternetState.setImageResource(R.mipmap.update_ok);
                        // 下载升级包
                        OnUpdateDownloadPackage();
                    } else {
                        ivUpdateConnectInternetState.setImageResource(R.mipmap.update_err);
                        // On failure WiFi is switched back on, if it is off, before the run is
                        // ended.
                        if (!WIFIManager.getInstance().isWifiEnable()) {
                            WIFIManager.getInstance().enableWIfi(true);
                        }
                        OnUpdateFinishFailure();
                    }
                    break;
                }

                case MSG_UPDATE_DOWNLOAD_PACKAGE: {
                    boolean bResultCode = (boolean)(msg.obj);
                    ivUpdateDownloadpackageState.setVisibility(View.VISIBLE);
                    if (bResultCode) {
                        ivUpdateDownloadpackageState.setImageResource(R.mipmap.update_ok);
                        // The package is on disk and postpath is set, so the recorder stage can
                        // begin.
                        OnUpdateConnectRecord();
                    } else {
                        ivUpdateDownloadpackageState.setImageResource(R.mipmap.update_err);
                        if (!WIFIManager.getInstance().isWifiEnable()) {
                            WIFIManager.getInstance().enableWIfi(true);
                        }
                        OnUpdateFinishFailure();
                    }
                    break;
                }

                case MSG_UPDATE_CONNECT_RECORDER: {
                    boolean bResultCode = (boolean)(msg.obj);
                    ivUpdateConnectRecorderState.setVisibility(View.VISIBLE);
                    if (bResultCode) {
                        ivUpdateConnectRecorderState.setImageResource(R.mipmap.update_ok);
                        // The recorder answered four status queries with result 0, so the upload
                        // preparation starts.
                        OnUpdateUploadPackage();

                    } else {
                        ivUpdateConnectRecorderState.setImageResource(R.mipmap.update_err);
                        OnUpdateFinishFailure();
                    }
                    break;
                }

                case MSG_UPDATE_UPLOAD_PACKAGE: {
                    // 0 is the only success value; -1 comes from network, HTTP or parse failures,
                    // and other values come from the recorder's Status tag.
                    int nResultCode = (int)(msg.obj);
                    ivUpdateUploadPackageState.setVisibility(View.VISIBLE);
                    if (nResultCode == 0) {
                        ivUpdateUploadPackageState.setImageResource(R.mipmap.update_ok);
                        //进入升级
                        OnUpdateDoing();
                    } else {
                        ivUpdateUploadPackageState.setImageResource(R.mipmap.update_err);
                        Toast.makeText(getApplicationContext(), "上传文件失败.", Toast.LENGTH_SHORT).show();
                        OnUpdateFinishFailure();
                    }
                    break;
                }
                case MSG_UPDATE_DOING: {

                    // Progress polling stops first, for both outcomes, so no further queries are
                    // sent for this stage.
                    if (mUpdateProgressTimer != null) {
                        mUpdateProgressTimer.cancel();
                        mUpdateProgressTimer = null;
                        mUpdateProgressTask.cancel();
                        mUpdateProgressTask = null;
                    }
                    boolean bResultCode = (boolean)(msg.obj);
                    ivUpdateUpdateDoingState.setVisibility(View.VISIBLE);
                    if (bResultCode) {
                        ivUpdateUpdateDoingState.setImageResource(R.mipmap.update_ok);
                        // Starts the 30 second restart countdown that finally posts
                        // MSG_UPDATE_SUCCESS.
                        OnUpdateSuccess();
                    } else {
                        ivUpdateUpdateDoingState.setImageResource(R.mipmap.update_err);
                        OnUpdateFinishFailure();
                    }
                    break;
                }
                case MSG_UPDATE_SUCCESS: {
                    boolean bResultCode = (boolean)(msg.obj);
                    ivUpdateUpdateSuccessState.setVisibility(View.VISIBLE);
                    if (bResultCode) {

                        // On success WiFi is switched back on if it is off, then the screen shows
                        // the finished state and leaving is allowed.
                        if (!WIFIManager.getInstance().isWifiEnable()) {
                            WIFIManager.getInstance().enableWIfi(true);
                        }

                        tvUpdate_success_decive_restart.setText("设备重启完成");

                        ivUpdateUpdateSuccessState.setImageResource(R.mipmap.update_ok);
                        progressUpdate.setVisibility(View.GONE);
                        ivUpdateFinish.setVisibility(View.VISIBLE);
                        tvUpdateState.setText("升级完成");
                        bUpdating = true;
                    } else {
                        ivUpdateUpdateSuccessState.setImageResource(R.mipmap.update_err);
                        OnUpdateFinishFailure();
                    }
                    break;
                }

                case MSG_UPDATE_SUCCESS_DECIVE_REATART: {
                    // Shows the seconds left; mUpdateSuccess is read here on the main thread after
                    // the timer task has lowered it.
                    tvUpdate_success_decive_restart.setText("设备重启中("+mUpdateSuccess+"s)");
                    break;
                }
            }
        }
    }

    /**
     * Receives replies to commands sent through OkHttpManager as EventMsg values once register()
     * has registered this activity; each case casts obj to the reply type for its code.
     */
    public void onEventMainThread(EventBusManager.EventMsg event) {

        switch (event.what) {

            case EventBusManager.BUS_NET_REPLY_UPDATE_START_INVERSE_INIT: {
                HttpUpdateStartInverseInit httpUpdateStartInverseInit = (HttpUpdateStartInverseInit) (event.obj);
                // Result 0 means the recorder accepted the start command, and it is then polled
                // every second until it reports 100; a null reply or any other result fails the
                // upload stage.
                if (httpUpdateStartInverseInit != null && httpUpdateStartInverseInit.result == 0) {
                    // The null check keeps a repeated reply from starting a second poll.
                    if (mUpdateOkTimer == null) {
                        mUpdateOkTimer = new Timer();
                        mUpdateOkTask = new TimerTask() {
                            @Override
                            public void run() {
                                mOkHttpManager.sendCommand(OkHttpManager.CMD_UPDATE_QUERY_INVERSE_INIT_PROGRESS, null, null);
                            }
                        };
                        mUpdateOkTimer.schedule(mUpdateOkTask,0, 1000);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_UPLOAD_PACKAGE;
                    msg.obj = -1;
                    mHandle.sendMessage(msg);
                }
                break;
            }

            case EventBusManager.BUS_NET_REPLY_UPDATE_QUERY_INVERSE_INIT_PROGRESS: {
                HttpUpdateQueryInverseInitProgress httpUpdateQueryInverseInitProgress = (HttpUpdateQueryInverseInitProgress) (event.obj);
                if (httpUpdateQueryInverseInitProgress != null) {
                    // Only 100 stops the polling and starts the upload; smaller values leave the
                    // timer running for the next query.
                    if (httpUpdateQueryInverseInitProgress.result == 100) {
                        if (mUpdateOkTimer != null) {
                            mUpdateOkTimer.cancel();
                            mUpdateOkTimer = null;
                            mUpdateOkTask.cancel();
                            mUpdateOkTask = null;
                        }
                        // Keeps a second 100 reply, for example from a query already in flight,
                        // from starting a second upload.
                        if (bUploadok == true) {
                            bUploadok = false;
                            uploadFileProgress(postUrl,postpath);
                        }

                    }
                } else {

                    // A null reply stops the polling and fails the upload stage.
                    if (mUpdateOkTimer != null) {
                        mUpdateOkTimer.cancel();
                        mUpdateOkTimer = null;
                        mUpdateOkTask.cancel();
                        mUpdateOkTask = null;
                    }
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_UPLOAD_PACKAGE;
                    msg.obj = -1;
                    mHandle.sendMessage(msg);
                }

                break;
            }

            case EventBusManager.BUS_NET_REPLY_UPDATE_PROGRESS: {
                Boolean bResultCode = false;

                HttpUpdateProgress httpUpdateProgress = (HttpUpdateProgress) (event.obj);
                if (httpUpdateProgress != null) {
                    // Values 0 to 99 only move the bar, exactly 100 reports success, and any other
                    // value, such as a negative code, is shown in a toast and fails the stage.
                    if ((httpUpdateProgress.result >= 0) && (httpUpdateProgress.result < 100)) {
                        progressUpdateUpdateDoing.setProgress(httpUpdateProgress.result);
                        Log.e("updateinfo：","升级成功 objhttpUpdateProgress.result = " + httpUpdateProgress.result);
                    } else if ((httpUpdateProgress.result == 100)) {
                        progressUpdateUpdateDoing.setProgress(httpUpdateProgress.result);
                        Log.e("updateinfo：","升级成功 objhttpUpdateProgress.result = " + httpUpdateProgress.result);
                        bResultCode = true;
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_DOING;
                        msg.obj = bResultCode;
                        mHandle.sendMessage(msg);
                    } else {
                        Toast.makeText(UpdateActivity.this, "升级失败，错误码："+(httpUpdateProgress.result), Toast.LENGTH_SHORT).show();
                        bResultCode = false;

                        Log.e("updateinfo：","升级失败 objhttpUpdateProgress.result = " + httpUpdateProgress.result);
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_DOING;
                        msg.obj = bResultCode;
                        mHandle.sendMessage(msg);

                    }
                } else {
                    // A null reply also fails the stage.
                    Log.e("updateinfo：","升级失败 objhttpUpdateProgress == null ");
                    bResultCode = false;

                    Message msg = new Message();
                    msg.what = MSG_UPDATE_DOING;
                    msg.obj = bResultCode;
                    mHandle.sendMessage(msg);
                }
                break;
            }

            case EventBusManager.BUS_NET_REPLY_RECORD_STATUS: {
                HttpRecordStatus httpRecordStatus = (HttpRecordStatus) (event.obj);
                if (httpRecordStatus != null) {
                    // Only result 0 counts toward the four replies that mCnnDeciveTask needs;
                    // other results and null replies are ignored.
                    if (httpRecordStatus.result == 0) {
                        mDeciveCnnCount++;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shared end of a failed run: hides the overall progress, shows the error icon and text, and
     * sets bUpdating so the user may leave.
     */
    public void OnUpdateFinishFailure() {
        progressUpdate.setVisibility(View.GONE);
        ivUpdateFinish.setImageResource(R.mipmap.update_finish_err);
        ivUpdateFinish.setVisibility(View.VISIBLE);
        tvUpdateState.setText("升级失败");
        bUpdating = true;
    }
}
