/*
 * Holds one delivery address with every field as a String, including the region ids and the
 * default flag. It implements Serializable, so an address can be put in an Intent extra or a
 * Bundle and passed between screens.
 */
package com.example.fulibuy.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressList implements Serializable {
	/**
	 * An explicit value keeps the serialized form's version fixed instead of letting Java compute
	 * one from the class shape, which changes when fields change.
	 */
	private static final long serialVersionUID = 1L;
	private String address;//详细地址
	private String addressid;//地址id
	private String alipay;//支付宝账号
	/**
	 * area, city and province hold ids while areatext holds the readable names, so a change to one
	 * set must be matched in the other.
	 */
	private String area;//区县id
	private String areatext;//省市区文字
	private String city;//城市id
	private String createtime;//添加时间
	private String defaultAddress;//是否默认地址，"1"为默认
	private String mobile;//手机号
	private String name;//收货人
	private String province;//省份id
	private String true_name;//真实姓名
	private String zip;//邮编

	/**
	 * Builds an empty address; every field stays null until its setter is called.
	 */
	public AddressList() {
		super();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreatext() {
		return areatext;
	}

	public void setAreatext(String areatext) {
		this.areatext = areatext;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(String defaultAddress) {
		this.defaultAddress = defaultAddress;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
