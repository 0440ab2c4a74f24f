/*
 * Single callback that passes one int position to its listener.
 */
package com.pridadex.dashcam.Interface;

public interface IRedownload {
    void callBack(int pos);
}
