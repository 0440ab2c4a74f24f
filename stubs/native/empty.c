/* Stand-in for the libraries HxCxPlayer loads before libHxCxPlayer.so (avutil-55, swresample-2,
 * avcodec-57, avformat-57, swscale-4, avfilter-6, faac): built once per name, it holds no code. */
