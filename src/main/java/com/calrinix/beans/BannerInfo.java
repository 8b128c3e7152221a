/*
 * Data holder for one carousel entry with a URL, a target and a title, each with a getter and
 * setter that store the value as given.
 */
package com.calrinix.beans;

public class BannerInfo {
	private String carousel_url;
	private String carousel_target;
	private String carousel_title;

	public String getCarousel_url() {
		return carousel_url;
	}

	public void setCarousel_url(String carousel_url) {
		this.carousel_url = carousel_url;
	}

	public String getCarousel_target() {
		return carousel_target;
	}

	public void setCarousel_target(String carousel_target) {
		this.carousel_target = carousel_target;
	}

	public String getCarousel_title() {
		return carousel_title;
	}

	public void setCarousel_title(String carousel_title) {
		this.carousel_title = carousel_title;
	}

}
