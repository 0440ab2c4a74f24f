package com.pridadex.player;

public class HxCxAudioParam {
    public int duration;//音频帧播放时间间隔 ms
    public int sample; //位深 16
    public int channel;//通道数 1
    public int lever;//对象
    /**
     * These values follow AAC audio object type numbering, so Main is 1 and Low Complexity is 2.
     */
    public class LEVER{
        public static final int MAIN = 0x1; //MAIN profile audio stream
        public static final int LOW = 0x2; //Low Complexity audio stream
        public static final int SSR = 0x3; //Scalable Sample Rate audio stream
        public static final int LTP = 0x4; //Long Term Prediction audio stream
    }
}
