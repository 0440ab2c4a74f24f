/*
 * Holds an int result and a String data field, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpSystemData {

    public int result;
    public String data;
}
