/*
 * Holds one participation entry for a product. It records who joined (user id, nickname, avatar,
 * region, ip), when, how many times and by which draw method, all as strings as received. Nothing
 * is validated, so any field is null until its setter runs.
 */
package com.example.fulibuy.model;

/**
 * 商品参与记录
 */
public class JoinList {
	private String avatar;//头像
	private String country;//地区
	private String createtime;//参与时间
	private String gid;//商品id
	/**
	 * The count is text. Adding entries up means parsing each one: "3" and "5" give 8 only after
	 * Integer.parseInt, while concatenation gives "35".
	 */
	private String go_number;//参与人次
	private String ip;//ip
	private String odid;//记录id
	private String uid;//用户id
	private String username;//用户昵称
	private String ways;//开奖方式

	public JoinList() {
		super();
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGo_number() {
		return go_number;
	}

	public void setGo_number(String go_number) {
		this.go_number = go_number;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setOdid(String odid) {
		this.odid = odid;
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

	public String getWays() {
		return ways;
	}

	public void setWays(String ways) {
		this.ways = ways;
	}

}
