package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * The user's account figures; the screens read the invite code from it.
 */
public class Integral extends BaseObject {
	private String invite;

	@Override
	protected void parse(JSONObject jsonObj) {
		// Empty when the answer has no invite.
		invite = jsonObj.optString("invite");
	}

	public String getInvite() {
		return invite;
	}
}
