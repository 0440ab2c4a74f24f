/*
 * Holds a single int parm field and, unlike most holders here, no result.
 */
package com.pridadex.dashcam.Bean;

public class HttpItemChoice {
    public int parm;
}
