package com.pridadex.player;

public class HxCxVideoParam {
    public int width; //视频宽度 640
    public int height; //视频高度 360
    public int frame_rate;//帧率 30
    /**
     * With time_scale 30000 and frame_rate 30, one frame lasts 1000 ticks.
     */
    public int time_scale;//视频时间刻度 30000
}
