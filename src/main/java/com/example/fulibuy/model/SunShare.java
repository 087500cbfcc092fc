/*
 * Holds one shared shown-order post with its author (id, nickname, avatar, region) and the goods
 * it concerns (id, name, state, issue). Those values are strings, and the picture addresses are an
 * array. Fields are filled one by one through setters and none is checked, so any of them may be
 * null.
 */
package com.example.fulibuy.model;

/**
 * 晒单分享
 */
public class SunShare {
	private String sunid;//晒单id
	private String area;//地区
	private String avatar;//头像
	/**
	 * Holds a count as text, not the comment body itself.
	 */
	private String comment;//评论数
	private String content;//晒单内容
	private String friendstime;//时间
	private String goodId;//商品id
	private String goodsName;//商品名称
	private String goodState;//商品状态
	private String sqishu;//期数
	private String title;//晒单标题
	private String uid;//用户id
	private String username;//用户昵称
	/**
	 * The same array reference is kept and handed back, so editing an element obtained from
	 * getPictures edits this post. It is null until setPictures runs.
	 */
	private String[] pictures;//图片地址

	public SunShare() {
		super();
	}

	public String getSunid() {
		return sunid;
	}

	public void setSunid(String sunid) {
		this.sunid = sunid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFriendstime() {
		return friendstime;
	}

	public void setFriendstime(String friendstime) {
		this.friendstime = friendstime;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodState() {
		return goodState;
	}

	public void setGoodState(String goodState) {
		this.goodState = goodState;
	}

	public String getSqishu() {
		return sqishu;
	}

	public void setSqishu(String sqishu) {
		this.sqishu = sqishu;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String[] getPictures() {
		return pictures;
	}

	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}

}
