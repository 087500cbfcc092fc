/*
 * Holds one row of a draw's detail list as five strings, set by the constructor or by setters,
 * with no validation or conversion.
 */
package com.example.fulibuy.model;

/**
 * 开奖详情实体类
 */
public class OpenDetail {
	private String odid;//记录id
	private String create_time;//时间
	/**
	 * Kept as a separate string next to create_time, so combining the two into one instant is left
	 * to the caller.
	 */
	private String msec;//毫秒数
	private String username;//用户昵称
	private String uid;//用户id

	public OpenDetail(String odid, String create_time, String msec,
			String username, String uid) {
		super();
		this.odid = odid;
		this.create_time = create_time;
		this.msec = msec;
		this.username = username;
		this.uid = uid;
	}

	public String getOdid() {
		return odid;
	}

	public void setOdid(String odid) {
		this.odid = odid;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMsec() {
		return msec;
	}

	public void setMsec(String msec) {
		this.msec = msec;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Prints all five fields in declaration order.
	 */
	@Override
	public String toString() {
		return "OpenDetail [odid=" + odid + ", create_time=" + create_time
				+ ", msec=" + msec + ", username=" + username + ", uid=" + uid
				+ "]";
	}
	/**
	 * Leaves all five fields null.
	 */
	public OpenDetail() {}

}
