package com.pridadex.dashcam.Manager;

import android.view.Surface;

import com.pridadex.dashcam.Interface.IStream;
import com.pridadex.dashcam.Interface.Ibitrate;
import com.pridadex.player.HxCxDecoderParam;
import com.pridadex.player.HxCxDefine;
import com.pridadex.player.HxCxPlayer;

/**
 * Live stream of the camera through HxCxPlayer: play, local snapshot and local recording. The
 * native library is first touched in register, not when this object is made.
 */
public class PlayerManager {
    public static final String URL = OkHttpManager.URL_ROOT + "live";

    private static final int HANDLE_TYPE = HxCxDefine.PLAYER_HANDLE_TYPE.HANDLE_RTSP_PLAYER;

    // 0 while nothing plays
    private volatile long mHandle = 0;
    private Ibitrate mIbitrate = null;
    private long mBytes = 0;
    private long mBitrateTime = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    private boolean mRecording = false;
    private boolean mTipRecordStatus = false;
    private long mRecordTime = 0;
    private String mRecordPath = null;

    /**
     * Runs on the player's thread for every chunk received. Reports KB/s about once a second and
     * posts event BUS_RESIZE_SV_PORTRAIT whenever the picture size changes.
     */
    private final IStream mStream = new IStream() {
        @Override
        public void callBack(byte[] data, int len, HxCxDecoderParam info) {
            long now = System.currentTimeMillis();
            mBytes += len;
            if (now - mBitrateTime >= 1000) {
                if (mIbitrate != null) {
                    mIbitrate.callback(mBytes * 1000f / 1024 / (now - mBitrateTime));
                }
                mBytes = 0;
                mBitrateTime = now;
            }
            // Chunks that come before play has stored the handle are checked again with the next.
            long handle = mHandle;
            if (handle != 0 && (info.width != mWidth || info.height != mHeight)) {
                mWidth = info.width;
                mHeight = info.height;
                EventBusManager.getInstance().postMessage(EventBusManager.BUS_RESIZE_SV_PORTRAIT,
                        HxCxPlayer.HxCx_GetVideoResolution(handle, HANDLE_TYPE));
            }
        }
    };

    public void register() {
        HxCxPlayer.setStreamCallBack(mStream);
    }

    public void unregister() {
        if (HxCxPlayer.mIStream == mStream) {
            HxCxPlayer.setStreamCallBack(null);
        }
    }

    public void setBitrateCallback(Ibitrate ibitrate) {
        mIbitrate = ibitrate;
    }

    /**
     * Opens url; true when it answered and the stream runs. A stream already playing is kept.
     */
    public synchronized boolean play(String url, Surface surface) {
        if (mHandle != 0) {
            return true;
        }
        mBytes = 0;
        mBitrateTime = System.currentTimeMillis();
        mWidth = 0;
        mHeight = 0;
        mHandle = HxCxPlayer.HxCx_RtspPlayer_Start(url, surface);
        return mHandle != 0;
    }

    /**
     * Ends a running recording (event BUS_NOTIFY_LOCAL_RECORD_STOP), then the stream.
     */
    public synchronized void stop() {
        if (mHandle == 0) {
            return;
        }
        if (mRecording) {
            stopRecord(true);
        }
        HxCxPlayer.HxCx_RtspPlayer_Stop(mHandle);
        mHandle = 0;
    }

    public boolean isPlaying() {
        return mHandle != 0;
    }

    /**
     * Saves the latest picture into the local photo folder; false before the first picture.
     */
    public synchronized boolean snap() {
        return mHandle != 0
                && HxCxPlayer.HxCx_SnapJPG(mHandle, HANDLE_TYPE, FileManager.generateFileName(FileManager.LOCAL_PHOTOS));
    }

    /**
     * Starts recording (event BUS_NOTIFY_LOCAL_RECORD_START with the result), or stops the running one (event BUS_NOTIFY_LOCAL_RECORD_STOP with the
     * result). bTip is what isTipRecordStatus then answers: whether the stop is shown as ok.
     */
    public synchronized void record(boolean bTip) {
        if (mRecording) {
            stopRecord(bTip);
            return;
        }
        String path = FileManager.generateFileName(FileManager.LOCAL_VIDEOS);
        mRecording = mHandle != 0 && HxCxPlayer.HxCx_BeginRecordMp4(mHandle, HANDLE_TYPE, path);
        if (mRecording) {
            mRecordPath = path;
            mRecordTime = System.currentTimeMillis();
            HxCxPlayer.HxCx_SnapJPG(mHandle, HANDLE_TYPE, FileManager.generateFileIcon(path));
        }
        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_LOCAL_RECORD_START, mRecording);
    }

    // The ".recording" suffix is dropped once the file is closed.
    private void stopRecord(boolean bTip) {
        mTipRecordStatus = bTip;
        mRecording = false;
        boolean ret = HxCxPlayer.HxCx_EndRecordMp4(mHandle, HANDLE_TYPE);
        FileManager.rename(mRecordPath, mRecordPath.replace(FileManager.TMP, ""));
        EventBusManager.getInstance().postMessage(EventBusManager.BUS_NOTIFY_LOCAL_RECORD_STOP, ret);
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * True when the running recording has lasted at least the given seconds.
     */
    public boolean isRecordNormal(int seconds) {
        return System.currentTimeMillis() - mRecordTime >= seconds * 1000L;
    }

    public boolean isTipRecordStatus() {
        return mTipRecordStatus;
    }
}
