/*
 * Holds one row of past-win data as plain text, filled either all at once through the full
 * constructor or field by field through the no-arg constructor and setters. Nothing is checked or
 * converted on the way in, so every field, go_number included, stays a String exactly as given,
 * and any caller that needs a number must parse it. Unlike ShopCar, WinRecord and ZeroZone, the
 * class does not implement Serializable, so it cannot be written through Java object streams as it
 * stands.
 */
package com.example.fulibuy.model;

public class PastWinList {
	private String gid;
	private String sqishu;
	private String openway;
	private String country;
	private String ip;
	private String g_user_code;
	private String uid;
	private String username;
	private String avatar;
	private String goodState;
	private String isfuka;
	private String go_number;
	
	/**
	 * Arguments are assigned by position and all twelve are Strings, so passing two of them in
	 * swapped order still compiles and silently stores each value in the other's field.
	 */
	public PastWinList(String gid, String sqishu, String openway,
			String country, String ip, String g_user_code, String uid,
			String username, String avatar, String goodState, String isfuka,
			String go_number) {
		this.gid = gid;
		this.sqishu = sqishu;
		this.openway = openway;
		this.country = country;
		this.ip = ip;
		this.g_user_code = g_user_code;
		this.uid = uid;
		this.username = username;
		this.avatar = avatar;
		this.goodState = goodState;
		this.isfuka = isfuka;
		this.go_number = go_number;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getSqishu() {
		return sqishu;
	}
	public void setSqishu(String sqishu) {
		this.sqishu = sqishu;
	}
	public String getOpenway() {
		return openway;
	}
	public void setOpenway(String openway) {
		this.openway = openway;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getG_user_code() {
		return g_user_code;
	}
	public void setG_user_code(String g_user_code) {
		this.g_user_code = g_user_code;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getGoodState() {
		return goodState;
	}
	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}
	public String getIsfuka() {
		return isfuka;
	}
	public void setIsfuka(String isfuka) {
		this.isfuka = isfuka;
	}
	public String getGo_number() {
		return go_number;
	}
	public void setGo_number(String go_number) {
		this.go_number = go_number;
	}
	/**
	 * Lists every field in declaration order; because it uses string concatenation, a null field
	 * prints as the text null rather than throwing.
	 */
	@Override
	public String toString() {
		return "PastWinList [gid=" + gid + ", sqishu=" + sqishu + ", openway="
				+ openway + ", country=" + country + ", ip=" + ip
				+ ", g_user_code=" + g_user_code + ", uid=" + uid
				+ ", username=" + username + ", avatar=" + avatar
				+ ", goodState=" + goodState + ", isfuka=" + isfuka
				+ ", go_number=" + go_number + "]";
	}

	/**
	 * Leaves every field null, for code that fills the object through the setters afterwards.
	 */
	public PastWinList() {
		super();
	}}
