/*
 * Returns "" for the literal "anyType{}", otherwise the input unchanged.
 */
package com.calrinix.utils;

public class StringUtil {

	/**
	 * 删除服务器返回默认的声明
	 */
	public static String deleteString(String str) {
		return str.equals("anyType{}") ? "" : str;
	}
}
