/*
 * Carries one product entry for a goods list, with the two counts held as int and the other
 * attributes as strings. It can be built empty and filled by setters, or through the
 * eight-argument constructor.
 */
package com.example.fulibuy.model;

public class GoodsItem {
	/**
	 * Neither constructor parameter nor toString covers this field; only setIs_ten sets it.
	 */
	private String is_ten;     // 1为十元专区  0为今日新品
	private String title;// 标题
	private String thumb;// 图片
	/**
	 * Held as an int, unlike the string total in FuGouRecordAlready, so an unset value reads as 0
	 * rather than null.
	 */
	private int total; // 总需人数
	private int remain;// 剩余次数
	private String width; // 进度
	private String goodsState;// 商品状态
	
	private String gid;   // 商品id
	private String tenyuan;  // 是否是十元专区
	
	
	
	/**
	 * Leaves total and remain at 0 and every string field null.
	 */
	public GoodsItem() {}

	/**
	 * Fills every field except is_ten, which stays null.
	 */
	public GoodsItem(String title, String thumb, int total,
			int remain, String width, String goodsState, String gid,
			String tenyuan) {
		this.title = title;
		this.thumb = thumb;
		this.total = total;
		this.remain = remain;
		this.width = width;
		this.goodsState = goodsState;
		this.gid = gid;
		this.tenyuan = tenyuan;
	}
	
	

	public String getIs_ten() {
		return is_ten;
	}

	public void setIs_ten(String is_ten) {
		this.is_ten = is_ten;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getGoodsState() {
		return goodsState;
	}

	public void setGoodsState(String goodsState) {
		this.goodsState = goodsState;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTenyuan() {
		return tenyuan;
	}

	public void setTenyuan(String tenyuan) {
		this.tenyuan = tenyuan;
	}

	/**
	 * Omits is_ten, so two items that differ only in that field print the same.
	 */
	@Override
	public String toString() {
		return "GoodsItem [title=" + title + ", thumb=" + thumb
				+ ", total=" + total + ", remain=" + remain + ", width="
				+ width + ", goodsState=" + goodsState + ", gid=" + gid
				+ ", tenyuan=" + tenyuan + "]";
	}

	
}
