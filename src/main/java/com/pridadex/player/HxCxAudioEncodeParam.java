package com.pridadex.player;

/**
 * Mirrors HXCX_AUDIO_ENCODE_PARAM for HxCx_CreateAudioEncoder; keep field names and types
 * unchanged.
 */
public class HxCxAudioEncodeParam { //编码库用到的数据结构，请不要修改
    public int codecType;   //编码类型
    public int sampleFormat;    //声音采样格式
    public   int sampleRate;   //采样率 44100 16000 8000
    public   int channels;     //声道
    public int	bitRate;//bits per second
}
