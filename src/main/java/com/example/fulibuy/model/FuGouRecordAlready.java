/*
 * Holds one row of the already-drawn section of a record page, with every value kept as a string.
 * It is filled either through the fourteen-argument constructor or through the no-argument
 * constructor followed by setters. Counts and progress are stored as text too, so any arithmetic
 * on them needs the caller to parse first. Nothing here checks or derives a value, and each getter
 * returns exactly what was last stored.
 */
package com.example.fulibuy.model;

// 富狗 记录页面  已揭晓接口  实体类
public class FuGouRecordAlready {
	private String qishu;
	private String uid;
	private String total;
	private String goodid;
	private String username;
	private String title;
	private String jxTime;
	private String usercode;
	private String remain;
	private String goodState;
	
	/**
	 * Stored as text exactly as supplied; nothing in this class computes it from total, remain or
	 * number.
	 */
	private String width;
	private String isfuka;// 是否是富卡
	private String number;    // 当前总需人次

	
	private String thumb;
	
	

	/**
	 * Assigns each argument to the field of the same name with no validation, so a null or empty
	 * argument is stored as it is.
	 */
	public FuGouRecordAlready(String qishu, String uid, String total, String goodid, String username, String title,
			String jxTime, String usercode, String remain, String goodState, String width, String isfuka,
			String number, String thumb) {
		super();
		this.qishu = qishu;
		this.uid = uid;
		this.total = total;
		this.goodid = goodid;
		this.username = username;
		this.title = title;
		this.jxTime = jxTime;
		this.usercode = usercode;
		this.remain = remain;
		this.goodState = goodState;
		this.width = width;
		this.isfuka = isfuka;
		this.number = number;
		this.thumb = thumb;
	}

	public String getQishu() {
		return qishu;
	}

	public void setQishu(String qishu) {
		this.qishu = qishu;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJxTime() {
		return jxTime;
	}

	public void setJxTime(String jxTime) {
		this.jxTime = jxTime;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getIsfuka() {
		return isfuka;
	}

	public void setIsfuka(String isfuka) {
		this.isfuka = isfuka;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Concatenates every field in declaration order; a field still null after the no-argument
	 * constructor prints as the word null.
	 */
	@Override
	public String toString() {
		return "FuGouRecordAlready [qishu = " + qishu + ",uid=" + uid + ", total=" + total + ", goodid=" + goodid
				+ ", username=" + username + ", title=" + title + ", jxTime=" + jxTime + ", usercode=" + usercode
				+ ", remain=" + remain + ", goodState=" + goodState + ", width=" + width + ", isfuka=" + isfuka
				+ ", number=" + number + ", thumb=" + thumb + "]";
	}
	
	/**
	 * Leaves all fourteen fields null until setters run.
	 */
	public FuGouRecordAlready() {}


	
}
