/*
 * A plain holder that RouterService fills from a remote JSON reply: status and errMsg copy the
 * reply's fields, and content keeps the reply's content value as it was parsed.
 */
package com.briravio.mq.model;

/**
 * 服务调用的返回结果：status 为 999 时表示失败，errMsg 为失败信息
 */
public class ResultBody {

	private int status;

	private String errMsg;

	private Object content;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
