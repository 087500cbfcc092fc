/*
 * Holds one province, city or district as strings. parentid holds the id of the region above, so a
 * hierarchy is built by matching it against other records' cid.
 */
package com.example.fulibuy.model;

/**
 * 省、市、区
 */
public class City {
	private String cid;//地区id
	private String name;//地区名称
	private String parentid;//上级地区id
	private String zip;//邮编

	public City() {
		super();
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
