/*
 * Holds one entry of the latest-announcement list on the home page. It implements Serializable so
 * instances can go through Java serialization, and all its fields are strings or primitives. The
 * announce time exists twice, as text in jxTime and as a long in pushTime, and this class does not
 * keep the two in step.
 */
package com.example.fulibuy.model;

import java.io.Serializable;

/**
 * 首页 最新揭晓公告实体类
 */
public class HomeNewNounce implements Serializable {
	private String gid;   // 商品 id
	private String title;// 标题
	private String thumb;// 图片
	private String jxTime; // 揭晓时间
	private String g_uid; // 幸运用户id
	private String username = null;// 会员名称
	private int isfuka;  // 是否是富卡 0（不是）1（使用福卡） 2（等额抵值）
	private String goodState;//商品状态
	/**
	 * Neither the constructor nor toString covers this field; only setIs_ten sets it.
	 */
	private String is_ten;  // 是否是十元专区

	private long pushTime;  // 揭晓时间戳
	public String getIs_ten() {
		return is_ten;
	}

	public void setIs_ten(String is_ten) {
		this.is_ten = is_ten;
	}

	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	/**
	 * Sets every field except is_ten, which is left null; pushTime comes last in the argument
	 * list.
	 */
	public HomeNewNounce(String gid, String title, String thumb, String jxTime,
			String g_uid, String username, int isfuka, String goodState,long pushTime) {
		super();
		this.gid = gid;
		this.title = title;
		this.thumb = thumb;
		this.jxTime = jxTime;
		this.g_uid = g_uid;
		this.username = username;
		this.isfuka = isfuka;
		this.goodState = goodState;
		this.pushTime=pushTime;
	}

	/**
	 * Leaves the strings null and isfuka and pushTime at 0.
	 */
	public HomeNewNounce() {
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getJxTime() {
		return jxTime;
	}

	public void setJxTime(String jxTime) {
		this.jxTime = jxTime;
	}

	public String getG_uid() {
		return g_uid;
	}

	public void setG_uid(String g_uid) {
		this.g_uid = g_uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getIsfuka() {
		return isfuka;
	}

	public void setIsfuka(int isfuka) {
		this.isfuka = isfuka;
	}

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}

	/**
	 * Prints pushTime as a raw number and leaves out is_ten.
	 */
	@Override
	public String toString() {
		return "HomeNewNounce [gid=" + gid + ", title=" + title + ", thumb="
				+ thumb + ", jxTime=" + jxTime + ", g_uid=" + g_uid
				+ ", username=" + username + ", isfuka=" + isfuka
				+ ", goodState=" + goodState + ", pushTime=" + pushTime + "]";
	}


}
