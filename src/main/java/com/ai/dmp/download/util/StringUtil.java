package com.ai.dmp.download.util;

public class StringUtil {

	/**
	 * 是否为非空的数字串
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
