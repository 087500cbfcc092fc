/*
 * Holds one account operation record as three strings (time, description and affected amount),
 * with accessors and a toString that prints all three.
 */
package com.example.fulibuy.model;

public class AccountDetail {
	private String time;//操作时间
	private String ml_info;	//操作信息
	private String ml_affect_money;//操作金额
	
	/**
	 * Stores the arguments as given. The amount stays a string, so no parsing or rounding happens
	 * here.
	 */
	public AccountDetail(String time, String ml_info, String ml_affect_money) {
		super();
		this.time = time;
		this.ml_info = ml_info;
		this.ml_affect_money = ml_affect_money;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMl_info() {
		return ml_info;
	}
	public void setMl_info(String ml_info) {
		this.ml_info = ml_info;
	}
	public String getMl_affect_money() {
		return ml_affect_money;
	}
	public void setMl_affect_money(String ml_affect_money) {
		this.ml_affect_money = ml_affect_money;
	}
	@Override
	public String toString() {
		return "AccountDetail [time=" + time + ", ml_info=" + ml_info
				+ ", ml_affect_money=" + ml_affect_money + "]";
	}
	/**
	 * Leaves all three fields null until the setters fill them.
	 */
	public AccountDetail() {
		super();
	}
	

}
