/*
 * Declares the storage operations for downloads over two kinds of record: per-thread progress
 * found by url and thread_id, and FileInfo entries found by file id, by status or through an order
 * string.
 */
package com.calrinix.db;

import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ThreadInfo;

import java.util.List;

public interface ThreadDAO {
	// 插入线程信息
	void insertThread(ThreadInfo info);

	// 删除线程信息
	void deleteThread(String url);

	// 更新线程信息
	void updateThread(String url, int thread_id, long finished);

	//获取已下载和正在下载线程
	List<FileInfo> getFileInfos();
	
	//根据类型获取已下载和正在下载线程
	List<FileInfo> getFileInfos(int status);
	//查询恢复下载文件信息
	List<FileInfo> getFileInfosDown();

	// 查询文件的线程信息
	List<ThreadInfo> getThreads(String url);

	// 判断线程信息是否存在
	boolean isExists(String url, int thread_id);

	/**
	 * Adds a single FileInfo record, while insertAllFileInfo below takes a whole list in one call.
	 */
	void insertFileInfo(FileInfo inFileInfo);
	void insertAllFileInfo(List<FileInfo> inFileInfo);
	// 更新文件信息
	void updateFileInfo(int fid, int status);
	//更新文件信息结束线程
	void updateFileInfoDone(int id,long downtime, int status,long filesize);
	//更新文件信息结束线程
	void updateFileInfo(int id,int status,String local, long time);
	//根据文档id获取当前id文档信息
	FileInfo getFileInfosById(int fileID);
	//删除视频下载信息
	void deleteFile(int fileID);
	//文档信息按条件查询
	List<FileInfo> getFileInfoOrder(String order);
	//查询最后下载文档最后下载完成文档
	FileInfo getLastOneInfo();
}
