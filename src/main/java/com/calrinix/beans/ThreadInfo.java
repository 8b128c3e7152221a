/*
 * One download thread's byte range and progress, as a row of thread_info. id, url and start are
 * fixed at construction, while end and finished can change. ThreadDAOImpl updates finished by url
 * and thread id.
 */
package com.calrinix.beans;

/**
 * 一个下载线程负责的字节区间 start-end 及其已下载的字节数
 */
public class ThreadInfo {
	private int id;
	private String url;
	private long start;
	private long end;
	private long finished;

	public ThreadInfo(int id, String url, long start, long end, long finished) {
		this.id = id;
		this.url = url;
		this.start = start;
		this.end = end;
		this.finished = finished;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getFinished() {
		return finished;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}
}
