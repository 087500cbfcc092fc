/*
 * Holds one shown-order post. Id, title, text, goods name, comment and view counts and time are
 * strings, and the picture addresses are an array.
 */
package com.example.fulibuy.model;

/**
 * 晒单记录
 */
public class SunRecord {
	private String id;//晒单id
	private String content;//晒单内容
	private String goodsname;//商品名称
	private String ping;//评论数
	private String see;//浏览数
	private String time;//时间
	private String title;//晒单标题
	/**
	 * The array is stored and returned as the same reference, so changing an element through
	 * getThumblist also changes this record. It is null until setThumblist runs.
	 */
	private String[] thumblist;//图片地址

	public SunRecord() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getPing() {
		return ping;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}

	public void setSee(String see) {
		this.see = see;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String[] getThumblist() {
		return thumblist;
	}

	public void setThumblist(String[] thumblist) {
		this.thumblist = thumblist;
	}

}
