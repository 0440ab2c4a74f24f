package com.pridadex.player;

public class HxCxMP4 {

    static {
        // Loaded once when the class is first used; a missing library fails here with
        // UnsatisfiedLinkError.
        System.loadLibrary("HxCxMP4");
    }

    //获取版本号
    public static native int HxCx_GetVersion();

// 创建mp4对象
//    sPath 文件目录
//    pVideo 为null 时表示不存在视频
//    mAudio 为null 时表示不存在音频
//    如果成功返回handle ,失败返回0
//    HXCX_MP4_HANDLE HxCx_Create(const char* sPath,HXCX_VIDEO_PARAM pVideo,HXCX_AUDIO_PARAM pAudio);
    public static native long HxCx_Create(String spath, Object videoParam, Object audioParam);


    public static native int HxCx_GetH264FramesCount(long handle);


    public static native int HxCx_GetAACFramesCount(long handle);



    public static native int HxCx_WriteH264(long handle, byte[] buffer, int length);


    public static native int HxCx_WriteAAC(long handle, byte[] buffer, int length);

    // 关闭mp4对象
    //    HxCx_Close(HXCX_MP4_HANDLE handle);
    public static native void HxCx_Close(long handle);
}
