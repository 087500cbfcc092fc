/*
 * Holds one product in a PK-area listing, where gid, total_number and remain_number are int and
 * the rest are strings. It is built whole through the eleven-argument constructor, or empty and
 * filled through setters, and nothing is validated or computed.
 */
package com.example.fulibuy.model;

public class PKArea {

	/**
	 * An int here, while the goods id in the other models of this package is a String, so moving
	 * ids between them needs conversion.
	 */
	private int gid;
	private String title;
	private String thumb;
	private String money;
	private int total_number;
	/**
	 * Nothing here keeps it between 0 and total_number.
	 */
	private int remain_number;
	private String sid;
	private String purchase;
	private String one_go_number;
	/**
	 * The progress text is stored as given; it is not derived from total_number and remain_number.
	 */
	private String width;
	private String goodState;

	public PKArea(int gid, String title, String thumb, String money,
			int total_number, int remain_number, String sid, String purchase,
			String one_go_number, String width, String goodState) {
		super();
		this.gid = gid;
		this.title = title;
		this.thumb = thumb;
		this.money = money;
		this.total_number = total_number;
		this.remain_number = remain_number;
		this.sid = sid;
		this.purchase = purchase;
		this.one_go_number = one_go_number;
		this.width = width;
		this.goodState = goodState;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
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

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}

	/**
	 * Prints every field in declaration order, with the int fields as numbers and unset strings as
	 * null.
	 */
	@Override
	public String toString() {
		return "PKArea [gid=" + gid + ", title=" + title + ", thumb=" + thumb
				+ ", money=" + money + ", total_number=" + total_number
				+ ", remain_number=" + remain_number + ", sid=" + sid
				+ ", purchase=" + purchase + ", one_go_number=" + one_go_number
				+ ", width=" + width + ", goodState=" + goodState + "]";
	}

	/**
	 * Leaves the int fields at 0 and the string fields null.
	 */
	public PKArea() {
	}

}
