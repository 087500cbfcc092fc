/*
 * Holds one user comment: its text, the author's nickname, avatar and id, and the time, all as
 * strings, with accessors and a toString.
 */
package com.example.fulibuy.model;

public class Comment {
	private String hf_content;//评论内容
	private String hf_username;//评论人昵称
	private String avatar;//评论人头像
	/**
	 * Kept as the raw string. The time comparison described above is not done in this class.
	 */
	private String hf_time;//评论时间，步骤：1、获取本地时间2、比较后台返回的是时间与本地是时间差3、其他情况显示
	private String hf_uid;//参与用户id
	
	/**
	 * Arguments are stored in the order content, nickname, avatar, time, user id. All are Strings,
	 * so the compiler cannot catch a misordered call.
	 */
	public Comment(String hf_content, String hf_username,
			String avatar, String hf_time, String hf_uid) {
		super();
		this.hf_content = hf_content;
		this.hf_username = hf_username;
		this.avatar = avatar;
		this.hf_time = hf_time;
		this.hf_uid = hf_uid;
	}
	public String getHf_content() {
		return hf_content;
	}
	public void setHf_content(String hf_content) {
		this.hf_content = hf_content;
	}
	public String getHf_username() {
		return hf_username;
	}
	public void setHf_username(String hf_username) {
		this.hf_username = hf_username;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getHf_time() {
		return hf_time;
	}
	public void setHf_time(String hf_time) {
		this.hf_time = hf_time;
	}
	public String getHf_uid() {
		return hf_uid;
	}
	public void setHf_uid(String hf_uid) {
		this.hf_uid = hf_uid;
	}
	@Override
	public String toString() {
		return "Comment [hf_content=" + hf_content + ", hf_username="
				+ hf_username + ", avatar=" + avatar + ", hf_time=" + hf_time
				+ ", hf_uid=" + hf_uid + "]";
	}
	/**
	 * Leaves every field null until the setters fill them.
	 */
	public Comment() {
		super();
	}
	
	

}
