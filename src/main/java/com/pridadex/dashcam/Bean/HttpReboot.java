/*
 * Holds only an int result field, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpReboot {

    public int result;
}
