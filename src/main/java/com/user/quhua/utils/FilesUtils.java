/*
 * Creates the app's storage folders under the SD card path whenever init is called. The folder
 * paths are fixed when the class loads.
 */
package com.user.quhua.utils;

import java.io.File;

public class FilesUtils {


    //SD卡存储路径
    public static final String Sdcard_file_path=SdCardUtils.getSDPath();

    //根存储目录
    public static final String Base_file_path=Sdcard_file_path+ File.separator+"Quhua";

    //存储目录数组
    public static final String[] Floder_app={Base_file_path};

    /**
     * 初始化文件夹
     */
    public static void init(){
        for (String floder:Floder_app){
            File f=new File(floder);
            if(!f.exists()){
                // mkdir creates only the final directory, so the SD card path must already exist.
                // A nested folder added to Floder_app needs its parent listed before it.
                f.mkdir();
            }
        }
    }
    
}
