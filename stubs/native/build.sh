#!/bin/sh
# Builds the native player stand-in: libHxCxPlayer.so from hxcxplayer.c, and the seven libraries
# HxCxPlayer loads before it, each from empty.c. Arguments: the JDK home, the output folder.
set -e
jdk=$1; out=$2; dir=$(dirname "$0")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libHxCxPlayer.so" "$dir/hxcxplayer.c" -lpthread
for name in avutil-55 swresample-2 avcodec-57 avformat-57 swscale-4 avfilter-6 faac; do
    gcc -shared -fPIC -o "$out/lib$name.so" "$dir/empty.c"
done
