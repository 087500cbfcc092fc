/*
 * Pairs a mob string with an int rsterExpire; the no-arg constructor leaves mob null and
 * rsterExpire 0, so a caller cannot tell an unset expiry from a real zero.
 */
package com.example.fulibuy.model;

public class RegisterInfo {
	private String mob;
	private int rsterExpire;
	
	public RegisterInfo(String mob, int rsterExpire) {
		this.mob = mob;
		this.rsterExpire = rsterExpire;
	}
	
	public String getMob() {
		return mob;
	}
	public void setMob(String mob) {
		this.mob = mob;
	}
	public int getRsterExpire() {
		return rsterExpire;
	}
	public void setRsterExpire(int rsterExpire) {
		this.rsterExpire = rsterExpire;
	}
	@Override
	public String toString() {
		return "RegisterInfo [mob=" + mob + ", rsterExpire=" + rsterExpire
				+ "]";
	}
	
	public RegisterInfo() {
		super();
	}

}
