/*
 * Holds an int result and an int parm, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpRecordRatio {

    public int result;
    public int parm;
}
