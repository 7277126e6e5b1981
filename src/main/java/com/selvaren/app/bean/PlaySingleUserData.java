/*
 * One entry of the play-together list, holding only its userId string, empty when missing.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

public class PlaySingleUserData extends BaseObject {
	private String userId;

	@Override
	protected void parse(JSONObject jsonObj) {
		userId = jsonObj.optString("userId");
	}

	public String getUserId() {
		return userId;
	}
}
