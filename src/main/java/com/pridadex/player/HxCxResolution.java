/*
 * Holds a video width and height in two public integer fields.
 */
package com.pridadex.player;

public class HxCxResolution {
    public int width;
    public int height;
}
