/*
 * Holds one card-zone product: id, price and image as strings, plus the remaining count as an int
 * that reads 0 until set.
 */
package com.example.fulibuy.model;

/**
 * 福卡专区商品
 */
public class FukaZone {
	private String gid;//商品id
	/**
	 * The price stays text, so any sum or comparison needs parsing first.
	 */
	private String charge;//价格
	private int number;//剩余次数
	private String images;//图片地址

	public FukaZone() {
		super();
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

}
