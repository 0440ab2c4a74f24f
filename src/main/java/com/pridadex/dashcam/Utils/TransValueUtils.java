/*
 * Keeps one lazily created shared instance that holds a list of HttpFileInfo, so one caller can
 * store it with setFilesList and another read the same reference with getFilesList.
 */
package com.pridadex.dashcam.Utils;

import com.pridadex.dashcam.Bean.HttpFileInfo;

import java.util.ArrayList;

public class TransValueUtils {

    public static TransValueUtils mTransValueUtils;
    public static TransValueUtils getInstance(){
        if(mTransValueUtils==null){
            mTransValueUtils = new TransValueUtils();
        }

        return  mTransValueUtils;
    }
    private ArrayList<HttpFileInfo> mList = null;
    public void setFilesList(ArrayList list){
        mList = list;
    }

    public ArrayList<HttpFileInfo> getFilesList(){
        return mList;
    }
}
