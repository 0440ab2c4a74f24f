/*
 * Holds an int result plus version and product strings.
 */
package com.pridadex.dashcam.Bean;

public class HttpVersion {

    public int result;
    public String version;
    public String product;
}
