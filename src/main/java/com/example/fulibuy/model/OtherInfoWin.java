/*
 * Holds the extra information for one entry of the winning-records page. The twelve-argument
 * constructor sets every field, and the no-argument constructor leaves them for setters to fill.
 * Everything except isfuka is text, money included, so amounts need parsing before any arithmetic.
 */
package com.example.fulibuy.model;

/**
 * 获奖记录页面的其它信息实体类
 */
public class OtherInfoWin {
	private String odid;//开奖id
	private String title;//开奖商品名称
	private String thumb;//开奖商品图片
	/**
	 * Kept as text, and nothing here checks its format.
	 */
	private String money;//价值
	private String gid;//商品id
	private String gendtime;//揭晓时间
	private String username;//幸运用户昵称
	private String sqishu;//商品期数
	private String isthree;//是否三方开奖
	/**
	 * An int flag, unlike the string isthree next to it; no range is enforced here.
	 */
	private int isfuka;  // 是否启用福卡
	private String level;   // 获奖等级
	private String code;    // 获奖参与码
	
	
	/**
	 * Assigns each argument unchanged in declaration order, so nulls and empty strings are stored
	 * as given.
	 */
	public OtherInfoWin(String odid, String title, String thumb, String money,
			String gid, String gendtime, String username, String sqishu, String isthree, int isfuka,String level,String code) {
		super();
		this.odid = odid;
		this.title = title;
		this.thumb = thumb;
		this.money = money;
		this.gid = gid;
		this.gendtime = gendtime;
		this.username = username;
		this.sqishu = sqishu;
		this.isthree = isthree;
		this.isfuka=isfuka;
		this.level=level;
		this.code=code;
	}

	public String getOdid() {
		return odid;
	}

	public void setOdid(String odid) {
		this.odid = odid;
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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGendtime() {
		return gendtime;
	}

	public void setGendtime(String gendtime) {
		this.gendtime = gendtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSqishu() {
		return sqishu;
	}

	public void setSqishu(String sqishu) {
		this.sqishu = sqishu;
	}

	public String getIsthree() {
		return isthree;
	}

	public void setIsthree(String isthree) {
		this.isthree = isthree;
	}

	public int getIsfuka() {
		return isfuka;
	}

	public void setIsfuka(int isfuka) {
		this.isfuka = isfuka;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Prints all twelve fields in declaration order, so one call logs a whole record.
	 */
	@Override
	public String toString() {
		return "OtherInfoWin [odid=" + odid + ", title=" + title + ", thumb="
				+ thumb + ", money=" + money + ", gid=" + gid + ", gendtime="
				+ gendtime + ", username=" + username + ", sqishu=" + sqishu
				+ ", isthree=" + isthree + ", isfuka=" + isfuka + ", level="
				+ level + ", code=" + code + "]";
	}

	/**
	 * Leaves the eleven string fields null and isfuka at 0.
	 */
	public OtherInfoWin() {}
}
