/*
 * Plain holder for three int fields: result, value and parm.
 */
package com.pridadex.dashcam.Bean;

public class HttpAudioEnable {

    public int result;
    public int value;
    public int parm;

}
