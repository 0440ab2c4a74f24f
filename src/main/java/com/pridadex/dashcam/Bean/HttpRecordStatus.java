/*
 * Holds an int result and an int value, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpRecordStatus {

    public int result;
    public int value;
}
