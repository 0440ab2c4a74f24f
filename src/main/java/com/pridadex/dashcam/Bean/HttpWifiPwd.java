/*
 * Holds an int result with oldpwd and pwd strings.
 */
package com.pridadex.dashcam.Bean;

public class HttpWifiPwd {

    public String oldpwd;
    public int result;
    public String pwd;
}
