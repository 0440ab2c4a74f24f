/*
 * Single callback that passes one float bitrate value to its listener.
 */
package com.pridadex.dashcam.Interface;

public interface Ibitrate {
    void callback(float bitrate);
}
