/*
 * Holds one red packet as plain text fields filled through setters. No value is checked or
 * converted, so the threshold amount, the packet money and both times stay strings exactly as
 * received.
 */
package com.example.fulibuy.model;

/**
 * 红包
 */
public class BalletList {
	/**
	 * The threshold and the money are text, so comparing a charge against them needs parsing
	 * first. For example, "50" sorts before "9" as text.
	 */
	private String amount;//单笔充值满多少元可用
	private String end_time;//结束时间
	private String id;//红包id
	private String money;//红包金额
	private String start_time;//开始时间
	private String uid;//用户id
	private String baletName;//红包名称

	public BalletList() {
		super();
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBaletName() {
		return baletName;
	}

	public void setBaletName(String baletName) {
		this.baletName = baletName;
	}

}
