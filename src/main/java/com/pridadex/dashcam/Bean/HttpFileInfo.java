/*
 * Describes one file entry in public fields: name, path, icon path, size and time as strings, and
 * an int bit-mask of attribute flags. Two further fields carry UI state, ivselectshow for the icon
 * mode and color for the name, with show and black as their starting values. The class is
 * Serializable, and toString prints every field except those two UI ones.
 */
package com.pridadex.dashcam.Bean;

import java.io.Serializable;

//文件信息
public class HttpFileInfo implements Serializable {
    /**
     * The flags are distinct powers of two, so they combine with | and are tested with &; for
     * example, attr 0x11 marks a read-only directory.
     */
    public static class ATTR {
        //文件属性（FILE ATTRIBUTEs）
        public static final int FS_ATTRIB_READ = 0x01;                         //只读属性
        public static final int FS_ATTRIB_HIDDEN = 0x02;                       //隐藏属性
        public static final int FS_ATTRIB_SYSTEM = 0x04;                       //系统属性
        public static final int FS_ATTRIB_VOLUME = 0x08;                       //卷属性
        public static final int FS_ATTRIB_DIRECTORY = 0x10;                    //目录属性
        public static final int FS_ATTRIB_ACHIEVE = 0x20;                      //归档属性
    }

    //红色
    public static final int COLOR_RED = 0x01;
    //黑色
    public static final int COLOR_BLACK = 0x00;


    //当前图标隐藏
    public static final int IV_SELECT_HIDE = 0x01;
    //当前图标显示
    public static final int IV_SELECT_SHOW = 0x00;
    //当前图标下载
    public static final int IV_SELECT_DOWNLOAD = 0x02;

    //文件名
    public String name;
    //文件路径
    public String path;
    //缩略图路径
    public String iconPath;
    //文件大小
    public String size;
    //文件注册时间
    public String time;
    //文件属性
    public int attr;
    //是否隐藏图标
    public int ivselectshow = IV_SELECT_SHOW;

    //文件名颜色值
    public int color = COLOR_BLACK;

    @Override
    public String toString() {
        return "HttpFileInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", iconpath='" + iconPath + '\'' +
                ", size=" + size +
                ", time='" + time + '\'' +
                ", attr=" + attr +
                '}';
    }
}
