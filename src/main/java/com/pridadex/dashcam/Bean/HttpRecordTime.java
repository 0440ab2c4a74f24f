/*
 * Holds an int result and an int time, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpRecordTime {

    public int result;
    public int time;
}
