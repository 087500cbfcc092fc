/*
 * Holds one user message: its content, id and time as strings, each null until set and never
 * validated.
 */
package com.example.fulibuy.model;

/**
 * 我的消息
 */
public class Message {
	private String content;//消息内容
	private String mid;//消息id
	private String time;//时间

	public Message() {
		super();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
