/*
 * Builds and manages the app's folder tree under external storage, and the files kept in it. A
 * static initializer captures the storage root once in mRootPath. Every path getter prepends that
 * root and the DashCam folder, as do most helpers, and the helpers that check mRootPath return
 * false, zero or nothing when it is null. generateFileName and generateFileIcon derive timestamped
 * names and their thumbnail paths, and getFilesInfomation turns a folder into a sorted
 * HttpFileInfo list. The two download methods stream an HTTP resource into a folder, and one of
 * them reports percent progress through an item node.
 */
package com.pridadex.dashcam.Manager;

import android.os.Environment;
import android.util.Log;

import com.pridadex.dashcam.Activity.FileExActivity;
import com.pridadex.dashcam.Bean.HttpFileInfo;
import com.pridadex.dashcam.Interface.IPercentDownload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class FileManager {
    public static final String DATE_FORMAT = "2019/01/19";
    /**
     * Type codes for generateFileName; any other value gives no folder and no extension.
     */
    public static final int LOCAL_VIDEOS          = 0;
    public static final int LOCAL_PHOTOS          = 1;
    /**
     * Suffix for a video still being written: generateFileName appends it to video names,
     * generateFileIcon strips it, and getFilesInfomation deletes any file whose name contains it.
     */
    public static final String TMP = ".recording";

    // 项目根目录
    private static final String RootDir                = "DashCam";

    private static final String  LocalVideosDir         = "LocalVideos";
    private static final String  LocalPhotosDir         = "LocalPhotos";
    private static final String  RemoteVideosDir        = "RemoteVideos";
    private static final String  RemotePhotosDir        = "RemotePhotos";
    private static final String  LocalIconsDir          = "LocalIcons";
    private static final String  RemoteIconsDir         = "RemoteIcons";

    // 手机下载的所有文件
    private static final String  DownloadCircleVideosDir = "DownloadCircleVideos";
    private static final String  DownloadMergeVideosDir  = "DownloadMergeVideos";
    private static final String  DownloadPhotosDir       = "DownloadPhotos";
    private static final String  DownloadCircleIconsDir  = "DownloadCircleIcons";
    private static final String  DownloadMergeIconsDir   = "DownloadMergeIcons";

    //临时下载存放文件
    private static final String  TmpPathDir              = "TmpPath";

    /**
     * Storage root with a trailing slash, set once by the static block below; it stays null when
     * the external storage directory is null, and the methods that check it then fail early.
     */
    private static String mRootPath = null;

    static{
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardDir != null) {
            mRootPath = sdcardDir.getPath() + "/";
        }
    }

    /*********************************************************************************/
    public static String getLocalVideosPath(){
        // Each getter joins the root, the DashCam folder and one subfolder, and ends with a slash
        // so a file name can be appended directly; with a root of /sdcard/ this gives
        // /sdcard/DashCam/LocalVideos/.
        return mRootPath + RootDir + "/" + LocalVideosDir + "/";
    }

    public static String getLocalPhotosPath(){
        return mRootPath + RootDir + "/" + LocalPhotosDir + "/";
    }

    public static String getRemoteVideosPath(){
        return mRootPath + RootDir + "/" + RemoteVideosDir + "/";
    }

    public static String getRemotePhotosPath(){
        return mRootPath + RootDir + "/" + RemotePhotosDir + "/";
    }

    public static String getRemoteIconsPath(){
        return mRootPath + RootDir + "/" + RemoteIconsDir + "/";
    }

    public static String getLocalIconsPath(){
        return mRootPath + RootDir + "/" + LocalIconsDir + "/";
    }

    public static String getDownloadCircleVideosPath(){
        return mRootPath + RootDir + "/" + DownloadCircleVideosDir + "/";
    }

    public static String getDownloadMergeVideosPath(){
        return mRootPath + RootDir + "/" + DownloadMergeVideosDir + "/";
    }

    public static String getDownloadPhotosPath(){
        return mRootPath + RootDir + "/" + DownloadPhotosDir + "/";
    }

    public static String getDownloadCircleIconsDir(){
        return mRootPath + RootDir + "/" + DownloadCircleIconsDir + "/";
    }

    public static String getDownloadMergeIconsDir(){
        return mRootPath + RootDir + "/" + DownloadMergeIconsDir + "/";
    }

    public static String getTmpPathPath(){
        return mRootPath + RootDir + "/" + TmpPathDir + "/";
    }

    /*********************************************************************************/
    public static boolean createPhotoDirectory(){
        // Creates the DashCam folder and nine subfolders, but not the three Remote ones. It stops
        // at the first folder that cannot be made and returns false. Folders that already exist
        // count as success, so repeated calls do no harm.
        if(mRootPath == null)
            return false;

        if(!createDirectory("", RootDir))
            return false;

        if(!createDirectory(RootDir, LocalVideosDir))
            return false;

        if(!createDirectory(RootDir, LocalPhotosDir))
            return false;

        if(!createDirectory(RootDir, LocalIconsDir))
            return false;

        if(!createDirectory(RootDir, DownloadCircleVideosDir))
            return false;

        if(!createDirectory(RootDir, DownloadMergeVideosDir))
            return false;

        if(!createDirectory(RootDir, DownloadPhotosDir))
            return false;

        if(!createDirectory(RootDir, DownloadCircleIconsDir))
            return false;

        if(!createDirectory(RootDir, DownloadMergeIconsDir))
            return false;

        if(!createDirectory(RootDir, TmpPathDir))
            return false;

        return true;
    }

    /**
     * Stamps the name from the current local time as year_MMdd_HHmmss, zero-padding each field
     * below 10; for example hour 9, minute 7 and second 3 give 090703. The month gets one added
     * because Calendar counts months from zero.
     */
    public static String generateFileName(int type){
        String path = "";
        String fileName = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = (calendar.get(Calendar.MONTH)+1);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        fileName = "" + year
                + "_"
                + ((month < 10) ? "0" + month : month)
                + ""
                + ((day < 10) ? "0" + day : day)
                + "_"
                + ((hour < 10) ? "0" + hour : hour) + ""
                + ((minute < 10) ? "0" + minute : minute) + ""
                + ((second < 10) ? "0" + second : second) + "";
        // Only the two known types choose a folder and extension; any other type returns just the
        // bare stamp with no path.
        if(type == LOCAL_PHOTOS){
            path = mRootPath + RootDir + "/" + LocalPhotosDir + "/";
            fileName += ".JPG";
        }else if(type == LOCAL_VIDEOS){
            path = mRootPath + RootDir + "/" + LocalVideosDir + "/";
            fileName += ".MP4";
            fileName += FileManager.TMP; // 添加一个临时后缀
        }

        String full = path + fileName;
        Log.e("mylog", "local file:"+full);
        return full;
    }

    public static String generateFileIcon(String video){
        // Maps a local video path to its thumbnail path, replacing every occurrence and not just
        // the extension; for example .../LocalVideos/a.MP4.recording becomes .../LocalIcons/a.JPG.
        return video.replace(".MP4",".JPG").replace(FileManager.TMP, "").replace(LocalVideosDir,LocalIconsDir);
    }

    public static String generateDownloadFileIcon(String video){
        // Same mapping for downloaded videos, but to .JPEG and into the Circle or Merge icon
        // folder that matches the video's folder; no recording suffix is stripped here.
        return video.replace(".MP4",".JPEG").replace(DownloadCircleVideosDir,DownloadCircleIconsDir).replace(DownloadMergeVideosDir,DownloadMergeIconsDir);
    }

    public static boolean createDirectory(String fatherDir,String nextDir){
        // fatherDir is resolved against the storage root, not the DashCam folder, so subfolders
        // are created with RootDir as their parent. An existing path returns true without a check
        // that it is a directory, and mkdirs also makes any missing parents.
        if(mRootPath == null)
            return false;

        String path = mRootPath + fatherDir + "/" + nextDir;
        File fp = new File(path);
        if(fp.exists())
            return true;
        else if(fp.mkdirs()){
            Log.i("mylog", "create dirs:"+path);
            return true;
        }

        return false;
    }

    public static boolean copyFile( File sf, File df) {
        // Rejects a missing, non-regular or unreadable source with false. Missing parent folders
        // of the target are made first, and an existing target is overwritten.
        if(!sf.exists()){
            return false;
        }
        if(!sf.isFile()){
            return false;
        }
        if(!sf.canRead()){
            return false;
        }
        if(!df.getParentFile().exists()){
            df.getParentFile().mkdirs();
        }
        try (FileInputStream fis = new FileInputStream(sf);
             FileOutputStream fos = new FileOutputStream(df)) {
            int size;
            // Copies in 1 KB chunks. Any exception is logged and returns false, and a partly
            // written target is left in place.
            byte[] buffer = new byte[1024];
            while ((size = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
            Log.e("mylog", e.getMessage());
            return false;
        }
        return true;
    }

    /*********************************************************************************/
    public static boolean isExistFile(String fileName){
        File file = new File(fileName);

        if(file.exists()){
            return true;
        }else{
            return false;
        }
    }

    /*********************************************************************************/
    public static int getFileCountOfDir(String value){
        // Counts the files under DashCam/value, and gives zero when the root is unknown or the
        // folder is missing.
        if(mRootPath == null)
            return 0;

        String path = mRootPath + RootDir + "/" + value;
        File fp = new File(path);
        if(!fp.exists())
            return 0;

        return getFileCountOfDir(fp);
    }

    /**
     * Recurses into subfolders and counts only non-directory entries, so a tree of empty folders
     * gives 0. A folder whose listing comes back null also adds 0.
     */
    public static int getFileCountOfDir(File file){
        int count = 0;

        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否文件夹
                    count += getFileCountOfDir(f);
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    // 由文件名解析出时间
    public static String parseName2Time(String name){
        // Accepts two name layouts split on underscores. Six or more parts read as
        // Y_M_D_h_m_ss.ext and give Y/M/D h:m:ss. Three to five parts read as the generateFileName
        // stamp, so Y_MMDD_hhmmss.JPG gives Y/MM/DD hh:mm:ss. Fewer parts give an empty string,
        // and a part shorter than the substrings expect throws StringIndexOutOfBoundsException.
        String fileName = "";
        String sub[] = name.split("_");
        Log.e("mylist", ">>> parseName2Time name = "+name);
        Log.e("mylist", ">>> sub.length = "+sub.length);
        if(sub.length >= 6){
            fileName += sub[0] + "/" + sub[1] + "/" + sub[2];
            fileName += " " + sub[3];
            fileName += ":" + sub[4];
            fileName += ":" + sub[5].substring(0,2);
            return fileName;
        }else if(sub.length >= 3){
            fileName += sub[0] + "/" + sub[1].substring(0,2) + "/" + sub[1].substring(2,4);
            fileName += " " + sub[2].substring(0,2);
            fileName += ":" + sub[2].substring(2,4);
            fileName += ":" + sub[2].substring(4,6);
            return fileName;
        }
        return "";
    }

    public static void getFilesInfomation(File f,ArrayList<HttpFileInfo> list){
        // The list is cleared even when f cannot be listed, so an unreadable folder yields an
        // empty list. Entries from subfolders are gathered recursively, and the final sort runs
        // over the combined list.
        Log.e("mylist", ">>> file:"+f.getName());
        list.clear();
        File[] files=f.listFiles();// 列出所有文件
        // 将所有文件存入list中
        if(files != null){
            int count = files.length;// 文件个数
            for (int i = 0; i < count; i++) {
                File file = files[i];
                if (file.isDirectory()){
                    // A list of its own, since the call empties the one it is given.
                    ArrayList<HttpFileInfo> sub = new ArrayList<>();
                    getFilesInfomation(file,sub);
                    list.addAll(sub);
                }else{
                    String filename = file.getName();
                    HttpFileInfo entry = null;
                    if(filename.contains(FileManager.TMP)){
                        // Unfinished recordings are removed from disk and left out of the list.
                        file.delete();
                        continue;
                    }else{
                        entry = new HttpFileInfo();
                        entry.name = filename;
                        // The path is built from the folder being listed, so entries from
                        // subfolders carry their own folder.
                        entry.path = f.getPath() + "/" + filename;
                        DecimalFormat decimalFormat=new DecimalFormat("0.00");
                        // Size in megabytes with two decimals; for example 3,670,016 bytes gives
                        // 3.50M.
                        entry.size = decimalFormat.format( (float)file.length()/1024/1024 ) + "M";
                        Log.e("mylist", ">>> fileName:"+filename);
                        // 辅助显示时间
                        entry.time =  parseName2Time(filename);
                        Log.e("mylist", entry.toString());
                        list.add(entry);
                    }
                }
            }

            // 从大到小排序
            Collections.sort(list,new Comparator<HttpFileInfo>() {
                @Override
                public int compare(HttpFileInfo info1, HttpFileInfo info2) {
                    // Reversed string order on name, which puts the newest first for names stamped
                    // by generateFileName; equal names keep their relative order because
                    // Collections.sort is stable.
                    if (info1.name.compareTo(info2.name) > 0) {
                        return -1;
                    } else if (info1.name.compareTo(info2.name) < 0) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    public static boolean deleteFile(String filePath, String fileName){
        if(mRootPath == null)
            return false;

        // filePath is relative to the storage root, not to DashCam. A file that is already missing
        // counts as deleted and returns true, and File.delete removes a directory only when it is
        // empty.
        String path = mRootPath + filePath +"/"+ fileName;
        File file = new File(path);
        if(!file.exists())
            return true;

        return file.delete();
    }

    // 删除文件
    public static boolean deleteFile(String filePath){
        // Takes a complete path; a missing file still counts as success.
        File file = new File(filePath);
        if(!file.exists())
            return true;

        return file.delete();
    }

    // 清空文件
    public static  void clearDirectory(String dirName){
        if(mRootPath == null)
            return;

        // Deletes only the direct entries of DashCam/dirName and keeps the folder itself. A
        // subfolder that is not empty fails to delete, is logged as err and stays.
        String path = mRootPath + RootDir + "/" + dirName;
        File fp = new File(path);
        if(!fp.exists())
            return;

        File[] files = fp.listFiles();
        if(files == null)
            return;
        for(File file: files){
            if(file.delete()){
                Log.e("mylog", "delete "+file.getPath()+" ok");
            }else{
                Log.e("mylog", "delete "+file.getPath()+" err");
            }
        }
    }

    public static void rename(String rootDir,String oldName,String newName){
        // Both names are resolved inside DashCam/rootDir. A missing source is ignored, and the
        // result of renameTo is discarded, so callers get no success signal.
        String subpath = rootDir+"/"+oldName;
        String to = rootDir+"/"+newName;
        String withRootPath = mRootPath + RootDir + "/" + subpath;
        String withRootNewPath = mRootPath + RootDir + "/" + to;
        File fileCur = new File(withRootPath);
        if(!fileCur.exists()) // 判断欲修改的文件是否存在
            return;

        File fileTo = new File(withRootNewPath);
        fileCur.renameTo(fileTo);
    }

    public static void rename(String path,String newName){
        // newName is used as the complete target path and is not joined to the folder of path; a
        // missing source is ignored.
        File file = new File(path);
        if(!file.exists())
            return;

        file.renameTo(new File(newName));
    }

    public static boolean downloadFileFromUrl(String url,String dir, IPercentDownload callback,FileExActivity.ItemNode itemNode) {
        // The file name is everything after the last slash of url, placed in dir; the
        // FileOutputStream below truncates any earlier copy. itemNode is used without a null
        // check, while callback may be null.
        String fileName=url.substring(url.lastIndexOf("/")+1);
        File file = new File(dir, fileName);
        Log.i("mydownload", "file: "+file.getPath());
        // A creation failure is only printed, since opening the FileOutputStream creates the file
        // anyway.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            URL link = new URL(url);
            conn = (HttpURLConnection) link.openConnection();


            conn.connect();

            conn.getResponseCode();

            int length = conn.getContentLength();

            inputStream = conn.getInputStream();
            fos = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int temp = 0;
            long total = 0;
            while ((temp = inputStream.read(bytes)) != -1){
                fos.write(bytes, 0, temp);
                total += temp;
                // total is a long, so total*100 stays exact beyond the roughly 21 MB at which it
                // would overflow an int. For example 524,288 of 2,097,152 bytes gives 25.
                int p = (int) ((total * 100) / length);
                // The node and list are updated only when the whole percent changes, which limits
                // refreshes to about one per percent; reaching 100 also deselects the item.
                if(p != itemNode.percent){
                    itemNode.percent = p;
                    if(itemNode.percent == 100){
                        itemNode.isSelect = false;
                    }
                    if (callback != null){
                        callback.notifyUpdateList();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream, the file and the connection whether the copy ended normally or
            // failed; a close error is only printed and does not change the returned value.
            try {

                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static boolean downloadStopFileFromUrl(String url,String dir, IPercentDownload callback) {
        // Same download with no progress reporting: callback is never invoked, a null url returns
        // false, and an IOException while streaming also returns false.
        if(url == null)
            return false;

        String fileName=url.substring(url.lastIndexOf("/")+1);
        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            URL link = new URL(url);
            conn = (HttpURLConnection) link.openConnection();

            conn.connect();

            conn.getResponseCode();

            int length = conn.getContentLength();

            inputStream = conn.getInputStream();
            fos = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int temp = 0;
            long total = 0;
            while ((temp = inputStream.read(bytes)) != -1){
                fos.write(bytes, 0, temp);
                total += temp;
                long p = (total * 100) / length;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private void getHttps(){
        // Runs one GET on a background thread against a fixed address. It logs the status and, on
        // 200, the whole body line by line; any exception is caught and logged, and nothing
        // reaches the caller.
        new Thread(){
            @Override
            public void run() {
                try{
                    URL httpurl=new URL("http://203.0.113.10:18886/light/core/yzyupdate/yzy_update_app.do?UserId=admin&ProType=YZY_R612_NK1&ProVer=1002");
                    HttpURLConnection httpURLConnection=(HttpURLConnection) httpurl.openConnection();
                    Log.i("info11","成功1");

                    httpURLConnection.setRequestMethod("GET");
                    Log.i("info11","成功2");
                    httpURLConnection.connect();
                    Log.i("info11","成功3");
                    int responseCode=httpURLConnection.getResponseCode();
                    Log.i("info11","成功4");
                    if(responseCode==HttpURLConnection.HTTP_OK){
                        Log.i("info11","成功5");
                        InputStream inputStream=httpURLConnection.getInputStream();
                        BufferedReader br=new BufferedReader(new InputStreamReader(inputStream));
                        String msg;
                        StringBuffer stringBuffer=new StringBuffer();
                        while ((msg=br.readLine())!=null){
                            stringBuffer.append(new String(msg+"\n"));
                        }
                        Log.i("info11",responseCode+"  响应文本：\n"+stringBuffer.toString());
                    }else{
                        Log.i("info11","shibai ");
                    }
                }catch (Exception e){
                    Log.i("info11","shibai  e"+e);
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
