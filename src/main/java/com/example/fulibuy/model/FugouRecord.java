/*
 * Holds one in-progress purchase record. Goods identity, picture, issue and listing flag are
 * strings, while the three participation counts are ints that can be used in arithmetic directly.
 * Every field is set one by one through setters, and nothing is validated.
 */
package com.example.fulibuy.model;

/**
 * 福购记录（进行中）
 */
public class FugouRecord {
	private String goodsid;//商品id
	private String goodsState;//商品状态
	private String isfuka;//是否福卡商品
	private String thumb;//缩略图
	private String title;//商品名称
	private String width;//进度
	private String qishu;//期数
	private String updown;//是否上架，"1"为上架
	/**
	 * number, remain and total are separate fields, and nothing here keeps remain equal to total
	 * minus number. For example, a record set with total 100 and number 30 still reads remain 0
	 * until setRemain is called.
	 */
	private int number;//参与人次
	private int remain;//剩余人次
	private int total;//总需人次

	public FugouRecord() {
		super();
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsState() {
		return goodsState;
	}

	public void setGoodsState(String goodsState) {
		this.goodsState = goodsState;
	}

	public String getIsfuka() {
		return isfuka;
	}

	public void setIsfuka(String isfuka) {
		this.isfuka = isfuka;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getQishu() {
		return qishu;
	}

	public void setQishu(String qishu) {
		this.qishu = qishu;
	}

	public String getUpdown() {
		return updown;
	}

	public void setUpdown(String updown) {
		this.updown = updown;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
