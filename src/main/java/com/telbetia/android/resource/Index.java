package com.telbetia.android.resource;

/**
 * One entry of the "more" function list (MoreActivity).
 */
public class Index {
	private String funcName;

	/** One-line description */
	private String funcContent;

	/** Function code passed on to the opened screen, e.g. "08" */
	private String funcType;

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncContent() {
		return funcContent;
	}

	public void setFuncContent(String funcContent) {
		this.funcContent = funcContent;
	}

	public String getFuncType() {
		return funcType;
	}

	public void setFuncType(String funcType) {
		this.funcType = funcType;
	}
}
