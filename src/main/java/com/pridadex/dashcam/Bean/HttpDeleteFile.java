/*
 * Holds an int result and a String path, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpDeleteFile {

    public int result;
    public String path;
}
