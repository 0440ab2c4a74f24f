/*
 * Integer constants grouped in nested classes for player handle types, decoder and audio encoder
 * types, online status and audio sample formats.
 */
package com.pridadex.player;

public class HxCxDefine {
    public static class PLAYER_HANDLE_TYPE{
        /**
         * Handle types sit in a 0x1000 range, apart from the small values used by the other
         * groups.
         */
        public static final int HANDLE_RTSP_PLAYER = 0x1000;
        public static final int HANDLE_RTSP_STREAM = 0x1001;
        public static final int HANDLE_DECODE = 0x1002;  //视频解码 对外不可见
    }

    //解码类型
    public static class TYPE_AV_DECODER {
        public static final int TYPE_UNKNOWN_DECODER = 0;
        public static final int TYPE_H264_DECODER = 1;
        public static final int TYPE_G711_DECODER = 2;
        public static final int TYPE_AAC_DECODER = 3;
    }

    public static class RTSPPLAYER_ONLINESTATUS {
        public static final int STATUS_OFFLINE = 0;
        public static final int STATUS_ONLINE = 1;
        public static final int STATUS_WAITOFFLINE = 2;
    }

    //采样格式类型
    public static class AUDIO_SAMPLE_FORMAT{
        public static final int FMT_U8 = 0;
        public static final int FMT_S16 = 1;
        public static final int FMT_S32 = 2;
    }

    //音频编码类型
    public static class TYPE_AUDIO_ENCODER{
        /**
         * Encoder numbering differs from decoder numbering: AAC is 1 here but 3 in
         * TYPE_AV_DECODER, so values from the two groups must not be mixed.
         */
        public static final int TYPE_G711_ENCODER = 0;
        public static final int TYPE_AAC_ENCODER = 1;
    }
}
