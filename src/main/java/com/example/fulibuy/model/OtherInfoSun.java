/*
 * Holds one show-off post for the latest-results page: text fields plus an array of images. It is
 * set either by the eight-argument constructor or by setters.
 */
package com.example.fulibuy.model;

import java.util.Arrays;

/**
 * 最新成果页面 晒单数据实体类
 */
public class OtherInfoSun {
	private String sd_id;//晒单id
	private String sd_time;//时间
	private String sd_gid;//商品id
	private String sd_content;//晒单内容
	private String sd_title;//标题
	/**
	 * The constructor, setter and getter all pass the same array reference without copying it, so
	 * changes a caller makes to the array also appear in this object.
	 */
	private String[] images;//图片
	private String title;//商品名称
	private String sd_qishu;//商品期数
	
	/**
	 * Leaves every field null, images included.
	 */
	public OtherInfoSun() {
		
	}
	public OtherInfoSun(String sd_id, String sd_time, String sd_gid,
			String sd_content, String sd_title, String[] images, String title,
			String sd_qishu) {
		super();
		this.sd_id = sd_id;
		this.sd_time = sd_time;
		this.sd_gid = sd_gid;
		this.sd_content = sd_content;
		this.sd_title = sd_title;
		this.images = images;
		this.title = title;
		this.sd_qishu = sd_qishu;
	}
	public String getSd_id() {
		return sd_id;
	}
	public void setSd_id(String sd_id) {
		this.sd_id = sd_id;
	}
	public String getSd_time() {
		return sd_time;
	}
	public void setSd_time(String sd_time) {
		this.sd_time = sd_time;
	}
	public String getSd_gid() {
		return sd_gid;
	}
	public void setSd_gid(String sd_gid) {
		this.sd_gid = sd_gid;
	}
	public String getSd_content() {
		return sd_content;
	}
	public void setSd_content(String sd_content) {
		this.sd_content = sd_content;
	}
	public String getSd_title() {
		return sd_title;
	}
	public void setSd_title(String sd_title) {
		this.sd_title = sd_title;
	}
	public String[] getImages() {
		return images;
	}
	public void setImages(String[] images) {
		this.images = images;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSd_qishu() {
		return sd_qishu;
	}
	public void setSd_qishu(String sd_qishu) {
		this.sd_qishu = sd_qishu;
	}
	/**
	 * Uses Arrays.toString so each image entry prints on its own, or null when no array is set;
	 * sd_id is not printed.
	 */
	@Override
	public String toString() {
		return "OtherInfoSun [sd_time=" + sd_time + ", sd_gid=" + sd_gid
				+ ", sd_content=" + sd_content + ", sd_title=" + sd_title
				+ ", images=" + Arrays.toString(images) + ", title=" + title
				+ ", sd_qishu=" + sd_qishu + "]";
	}
	
}
