/*
 * Holds one participation record: period, joined count, required total and remaining count,
 * winning share and amount, and goods id and thumbnail. gid is a String here, whereas some other
 * models in the package store it as an int, so code converting between them has to parse. The
 * class has no toString, so printing an instance shows only the default object text. Fields are
 * filled either through the all-argument constructor or through the setters one by one.
 */
package com.example.fulibuy.model;

public class ClerkGoods {
	/* 参与记录 */
	private String sid;// 参与期数

	private String join_number;// 参与次数

	private String width;// 商品百分比

	/**
	 * total_number and remain_number are ints, but join_number and purchase are strings, so
	 * progress arithmetic needs conversion.
	 */
	private int total_number;// 本期所需参与

	/**
	 * purchase and one_go_number are stored as given, and no code here interprets them.
	 */
	private String purchase;
	private String one_go_number;

	private String sqishu;// 商品期数

	private String title;// 商品标题

	private String goodState;// 晒单状态goodState为1表示待开奖、2为中奖、3为未中奖

	private String num_por;// 中奖百分比

	private String money;// 奖励金额

	private String gid;// 商品ID

	private String thumb;// 缩略图

	private int remain_number;// 剩余

	/**
	 * Leaves the strings null and the two ints 0 until the setters are called.
	 */
	public ClerkGoods() {
		super();
	}

	/**
	 * Parameters follow the field declaration order. Twelve of the fourteen are Strings, so a
	 * swapped argument compiles and only shows up as wrong data.
	 */
	public ClerkGoods(String sid, String join_number, String width,
			int total_number, String purchase, String one_go_number,
			String sqishu, String title, String goodState, String num_por,
			String money, String gid, String thumb, int remain_number) {
		super();
		this.sid = sid;
		this.join_number = join_number;
		this.width = width;
		this.total_number = total_number;
		this.purchase = purchase;
		this.one_go_number = one_go_number;
		this.sqishu = sqishu;
		this.title = title;
		this.goodState = goodState;
		this.num_por = num_por;
		this.money = money;
		this.gid = gid;
		this.thumb = thumb;
		this.remain_number = remain_number;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getJoin_number() {
		return join_number;
	}

	public void setJoin_number(String join_number) {
		this.join_number = join_number;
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

	public String getPurchase() {
		return purchase;
	}

	public void setPurchase(String purchase) {
		this.purchase = purchase;
	}

	public String getOne_go_number() {
		return one_go_number;
	}

	public void setOne_go_number(String one_go_number) {
		this.one_go_number = one_go_number;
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

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}

	public String getNum_por() {
		return num_por;
	}

	public void setNum_por(String num_por) {
		this.num_por = num_por;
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getRemain_number() {
		return remain_number;
	}

	public void setRemain_number(int remain_number) {
		this.remain_number = remain_number;
	}

}
