/*
 * Holds one entry's display data: text such as title, thumb, Url and share_url, plus the int
 * counts total_number and remain_number. The full constructor sets every field except Username,
 * homeUrl and remain_number, which only their setters fill. An instance built that way therefore
 * keeps null, null and 0 for those three until the setters run. Fields are declared partly before
 * and partly after the accessors, and there is no toString override, so printing an instance shows
 * only the class name and hash code.
 */
package com.example.fulibuy.model;

import java.io.Serializable;

public class ZeroZone implements Serializable{
	/**
	 * Username, Url and State start with a capital letter and so differ from their setter
	 * parameters only in case, which is why those setters assign without this.
	 */
	private String Username;
	private String homeUrl;
	private int remain_number;
	public String getHomeUrl() {
		return homeUrl;
	}
	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}
	public int getRemain_number() {
		return remain_number;
	}
	public void setRemain_number(int remain_number) {
		this.remain_number = remain_number;
	}
	public String getUsername() {
		return Username;
	}
	/**
	 * Works only because username and Username are different identifiers; renaming the parameter
	 * to Username would turn this into a self-assignment and leave the field unchanged.
	 */
	public void setUsername(String username) {
		Username = username;
	}
	public String getJoin_number() {
		return join_number;
	}
	public void setJoin_number(String join_number) {
		this.join_number = join_number;
	}
	public String getG_end_time() {
		return g_end_time;
	}
	public void setG_end_time(String g_end_time) {
		this.g_end_time = g_end_time;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public int getTotal_number() {
		return total_number;
	}
	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}
	public String getFlushTime() {
		return flushTime;
	}
	public void setFlushTime(String flushTime) {
		this.flushTime = flushTime;
	}
	public String getGroupuid() {
		return groupuid;
	}
	public void setGroupuid(String groupuid) {
		this.groupuid = groupuid;
	}
	public String getG_user_code() {
		return g_user_code;
	}
	public void setG_user_code(String g_user_code) {
		this.g_user_code = g_user_code;
	}
	public String getG_uid() {
		return g_uid;
	}
	public void setG_uid(String g_uid) {
		this.g_uid = g_uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getPer() {
		return per;
	}
	public void setPer(String per) {
		this.per = per;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	private String join_number;
	private String g_end_time;
	private String width;
	private int total_number;
	private String flushTime;
	private String groupuid;
	private String g_user_code;
	private String g_uid;
	private String title;
	private String Url;
	private String State;
	private String per;
	private String share_url;
	private String create_time;
	private String gid;
	private String thumb;
	/**
	 * Leaves every String null and both ints at 0.
	 */
	public ZeroZone() {
		super();
	}
	/**
	 * Takes sixteen arguments by position, mostly Strings, so a swapped pair such as title and url
	 * still compiles. Username, homeUrl and remain_number are not among them.
	 */
	public ZeroZone(String join_number, String g_end_time, String width,
			int total_number, String flushTime, String groupuid,
			String g_user_code, String g_uid, String title, String url,
			String state, String per, String share_url, String create_time,
			String gid, String thumb) {
		this.join_number = join_number;
		this.g_end_time = g_end_time;
		this.width = width;
		this.total_number = total_number;
		this.flushTime = flushTime;
		this.groupuid = groupuid;
		this.g_user_code = g_user_code;
		this.g_uid = g_uid;
		this.title = title;
		Url = url;
		State = state;
		this.per = per;
		this.share_url = share_url;
		this.create_time = create_time;
		this.gid = gid;
		this.thumb = thumb;
	}
	
}
