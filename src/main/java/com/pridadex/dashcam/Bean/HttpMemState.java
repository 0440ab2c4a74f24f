/*
 * Holds an int result and an int value, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpMemState {

    public int result;
    public int value;
}
