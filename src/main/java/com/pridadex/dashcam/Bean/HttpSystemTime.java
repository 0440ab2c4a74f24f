/*
 * Holds an int result and a String time, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpSystemTime {

    public int result;
    public String time;
}
