/*
 * Reports upload progress as a total byte count and the bytes written so far.
 */
package com.pridadex.dashcam.Interface;

public interface UploadProgressListener {
    void onProgress(long total, long current);
}
