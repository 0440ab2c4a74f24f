/*
 * Plain holder that mixes int status flags for heartbeat, SD card, sound, stop and recording with
 * two String fields for file names.
 */
package com.pridadex.dashcam.Bean;

public class HttpCheckDeviceState {

    public int result;
    public int Status_heart_state;
    public int parm;
    public int Status_SDCard_state;
    public int Status_Sound_state;
    public String Thumbnail_File;
    public int Status_stop_state;
    public String Fpath_File;
    public int Status_record_state;
}
