/*
 * Holds one top-level goods category: its name and id, the kind of sub-column it uses, and that
 * sub-column's data, all kept as strings.
 */
package com.example.fulibuy.model;

public class AllGoodsSort {
	private String goodsSort;//一级分类名称
	private String sortId;//一级分类ID
	private String order;//子栏目类型，0-无栏目，1-下拉，2-放大镜
	private String txt;//子栏目数据，无栏目时候为空
	
	/**
	 * Stores the arguments unchanged. order is compared as text, not as a number.
	 */
	public AllGoodsSort(String goodsSort, String sortId, String order, String txt) {
		super();
		this.goodsSort = goodsSort;
		this.sortId = sortId;
		this.order = order;
		this.txt = txt;
	}
	public String getGoodsSort() {
		return goodsSort;
	}
	public void setGoodsSort(String goodsSort) {
		this.goodsSort = goodsSort;
	}
	public String getSortId() {
		return sortId;
	}
	public void setSortId(String sortId) {
		this.sortId = sortId;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	@Override
	public String toString() {
		return "AllGoodsSort [goodsSort=" + goodsSort + ", sortId=" + sortId
				+ ", order=" + order + ", txt=" + txt + "]";
	}
	/**
	 * Leaves every field null for the setters to fill.
	 */
	public AllGoodsSort() {
		super();
	}
	

}
