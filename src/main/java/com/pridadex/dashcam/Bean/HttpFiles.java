/*
 * Pairs an int status with a list of HttpFileInfo entries that starts empty rather than null.
 */
package com.pridadex.dashcam.Bean;

import java.util.ArrayList;

public class HttpFiles {

    public int status;
    public ArrayList<HttpFileInfo> mList = new ArrayList<>();
}
