/*
 * Deletes a file, or a directory tree from the bottom up. delAllFile recurses into each
 * subdirectory, deletes the plain files it finds, and then calls delFolder on the directory, which
 * by then should be empty. A path that does not exist is logged and ignored.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.util.Log;

import java.io.File;

public class FolderDelete {
	private static final String TAG = "FolderDelete";

	public static void delAllFile(String path) {
		File dir = new File(path);
		Log.i(TAG, "path: "+path);
		if (!dir.exists()) {
			Log.i(TAG, "return");
			return ;
		}
		if (dir.isDirectory()) {
			String[] tempList = dir.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// Only add a separator when the path lacks one, so "/a/" and "/a" both give child
				// paths like "/a/x".
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					if (temp.delete()) {
						Log.i(TAG, "delete file path: "+temp.getPath());
					}
				} else if (temp.isDirectory()) {
					// The recursive call deletes the subdirectory itself once it is emptied, so
					// this directory can be removed by the delFolder call below.
					delAllFile(temp.getAbsolutePath());
				}
			}
			delFolder(path);
		} else {
			if (dir.delete()) {
				Log.i(TAG, "delete file path: "+path);
			}
		}
	}
	
	public static void delFolder(String folderPath) {
		try {
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			// File.delete removes a directory only when it is empty, and its boolean result is not
			// checked here.
			myFilePath.delete();
			Log.i(TAG, "delete folder path: "+folderPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
