package com.welvidex.gophar.common;

public class StringUtil {
	/**
	 * A string of only spaces counts as not empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || "".equals(str);
	}
}
