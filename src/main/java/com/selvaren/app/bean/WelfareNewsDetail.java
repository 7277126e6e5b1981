/*
 * One news line from the newsDetails array; only its content text is read, empty when missing.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

public class WelfareNewsDetail extends BaseObject {
	private String content;

	@Override
	protected void parse(JSONObject jsonObj) {
		content = jsonObj.optString("content");
	}

	public String getContent() {
		return content;
	}
}
