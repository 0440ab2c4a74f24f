/*
 * Groups a result, a parm and seven int status fields for watermark, recording, sensor, shutdown
 * and stop-car settings in one plain object.
 */
package com.pridadex.dashcam.Bean;

public class HttpAllState {

    public int result;
    public int parm;
    public int Status_add_watermark;
    public int Status_record_time;
    public int Status_record_ratio;
    public int Status_record_audio;
    public int Status_record_senor;
    public int Status_shutdown_time;
    public int Status_record_stopcar;
}
