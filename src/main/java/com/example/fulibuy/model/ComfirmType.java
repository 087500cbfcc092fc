/*
 * Pairs a confirmation method's display text with its int code. The code reads 0 until setType
 * runs.
 */
package com.example.fulibuy.model;

/**
 * 中奖确认方式
 */
public class ComfirmType {
	private String text;//方式名称
	private int type;//方式编号

	public ComfirmType() {
		super();
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
