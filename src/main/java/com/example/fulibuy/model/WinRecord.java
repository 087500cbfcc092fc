/*
 * Holds one win record as a flat set of String fields, built either by the full constructor or by
 * the no-arg constructor followed by setters. Nothing is validated or converted: fields such as
 * isreceipt, total_number and gonumber are stored exactly as passed, so any numeric or yes/no
 * reading of them happens in the calling code. The class implements Serializable with no declared
 * serialVersionUID, so the JVM computes one from the class structure, and a changed field list
 * breaks reading of instances serialized earlier.
 */
package com.example.fulibuy.model;

import java.io.Serializable;

public class WinRecord implements Serializable{
	/**
	 * Leaves every field null, so code that builds a record this way must set each field it later
	 * reads; the getters return null for anything left unset.
	 */
	public WinRecord(){}
	/**
	 * All parameters are Strings taken by position, in the same order as the field declarations
	 * below. An argument moved by one place, for example tel before true_name, still compiles and
	 * shifts values into neighbouring fields, so keep the call sites in step whenever this list
	 * changes.
	 */
	public WinRecord(String atype, String isreceipt, String total_number,
			String isconfirm, String isdeliver, String title, String gid,
			String cate_id, String sqishu, String thumb, String g_user_code,
			String jxTime_txt, String odid, String uid, String true_name,
			String tel, String company_con, String isthree, String order_text,
			String isfuka, String gonumber, String status_val,
			String winlevel, String wincode, String receive_text) {
		this.atype = atype;
		this.isreceipt = isreceipt;
		this.total_number = total_number;
		this.isconfirm = isconfirm;
		this.isdeliver = isdeliver;
		this.title = title;
		this.gid = gid;
		this.cate_id = cate_id;
		this.sqishu = sqishu;
		this.thumb = thumb;
		this.g_user_code = g_user_code;
		this.jxTime_txt = jxTime_txt;
		this.odid = odid;
		this.uid = uid;
		this.true_name = true_name;
		this.tel = tel;
		this.company_con = company_con;
		this.isthree = isthree;
		this.order_text = order_text;
		this.isfuka = isfuka;
		this.gonumber = gonumber;
		this.status_val = status_val;
		this.winlevel = winlevel;
		this.wincode = wincode;
		this.receive_text = receive_text;
	}
	/**
	 * Fields are declared after the constructor, which Java allows. Their order matches both the
	 * constructor parameters and the toString output, which keeps the three easy to compare when a
	 * field is added.
	 */
	private String atype;
	private String isreceipt;
	private String total_number;
	private String isconfirm;
	private String isdeliver;
	private String title;
	private String gid;
	private String cate_id;
	private String sqishu;
	private String thumb;
	private String g_user_code;
	private String jxTime_txt;
	private String odid;
	private String uid;
	private String true_name;
	private String tel;
	private String company_con;
	private String isthree;
	private String order_text;
	private String isfuka;
	private String gonumber;
	private String status_val;
	private String winlevel;
	private String wincode;
	private String receive_text;
	public String getAtype() {
		return atype;
	}
	public void setAtype(String atype) {
		this.atype = atype;
	}
	public String getIsreceipt() {
		return isreceipt;
	}
	public void setIsreceipt(String isreceipt) {
		this.isreceipt = isreceipt;
	}
	public String getTotal_number() {
		return total_number;
	}
	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}
	public String getIsconfirm() {
		return isconfirm;
	}
	public void setIsconfirm(String isconfirm) {
		this.isconfirm = isconfirm;
	}
	public String getIsdeliver() {
		return isdeliver;
	}
	public void setIsdeliver(String isdeliver) {
		this.isdeliver = isdeliver;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getCate_id() {
		return cate_id;
	}
	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}
	public String getSqishu() {
		return sqishu;
	}
	public void setSqishu(String sqishu) {
		this.sqishu = sqishu;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getG_user_code() {
		return g_user_code;
	}
	public void setG_user_code(String g_user_code) {
		this.g_user_code = g_user_code;
	}
	public String getJxTime_txt() {
		return jxTime_txt;
	}
	public void setJxTime_txt(String jxTime_txt) {
		this.jxTime_txt = jxTime_txt;
	}
	public String getOdid() {
		return odid;
	}
	public void setOdid(String odid) {
		this.odid = odid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTrue_name() {
		return true_name;
	}
	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getCompany_con() {
		return company_con;
	}
	public void setCompany_con(String company_con) {
		this.company_con = company_con;
	}
	public String getIsthree() {
		return isthree;
	}
	public void setIsthree(String isthree) {
		this.isthree = isthree;
	}
	public String getOrder_text() {
		return order_text;
	}
	public void setOrder_text(String order_text) {
		this.order_text = order_text;
	}
	public String getIsfuka() {
		return isfuka;
	}
	public void setIsfuka(String isfuka) {
		this.isfuka = isfuka;
	}
	public String getGonumber() {
		return gonumber;
	}
	public void setGonumber(String gonumber) {
		this.gonumber = gonumber;
	}
	public String getStatus_val() {
		return status_val;
	}
	public void setStatus_val(String status_val) {
		this.status_val = status_val;
	}
	public String getWinlevel() {
		return winlevel;
	}
	public void setWinlevel(String winlevel) {
		this.winlevel = winlevel;
	}
	public String getWincode() {
		return wincode;
	}
	public void setWincode(String wincode) {
		this.wincode = wincode;
	}
	/**
	 * receive_text is the last field and the last constructor argument; a field added after it
	 * must also be appended to the constructor and to toString to keep the shared order.
	 */
	public String getReceive_text() {
		return receive_text;
	}
	public void setReceive_text(String receive_text) {
		this.receive_text = receive_text;
	}
	/**
	 * Builds the text by concatenation, so a null field prints as null instead of raising an
	 * exception. Every field is included, among them true_name and tel, so this output carries
	 * whatever those fields hold.
	 */
	@Override
	public String toString() {
		return "WinRecord [atype=" + atype + ", isreceipt=" + isreceipt
				+ ", total_number=" + total_number + ", isconfirm="
				+ isconfirm + ", isdeliver=" + isdeliver + ", title=" + title
				+ ", gid=" + gid + ", cate_id=" + cate_id + ", sqishu="
				+ sqishu + ", thumb=" + thumb + ", g_user_code=" + g_user_code
				+ ", jxTime_txt=" + jxTime_txt + ", odid=" + odid + ", uid="
				+ uid + ", true_name=" + true_name + ", tel=" + tel
				+ ", company_con=" + company_con + ", isthree=" + isthree
				+ ", order_text=" + order_text + ", isfuka=" + isfuka
				+ ", gonumber=" + gonumber + ", status_val=" + status_val
				+ ", winlevel=" + winlevel + ", wincode=" + wincode
				+ ", receive_text=" + receive_text + "]";
	}

}
