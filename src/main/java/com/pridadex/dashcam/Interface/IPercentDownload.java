/*
 * Single no-argument callback asking the listener to update its list.
 */
package com.pridadex.dashcam.Interface;

public interface IPercentDownload {
    void notifyUpdateList();
}
