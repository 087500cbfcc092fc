/*
 * Carries one cart entry: text fields for the goods plus the int counts pknum and number, set
 * through the full constructor or through the setters. Because the class implements Serializable
 * without declaring serialVersionUID, the JVM derives that id from the class shape. Adding,
 * removing or retyping a field therefore makes earlier serialized copies fail to read back.
 */
package com.example.fulibuy.model;

import java.io.Serializable;

public class ShopCar implements Serializable{
	/**
	 * Neither the full constructor nor toString covers this field, so it stays null until
	 * setIs_ten is called and its value never appears in the printed text.
	 */
	private String is_ten;
	private String goodsid;
	private String remain;
	private String title;
	private String total;
	private String thumb;
	private String ways;
	private String join;
	private String limit;
	private String limitnum;
	private String openup;
	private String updown;
	private String ispk;
	/**
	 * pknum and number are the only int fields; they default to 0 under the no-arg constructor,
	 * while every other field defaults to null.
	 */
	private int pknum;
	private int number;
	private String muty;
	
	/**
	 * Parameter order must match the call sites exactly: most arguments are Strings, so a swap
	 * such as remain and total still compiles.
	 */
	public ShopCar(String goodsid, String remain, String title, String total,
			String thumb, String ways, String join, String limit,
			String limitnum, String openup, String updown, String ispk,
			int pknum, int number, String muty) {
		this.goodsid = goodsid;
		this.remain = remain;
		this.title = title;
		this.total = total;
		this.thumb = thumb;
		this.ways = ways;
		this.join = join;
		this.limit = limit;
		this.limitnum = limitnum;
		this.openup = openup;
		this.updown = updown;
		this.ispk = ispk;
		this.pknum = pknum;
		this.number = number;
		this.muty = muty;
	}
	
	public String getIs_ten() {
		return is_ten;
	}

	public void setIs_ten(String is_ten) {
		this.is_ten = is_ten;
	}

	public String getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}
	public String getRemain() {
		return remain;
	}
	public void setRemain(String remain) {
		this.remain = remain;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getWays() {
		return ways;
	}
	public void setWays(String ways) {
		this.ways = ways;
	}
	public String getJoin() {
		return join;
	}
	public void setJoin(String join) {
		this.join = join;
	}
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getLimitnum() {
		return limitnum;
	}
	public void setLimitnum(String limitnum) {
		this.limitnum = limitnum;
	}
	public String getOpenup() {
		return openup;
	}
	public void setOpenup(String openup) {
		this.openup = openup;
	}
	public String getUpdown() {
		return updown;
	}
	public void setUpdown(String updown) {
		this.updown = updown;
	}
	public String getIspk() {
		return ispk;
	}
	public void setIspk(String ispk) {
		this.ispk = ispk;
	}
	public int getPknum() {
		return pknum;
	}
	public void setPknum(int pknum) {
		this.pknum = pknum;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getMuty() {
		return muty;
	}
	public void setMuty(String muty) {
		this.muty = muty;
	}
	/**
	 * Prints every field except is_ten, in constructor order.
	 */
	@Override
	public String toString() {
		return "ShopCar [goodsid=" + goodsid + ", remain=" + remain
				+ ", title=" + title + ", total=" + total + ", thumb=" + thumb
				+ ", ways=" + ways + ", join=" + join + ", limit=" + limit
				+ ", limitnum=" + limitnum + ", openup=" + openup + ", updown="
				+ updown + ", ispk=" + ispk + ", pknum=" + pknum + ", number="
				+ number + ", muty=" + muty + "]";
	}

	/**
	 * Leaves both ints at 0 and every String, is_ten included, at null.
	 */
	public ShopCar() {
		super();
	}
}
