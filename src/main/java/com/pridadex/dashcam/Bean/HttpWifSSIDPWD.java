/*
 * Holds an int result with ssid and nowpwd strings.
 */
package com.pridadex.dashcam.Bean;

public class HttpWifSSIDPWD {

    public int result;
    public String ssid;
    public String nowpwd;
}
