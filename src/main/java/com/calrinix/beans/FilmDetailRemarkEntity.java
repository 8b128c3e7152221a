/*
 * Holds one comment's author, text and time, all as strings exactly as set;
 * FilmDetailRemarkAdapter reads these three getters to fill each row.
 */
package com.calrinix.beans;

/**
 * 影片详情页的一条评论
 */
public class FilmDetailRemarkEntity {
	private String author;
	private String content;
	private String comment_time;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}
}
