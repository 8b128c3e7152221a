/*
 * Base adapter whose body is empty, so subclasses supply only the URL.
 */
package com.calrinix.activate;

public abstract class ActivateDataSimpleAdapter implements ActivateDataAdapter {
	/**
	 *  序列化参数列表
	 * */
	public String generatePostData() {
		return "";
	}
}
