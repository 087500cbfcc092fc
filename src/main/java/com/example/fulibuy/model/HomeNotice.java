/*
 * Holds one home-page notice as five strings: goods id, winning user id, title, end time and user
 * name. It is built whole by the five-argument constructor or empty and filled by setters, and no
 * field is checked or derived.
 */
package com.example.fulibuy.model;

public class HomeNotice {
	private String gid;
	private String g_uid;
	private String title;
	/**
	 * The end time is kept as text in whatever form the source gives, and nothing here parses it.
	 */
	private String g_end_time;
	private String username;
	
	public HomeNotice(String gid, String g_uid, String title,
			String g_end_time, String username) {
		super();
		this.gid = gid;
		this.g_uid = g_uid;
		this.title = title;
		this.g_end_time = g_end_time;
		this.username = username;
	}
	
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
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

	public String getG_end_time() {
		return g_end_time;
	}

	public void setG_end_time(String g_end_time) {
		this.g_end_time = g_end_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		return "HomeNotice [gid=" + gid + ", g_uid=" + g_uid + ", title="
				+ title + ", g_end_time=" + g_end_time + ", username="
				+ username + "]";
	}
	/**
	 * Leaves all five fields null.
	 */
	public HomeNotice() {
	}
}
