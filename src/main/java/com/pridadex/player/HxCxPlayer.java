package com.pridadex.player;

import android.util.Log;

import com.pridadex.dashcam.Interface.IStream;

public class HxCxPlayer{
    static {
        // Dependencies load before HxCxPlayer so its links to them resolve; keep this order.
        System.loadLibrary("avutil-55");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("swscale-4");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("faac");
        System.loadLibrary("HxCxPlayer");
    }

    //底层版本信息
    public static native int HxCx_GetVersion();
    //底层释放所有相关资源 播放与解码
    public static native void HxCx_Uint();
    //底层初始化
    public static native void HxCx_Init();

    //底层IP跟端口获取接口,自动登录账号,次函数成功返回正整数的播放句柄，失败返回0。
    public static native long HxCx_RtspStreamStart(String spath);
    //底层IP跟端口释放接口
    public static native int HxCx_RtspStreamStop(long handle);

    //音频静音设置 bmute true 静音,  false不静音
    //USE_JNI void HxCx_SetAudioMute(HXCXHANDLE handle,HXCXHANDLE handletype, bool bmute );
    public static native void HxCx_SetAudioMute(long handle,int handtype, boolean bmute );

    public static native int HxCx_GetAudioEncode(long handle,int handType);
    //判断当前音频是否静音
    //USE_JNI bool HxCx_IsAudioMute(HXCXHANDLE handle,HXCXHANDLE handletype);
    public static native boolean HxCx_IsAudioMute(long handle,int handType);


    //USE_JNI int HxCx_GetVideoEncoder(HXCXHANDLE handle,HXCXHANDLE handletype);
    public static native int HxCx_GetVideoEncoder(long handle,int handType);
    //获取直播视频宽高
    //void HxCx_GetVideoResolution(HXCXHANDLE handle,HXCXHANDLE handletype,uint& width, uint& height);
    public static native Object HxCx_GetVideoResolution(long handle,int handType);


    //拍照 存放路径
    //USE_JNI bool HxCx_SnapJPG(HXCXHANDLE handle,HXCXHANDLE handletype,const char* sJpegPath);
    public static native boolean HxCx_SnapJPG(long handle,int handType, String spath );
    //录制MP4
    //USE_JNI bool HxCx_BeginRecordMp4(HXCXHANDLE handle, HXCXHANDLE handletype, const char* sMp4Path);
    public static native boolean HxCx_BeginRecordMp4(long handle,int handType, String spath );
    //停止录制MP4
    //USE_JNI bool HxCx_EndRecordMp4(HXCXHANDLE handle,HXCXHANDLE handletype);
    public static native boolean HxCx_EndRecordMp4(long handle,int handType);
    //获取播放状态
    //USE_JNI int HxCx_GetPlayerStatus(HXCXHANDLE handle,HXCXHANDLE handletype);
    public static native int HxCx_GetPlayerStatus(long handle,int handType);


    public static native int HxCx_PushH264(long handle, byte[] buffer, int length);

    //IP跟端口获取接口,自动登录账号,次函数成功返回正整数的播放句柄，失败返回0。
    public static native long HxCx_RtspPlayer_Start(String spath, Object Cb);
    //IP跟端口释放接口
    public static native void HxCx_RtspPlayer_Stop(long  handle);
    //回调
    public static void hxcx_stream_callback(long handle,byte[] buffer,int length, HxCxDecoderParam decoderParam){
        Log.i("hxcxLib", "type=" + decoderParam.decoderType + "  width=" + decoderParam.width + "  height="+decoderParam.height
                                                                      +" sample="+decoderParam.sample + " channel=" + decoderParam.channel);
        // Frames that arrive before a listener is set, or after it is set to null, are dropped.
        // Read once, since another thread may set it to null between the check and the call.
        IStream iStream = mIStream;
        if(iStream!=null){
            iStream.callBack(buffer,length,decoderParam);
        }
    }

//创建音频流编码器
//所有编码输入数据均为 pcm
//USE_JNI HXCX_ENCODER_HANDLE HxCx_CreateAudioEncoder(HXCX_AUDIO_ENCODE_PARAM encodeParam);
    public static native long HxCx_CreateAudioEncoder(Object obj);

//销毁音频流编码器
//    USE_JNI void HxCx_DestroyAudioEncoder(HXCX_ENCODER_HANDLE handle);
    public static native void HxCx_DestroyAudioEncoder(long  handle);

//返回值为实际编码的数量，如果 !=length 说明编码缓存不小于length
//buffer 为输入数据
//返回值 为编码后的缓存区使用数量
//length 为输入缓存的实际数
//USE_JNI int HxCx_EncodeAudio(HXCX_ENCODER_HANDLE handle,void* buffer,int length,void* outbuffer);
    public static native int HxCx_EncodeAudio(long  handle, byte[] inbuffer, int length,byte[] outbuffer);

    /**
     * Only one listener at a time: a new setStreamCallBack replaces the old one.
     */
    public static IStream mIStream = null;
    public static void setStreamCallBack(IStream iStream){
        mIStream = iStream;
    }


//设置解码参数
//USE_JNI void HxCx_SetDecoderParam(HXCXHANDLE handle,HXCX_DECODER_PARAM decoderParam);
public static native void HxCx_SetDecoderParam(long handle,Object obj);
// 创建解码器
//   HXCX_DECODER_HANDLE HxCx_CreateDecoder(HXCX_DECODER_PARAM decoderParam);
public static native long HxCx_CreateDecoder(Object obj);
// 销毁解码器
//    void HxCx_DestroyDecoder(HXCX_DECODER_HANDLE handle);
public static native void HxCx_DestroyDecoder(long handle);

// 返回handle 的错误上一次错误码
public static  native int HxCx_GetLastError(long handle,int index);

// 写入音频帧
//    int HxCx_PushAudio(HXCXHANDLE handle,uchar* pBuffer,uint nSize);
public static native int HxCx_PushAudio(long handle,byte[] buffer,int length);
}
