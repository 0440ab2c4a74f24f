/*
 * Holds an int result and a long value, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpSDall {

    public int result;
    public long value;
}
