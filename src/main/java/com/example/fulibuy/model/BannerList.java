/*
 * One carousel entry: a picture address and the link opened on tap, both kept as strings with no
 * checks.
 */
package com.example.fulibuy.model;

/**
 * 首页轮播图
 */
public class BannerList {
	private String images;//图片地址
	private String url;//点击后打开的链接

	public BannerList() {
		super();
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
