/*
 * Storage helpers for downloads. Free space is measured on external storage when it is mounted,
 * and otherwise on the app's internal files directory. The context is used only for that fallback.
 */
package com.calrinix.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.UUID;

public class FileHelper {

	private Context context;

	public FileHelper(Context context) {
		this.context = context;
	}

	/**
	 * 外部存储是否已挂载
	 */
	public boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储根目录
	 */
	public String getSDPATH() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 下载所在存储的剩余空间（字节）：外部存储，未挂载时为应用的 files 目录
	 */
	@SuppressWarnings("deprecation")
	public long getSDAvailableSize() {
		StatFs stat = new StatFs(hasSD() ? getSDPATH() : context.getFilesDir().getPath());
		// API 18 and later use the long getters. Older versions cast to long before multiplying,
		// since 1,000,000 blocks of 4096 bytes would overflow int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/**
	 * 删除文件；路径为空或文件不存在时什么也不做
	 */
	public void deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		// isFile is false for directories and missing paths, so those are skipped; the result of
		// delete is not checked.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 为一个新的下载生成唯一的文件名
	 */
	public static String generateFileName() {
		// Millisecond time, an underscore, then the 32 hex digits of a random UUID with its dashes
		// removed.
		return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "");
	}
}
