/*
 * Holds the extra information shown on a record page for an item that has already been drawn. The
 * long constructor sets seventeen fields, while endTime, gonumber, gendtime and updown can be set
 * only through their setters, and toString prints none of those four. Filling every field
 * therefore takes the no-argument constructor followed by setters. Times appear in two forms:
 * PushTime and endTime as long values, and gendtime as text.
 */
package com.example.fulibuy.model;

/**
 * 富钩 记录页面 其它信息  已揭晓
 */
public class OtherInfoFuGou {

	private String sid;
	private String newsQishu;//开奖期数
	/**
	 * Unlike the other fields, this name starts with a capital letter, but its accessors are still
	 * getPushTime and setPushTime.
	 */
	private long PushTime;//获奖时间戳
	/**
	 * No constructor sets this field, so it stays 0 until setEndTime is called.
	 */
	private long endTime;//结束时间戳
	private int total_number;//总参与
	private String g_user_code;//幸运用户code号
	private String odid;//用户参与id
	private String g_uid;//用户id
	private String sqishu;//商品期数
	private String title;//标题
	private String username;//用户昵称
	private String newsId;//商品id
	private String goodState;//商品状态
	private String gid;//商品ID
	private String thumb;//图片

	/**
	 * Counts remaining participations as an int to pair with total_number, but nothing here keeps
	 * it at or below total_number.
	 */
	private int reamin_number;//剩余参与
	private String open_model;//开奖模式
	private int isfuka;//是否启用福卡
	/**
	 * Stored as text even though total_number and reamin_number are int, so comparing them needs
	 * parsing.
	 */
	private String gonumber;    // 当前所需次数
	private String gendtime;  //  结束时间
	private String updown;    // 幸运数字第一个数字 上浮 下浮
	
	/**
	 * Leaves the strings null and the numeric fields, including both timestamps, at 0.
	 */
	public OtherInfoFuGou() {
	}

	/**
	 * PushTime is taken as an int and widened to long on assignment, so a value above 2147483647
	 * cannot pass through here, while setPushTime accepts the full long range. endTime, gonumber,
	 * gendtime and updown stay at their defaults.
	 */
	public OtherInfoFuGou(String sid, String newsQishu, int PushTime, int total_number,
			String g_user_code, String odid, String g_uid, String sqishu,
			String title, String username, String newsId, String goodState,
			String gid, String thumb, int reamin_number,
			String open_model, int isfuka) {
		super();
		this.sid = sid;
		this.newsQishu = newsQishu;
		this.PushTime = PushTime;
		this.total_number = total_number;
		this.g_user_code = g_user_code;
		this.odid = odid;
		this.g_uid = g_uid;
		this.sqishu = sqishu;
		this.title = title;
		this.username = username;
		this.newsId = newsId;
		this.goodState = goodState;
		this.gid = gid;
		this.thumb = thumb;
		this.reamin_number = reamin_number;
		this.open_model = open_model;
		this.isfuka = isfuka;
	}

	/**
	 * Leaves out endTime, gonumber, gendtime and updown, so log output built from it does not show
	 * them.
	 */
	@Override
	public String toString() {
		return "OtherInfoFuGou [sid=" + sid + ", newsQishu=" + newsQishu
				+ ", PushTime=" + PushTime + ", total_number=" + total_number
				+ ", g_user_code=" + g_user_code + ", odid=" + odid
				+ ", g_uid=" + g_uid + ", sqishu=" + sqishu + ", title="
				+ title + ", username=" + username + ", newsId=" + newsId
				+ ", goodState=" + goodState + ", gid=" + gid + ", thumb="
				+ thumb + ", reamin_number=" + reamin_number
				+ ", open_model=" + open_model + ", isfuka=" + isfuka + "]";
	}

	public String getGonumber() {
		return gonumber;
	}

	public void setGonumber(String gonumber) {
		this.gonumber = gonumber;
	}

	public String getGendtime() {
		return gendtime;
	}

	public void setGendtime(String gendtime) {
		this.gendtime = gendtime;
	}

	public String getUpdown() {
		return updown;
	}

	public void setUpdown(String updown) {
		this.updown = updown;
	}

	public int getIsfuka() {
		return isfuka;
	}

	public void setIsfuka(int isfuka) {
		this.isfuka = isfuka;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNewsQishu() {
		return newsQishu;
	}

	public void setNewsQishu(String newsQishu) {
		this.newsQishu = newsQishu;
	}

	public long getPushTime() {
		return PushTime;
	}

	public void setPushTime(long PushTime) {
		this.PushTime = PushTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getTotal_number() {
		return total_number;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public String getG_user_code() {
		return g_user_code;
	}

	public void setG_user_code(String g_user_code) {
		this.g_user_code = g_user_code;
	}

	public String getOdid() {
		return odid;
	}

	public void setOdid(String odid) {
		this.odid = odid;
	}

	public String getG_uid() {
		return g_uid;
	}

	public void setG_uid(String g_uid) {
		this.g_uid = g_uid;
	}

	public String getSqishu() {
		return sqishu;
	}

	public void setSqishu(String sqishu) {
		this.sqishu = sqishu;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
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

	public int getReamin_number() {
		return reamin_number;
	}

	public void setReamin_number(int reamin_number) {
		this.reamin_number = reamin_number;
	}

	public String getOpen_model() {
		return open_model;
	}

	public void setOpen_model(String open_model) {
		this.open_model = open_model;
	}

}
