/*
 * Holds an int result and a String parm, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpParkMoniiorEbable {

    public int result;
    public String parm;
}
