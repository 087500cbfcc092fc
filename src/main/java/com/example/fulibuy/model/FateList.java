/*
 * Holds one message entry as three strings: a type value, the message text and a time difference,
 * with accessors and a toString.
 */
package com.example.fulibuy.model;

public class FateList {
	private String ble_type;//1或者2
	private String ble_info;//提示信息
	private String ble_time;//时间差
	/**
	 * Stores the three values as given. The type is kept as text, so no check limits it to 1 or 2.
	 */
	public FateList(String ble_type, String ble_info, String ble_time) {
		super();
		this.ble_type = ble_type;
		this.ble_info = ble_info;
		this.ble_time = ble_time;
	}
	public FateList() {
		super();
	}
	public String getBle_type() {
		return ble_type;
	}
	public void setBle_type(String ble_type) {
		this.ble_type = ble_type;
	}
	public String getBle_info() {
		return ble_info;
	}
	public void setBle_info(String ble_info) {
		this.ble_info = ble_info;
	}
	public String getBle_time() {
		return ble_time;
	}
	public void setBle_time(String ble_time) {
		this.ble_time = ble_time;
	}
	@Override
	public String toString() {
		return "FateList [ble_type=" + ble_type + ", ble_info=" + ble_info
				+ ", ble_time=" + ble_time + "]";
	}
	
	
}
