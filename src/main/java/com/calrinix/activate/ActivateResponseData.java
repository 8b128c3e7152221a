package com.calrinix.activate;

/**
 * 激活接口返回的数据：data、msg、status、status_code
 */
public class ActivateResponseData {
	private String data;
	private String msg;
	private String status;
	private String status_code;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}
}
