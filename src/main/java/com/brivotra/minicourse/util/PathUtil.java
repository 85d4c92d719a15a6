/*
 * Builds the app's directories on external storage and hands out their paths; every construction
 * checks for them and creates any that are missing.
 */
package com.brivotra.minicourse.util;

import android.os.Environment;

import java.io.File;

/**
 * @Description 创立应用程序所需的目录结构，获得各种存储的路径
 */
public class PathUtil {
	/**
	 * sdcard的路径
	 */
	private String path = Environment.getExternalStorageDirectory().getPath();

	/**
	 * 存储图片的路径
	 */
	private String imgCachePath;
	public PathUtil() {
		// path is replaced before the next line reads it, so the cache becomes root + "/微课/cache",
		// inside the app directory.
		setPath(path + "/微课");
		setImgCachePath(path + "/cache");
		
		File file = new File(getPath());
		// mkdir creates one level only, so the app directory must exist before the cache directory
		// is made.
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(getImgCachePath());
		if (!file.exists()) {
			file.mkdir();
		}
		 
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getImgCachePath() {
		return imgCachePath;
	}

	public void setImgCachePath(String imgCachePath) {
		this.imgCachePath = imgCachePath;
	}

	public static boolean hasSdcard(){  
		String state = Environment.getExternalStorageState();  
		// Only MEDIA_MOUNTED counts, so read-only media gives false.
		if(state.equals(Environment.MEDIA_MOUNTED)){  
			return true;  
		}else{  
            return false;  
        }  
	} 
}
