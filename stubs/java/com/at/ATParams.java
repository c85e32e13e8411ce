package com.at;

/**
 * Stand-in for the analytics library's page and click tags, which can't be had here: it keeps
 * what the app sets and sends nothing.
 */
public class ATParams {

	public enum clicType {
		navigation, action
	}

	private String page;
	private String level2;

	public void setPage(String page) {
		this.page = page;
	}

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public void xt_sendTag() {
	}

	public void xt_click(String level2, String clickName, clicType type) {
	}
}
