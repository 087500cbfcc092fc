/*
 * Holds one purchase record whose draw is counting down. It carries the same goods data as
 * FugouRecord, but its counts are strings, and it adds two long millisecond values for the
 * countdown. Each field is filled through its own setter, and none is checked.
 */
package com.example.fulibuy.model;

/**
 * 福购记录（倒计时）
 */
public class FugouRecordCountDown {
	private String goodid;//商品id
	private String goodsqishu;//期数
	private String goodState;//商品状态
	private String isfuka;//是否福卡商品
	/**
	 * Unlike FugouRecord, the counts here are text. Totalling them needs parsing: "3" plus "5" as
	 * strings gives "35", not 8.
	 */
	private String number;//参与人次
	private String remain;//剩余人次
	private String thumb;//缩略图
	private String title;//商品名称
	private String total;//总需人次
	private String width;//进度
	/**
	 * pushTime and endTime are set independently, and nothing here derives one from the other or
	 * keeps them consistent. Both read 0 until set.
	 */
	private long pushTime;//距揭晓的毫秒数
	private long endTime;//揭晓时刻（毫秒）

	public FugouRecordCountDown() {
		super();
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getGoodsqishu() {
		return goodsqishu;
	}

	public void setGoodsqishu(String goodsqishu) {
		this.goodsqishu = goodsqishu;
	}

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}

	public String getIsfuka() {
		return isfuka;
	}

	public void setIsfuka(String isfuka) {
		this.isfuka = isfuka;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setRemain(String remain) {
		this.remain = remain;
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

	public void setTotal(String total) {
		this.total = total;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
