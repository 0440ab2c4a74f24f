/*
 * Holds an int result and a String filename, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpFileLocked {

    public int result;
    public String filename;
}
