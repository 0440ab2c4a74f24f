/*
 * Holds an int result and three long values for free, total and a further value.
 */
package com.pridadex.dashcam.Bean;

public class HttpSDFree {

    public int result;
    public long freevalue;
    public long totalvalue;
    public long value;
}
