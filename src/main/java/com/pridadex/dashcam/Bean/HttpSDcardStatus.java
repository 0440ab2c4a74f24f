/*
 * Carries an int status and an int value, plus two nested sets of int constants: one for SD card
 * presence and one for file system state. Nothing in this class ties either field to either set.
 */
package com.pridadex.dashcam.Bean;

import java.io.Serializable;

public class HttpSDcardStatus implements Serializable{
    //返回给上层的SD卡状态
    public static class CARD_STATUS {
        public static final int CARD_REMOVED = 0;                               //SD移除
        public static final int CARD_INSERTED = 1;                              //SD插入
        public static final int CARD_LOCKED = 2;                                //SD锁
        public static final int CARD_ERROR = 3;                                 //SD错误
    }
    //返回给上层的SD卡文件系统状态
    public static class FS_STATUS{
        /**
         * File system codes run consecutively from 3024 to 3029, so they never clash with the card
         * codes 0 to 3.
         */
        public static final int FS_DISK_ERROR = 3024;                              //磁盘错误
        public static final int FS_UNKNOWN_FORMAT = 3025;                          //未知格式
        public static final int FS_UNFORMATTED = 3026;                             //未格式化
        public static final int FS_NOT_INIT = 3027;                                //未初始化
        public static final int FS_INIT_OK = 3028;                                 //初始化OK
        public static final int FS_NUM_FULL = 3029;                                //满
    }

    public int status;
    public int value;
}
