/*
 * Decoder parameters passed with each stream callback: codec type, video size and audio format.
 */
package com.pridadex.player;

public class HxCxDecoderParam {
    public int decoderType;
    public int width;
    public int height;
    public int sample;//每秒多少音频点
    public int channel;//通道数
    public int bitsPerSample;//位深
}
