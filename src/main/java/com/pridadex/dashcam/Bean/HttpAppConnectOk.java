/*
 * Plain holder for an int result plus product, gjversion, pid and mac strings.
 */
package com.pridadex.dashcam.Bean;

public class HttpAppConnectOk {

    public int result;
    public String product;
    public String gjversion;
    public String pid;
    public String mac;
}
