/*
 * Serializable record of one film and its download state, passed in intents and broadcasts. It
 * mixes film details (name, poster, score, cast, type, running time, stills and comments as JSON
 * text) with download fields (URL, local path, sizes, speed, statuses, finish time, opening and
 * ending marks). ThreadDAOImpl stores only some of these. finished, downstatus, donesize, speed,
 * stills, want-see count, comment count, region, alias and comments are not among the columns it
 * writes or reads.
 */
package com.calrinix.beans;

import java.io.Serializable;

/**
 * 一部影片及其下载信息；随 Intent 和广播传递，所以可序列化。
 */
public class FileInfo implements Serializable {

	/**
	 * A fixed value keeps an instance serialized into an Intent readable after the class is
	 * recompiled with compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 影片id（file_down.fid）
	private String url;// 下载地址
	private String fileName;// 影片名称
	private int finished;// 下载进度（百分比），-1 表示已完成
	private int status;// 数据库中的下载状态 ConfigUtil.FILEDOWNSTATUS
	private int downstatus;// 界面上的下载状态
	private String local;// 本地文件路径
	private long filesize;// 文件大小（字节）
	private long donesize;// 已下载字节数
	private int speed;// 下载速度（字节/秒）
	private long downtime;// 下载完成时间（秒）
	private int start;// 片头结束位置（秒）
	private int end;// 片尾开始位置（秒）
	private String img_url;// 海报地址
	private String score;// 评分
	private String intro;// 简介
	private String actor;// 主演
	private String director;// 导演
	private String type;// 类型
	private String playtime;// 片长
	private String film_poster;// 剧照（JSON）
	private int wantsee;// 想看人数
	private int comments_num;// 评论数
	private String produced_region;// 出品地区
	private String alias;// 别名
	private String comments;// 评论（JSON）

	/**
	 * Leaves every number 0 and every string null; ThreadDAOImpl returns such an object when no
	 * row matches, so id 0 means nothing was found.
	 */
	public FileInfo() {
	}

	/**
	 * Sets only the download essentials; status, local path and all film details keep their
	 * defaults.
	 */
	public FileInfo(int id, String url, String fileName, long filesize, int finished) {
		this.id = id;
		this.url = url;
		this.fileName = fileName;
		this.filesize = filesize;
		this.finished = finished;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFinished() {
		return finished;
	}

	/**
	 * No range check is made; values are taken as given, including -1 for a finished download.
	 */
	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDownstatus() {
		return downstatus;
	}

	public void setDownstatus(int downstatus) {
		this.downstatus = downstatus;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getDonesize() {
		return donesize;
	}

	public void setDonesize(long donesize) {
		this.donesize = donesize;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public long getDowntime() {
		return downtime;
	}

	public void setDowntime(long downtime) {
		this.downtime = downtime;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getFilm_poster() {
		return film_poster;
	}

	public void setFilm_poster(String film_poster) {
		this.film_poster = film_poster;
	}

	public int getWantsee() {
		return wantsee;
	}

	public void setWantsee(int wantsee) {
		this.wantsee = wantsee;
	}

	public int getComments_num() {
		return comments_num;
	}

	public void setComments_num(int comments_num) {
		this.comments_num = comments_num;
	}

	public String getProduced_region() {
		return produced_region;
	}

	public void setProduced_region(String produced_region) {
		this.produced_region = produced_region;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Includes the download fields plus score, type and running time; image URL, intro, cast,
	 * director, stills, counts, region, alias and comments are left out.
	 */
	@Override
	public String toString() {
		return "FileInfo [id=" + id + ", url=" + url + ", fileName=" + fileName
				+ ", finished=" + finished + ", status=" + status + ", downstatus=" + downstatus
				+ ", local=" + local + ", filesize=" + filesize + ", donesize=" + donesize
				+ ", speed=" + speed + ", downtime=" + downtime + ", start=" + start + ", end=" + end
				+ ", score=" + score + ", type=" + type + ", playtime=" + playtime + "]";
	}
}
