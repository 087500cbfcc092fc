/*
 * Checks input formats, rejecting null before any pattern is matched.
 */
package com.example.fulibuy.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegularExpression {

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		// The second digit must be 3 to 9: "13812345678" passes and "12812345678" fails.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
