/*
 * Holds one goods entry: ids, progress counts, winner share and amount, and zero-zone flags, with
 * a plain getter and setter for each field. The participation total and the remaining count are
 * ints, but the joined count and the width percentage are kept as strings, so any arithmetic on
 * them has to parse first. The class does no checking: nothing ties remain_number to total_number,
 * and any value is accepted.
 */
package com.example.fulibuy.model;

public class AllGoodsData {
	private String sid;	//晒单编号
	private String join_number;//已参与
	private String sqishu;	//中奖期数
	private String num_por;//占比
	private String money;	//获得金额
	/**
	 * The total and the remaining count are ints, while join_number above is a string, so
	 * comparing them means converting one side.
	 */
	private int total_number;	//总需参与
	private int remain_number;	//剩余
	private String title;	//商品名称
	private int gid;	//商品id
	private String thumb;	//商品缩略图
	private String width;	//商品百分比
	/**
	 * tenyuan is an int flag, while is_ten below is a string. The two are set separately and
	 * nothing keeps them consistent.
	 */
	private int tenyuan;	//是否是0元专区
	private int purchase;	//购买总人数
	private String is_ten;	//是否显示0元专区
	
	/**
	 * Leaves the strings null and the ints 0 until the setters are called.
	 */
	public AllGoodsData() {
		super();
	}
	/**
	 * Sets every field except is_ten, which stays null until setIs_ten is called. The several
	 * adjacent String parameters still compile if two are swapped, so callers must follow this
	 * order.
	 */
	public AllGoodsData(String sid, String join_number, String sqishu,
			String num_por, String money, int total_number,
			int remain_number, String title, int gid, String thumb,
			String width, int tenyuan, int purchase) {
		super();
		this.sid = sid;
		this.join_number = join_number;
		this.sqishu = sqishu;
		this.num_por = num_por;
		this.money = money;
		this.total_number = total_number;
		this.remain_number = remain_number;
		this.title = title;
		this.gid = gid;
		this.thumb = thumb;
		this.width = width;
		this.tenyuan = tenyuan;
		this.purchase = purchase;
	}

	public String getIs_ten() {
		return is_ten;
	}
	public void setIs_ten(String is_ten) {
		this.is_ten = is_ten;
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
	public String getSqishu() {
		return sqishu;
	}
	public void setSqishu(String sqishu) {
		this.sqishu = sqishu;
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
	public int getTenyuan() {
		return tenyuan;
	}
	public void setTenyuan(int tenyuan) {
		this.tenyuan = tenyuan;
	}
	public int getPurchase() {
		return purchase;
	}
	public void setPurchase(int purchase) {
		this.purchase = purchase;
	}
	/**
	 * The text lists every field except is_ten.
	 */
	@Override
	public String toString() {
		return "AllGoodsData [sid=" + sid + ", join_number=" + join_number
				+ ", sqishu=" + sqishu + ", num_por=" + num_por + ", money="
				+ money + ", total_number=" + total_number + ", remain_number="
				+ remain_number + ", title=" + title + ", gid=" + gid
				+ ", thumb=" + thumb + ", width=" + width + ", tenyuan="
				+ tenyuan + ", purchase=" + purchase + "]";
	}
	
	
	

}
