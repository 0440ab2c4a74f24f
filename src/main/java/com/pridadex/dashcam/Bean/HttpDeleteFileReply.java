/*
 * Holds a single int status field, where its sibling holders use result.
 */
package com.pridadex.dashcam.Bean;

public class HttpDeleteFileReply {

    public int status;
}
