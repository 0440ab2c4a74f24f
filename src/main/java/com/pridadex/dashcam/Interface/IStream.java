/*
 * Delivers a chunk of stream data: buffer, valid length and decoder parameters.
 */
package com.pridadex.dashcam.Interface;

import com.pridadex.player.HxCxDecoderParam;

public interface IStream {
    void callBack(byte[] data, int len, HxCxDecoderParam info);
}
