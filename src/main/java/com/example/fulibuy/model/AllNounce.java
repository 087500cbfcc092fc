/*
 * Holds one announced or pending draw: goods details, participation counts, timing values and
 * winner details. It offers two ways to build it, either the empty constructor plus setters or the
 * all-field constructor. The timing is spread over three kinds of field: endTime and PushTime are
 * longs, while g_end_time and jxTime are strings, so the raw values stay as they arrived. The
 * winner fields (code, country, user number, name, id) are plain data with no check against
 * goodState. A winner code may therefore be set while the state still says it is waiting.
 */
package com.example.fulibuy.model;

public class AllNounce {
	/**
	 * Not taken by the constructor and not printed by toString; setEndTime is the only way to set
	 * it.
	 */
	private long endTime; // 结束时间
	private String sqishu;// 商品期数
	private int total_number;// 总需参与次数
	private int remain_number;// 剩余参与
	private String title;// 商品标题
	private int gid;// 商品ID
	private String thumb;// 商品缩略图
	private String width;// 中奖百分比
	private String g_end_time;// 揭晓总时间
	private String jxTime;// 正在揭晓中显示时间/中奖人用户中心显示
	private String g_user_code;// 中奖号码, 等待开奖时都为空
	private String country;// 中奖人国籍
	private String gnumber;// 中奖人用户编号
	private String open_way;// 1：中奖之前显示，2：中奖方式不同显示，3：等待开奖显示
	private String username;// 中奖人微信名
	private String goodState;// 商品状态，1：等待开奖，2：等待确认收货，3：已完成通知 4 已发货 5 已收货
	/**
	 * The field name starts with a capital letter, unlike the rest, and the accessors are named
	 * getPushTime and setPushTime.
	 */
	private long PushTime;// 中奖之前的揭晓时间/等待开奖时间显示--
							// 截止时间-之前显示  此字段为获奖人的生交易成功时间(后台)
	private int g_uid;// 中奖人ID
	/**
	 * An int flag, so it is 0 in an instance built with the empty constructor until it is set.
	 */
	private int isfuka;// 商品是否为充值卡0,否，1是
	public AllNounce() {
		super();
	}

	/**
	 * Takes every field except endTime, which stays 0. The long and int parameters sit among many
	 * Strings, so argument order matters to callers.
	 */
	public AllNounce(String sqishu, int total_number, int remain_number,
			String title, int gid, String thumb, String width,
			String g_end_time, String jxTime, String g_user_code,
			String country, String gnumber, String open_way, String username,
			String goodState, long pushTime, int g_uid, int isfuka) {
		super();
		this.sqishu = sqishu;
		this.total_number = total_number;
		this.remain_number = remain_number;
		this.title = title;
		this.gid = gid;
		this.thumb = thumb;
		this.width = width;
		this.g_end_time = g_end_time;
		this.jxTime = jxTime;
		this.g_user_code = g_user_code;
		this.country = country;
		this.gnumber = gnumber;
		this.open_way = open_way;
		this.username = username;
		this.goodState = goodState;
		// Needs no "this." because the field is PushTime and the parameter is pushTime, which
		// differ in case.
		PushTime = pushTime;
		this.g_uid = g_uid;
		this.isfuka = isfuka;

	}

	public int getIsfuka() {
		return isfuka;
	}

	public void setIsfuka(int isfuka) {
		this.isfuka = isfuka;
	}

	public String getSqishu() {
		return sqishu;
	}

	public void setSqishu(String sqishu) {
		this.sqishu = sqishu;
	}

	public int getTotal_number() {
		return total_number;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public int getRemain_number() {
		return remain_number;
	}

	public void setRemain_number(int remain_number) {
		this.remain_number = remain_number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getG_end_time() {
		return g_end_time;
	}

	public void setG_end_time(String g_end_time) {
		this.g_end_time = g_end_time;
	}

	public String getJxTime() {
		return jxTime;
	}

	public void setJxTime(String jxTime) {
		this.jxTime = jxTime;
	}

	public String getG_user_code() {
		return g_user_code;
	}

	public void setG_user_code(String g_user_code) {
		this.g_user_code = g_user_code;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getGnumber() {
		return gnumber;
	}

	public void setGnumber(String gnumber) {
		this.gnumber = gnumber;
	}

	public String getOpen_way() {
		return open_way;
	}

	public void setOpen_way(String open_way) {
		this.open_way = open_way;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}

	public long getPushTime() {
		return PushTime;
	}

	/**
	 * The same case difference lets this plain assignment reach the field.
	 */
	public void setPushTime(long pushTime) {
		PushTime = pushTime;
	}

	public int getG_uid() {
		return g_uid;
	}

	public void setG_uid(int g_uid) {
		this.g_uid = g_uid;
	}


	/**
	 * endTime is written only here and in its setter, never by the constructor.
	 */
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	

	/**
	 * The text includes PushTime but leaves out endTime.
	 */
	@Override
	public String toString() {
		return "AllNounce [sqishu=" + sqishu + ", total_number="
				+ total_number + ", remain_number=" + remain_number
				+ ", title=" + title + ", gid=" + gid + ", thumb=" + thumb
				+ ", width=" + width + ", g_end_time=" + g_end_time
				+ ", jxTime=" + jxTime + ", g_user_code=" + g_user_code
				+ ", country=" + country + ", gnumber=" + gnumber
				+ ", open_way=" + open_way + ", username="
				+ username + ", goodState=" + goodState + ", PushTime="
				+ PushTime + ", g_uid=" + g_uid + ", isfuka=" + isfuka + "]";
	}

}
