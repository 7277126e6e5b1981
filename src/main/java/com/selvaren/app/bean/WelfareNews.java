/*
 * Answer for exchangeRecord: the newsDetails array becomes WelfareNewsDetail beans, an empty list
 * when it is absent.
 */
package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The latest exchange news shown on the welfare page.
 */
public class WelfareNews extends BaseObject {
	private LinkedList<WelfareNewsDetail> newsDetails;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		newsDetails = parseList(jsonObj.optJSONArray("newsDetails"), WelfareNewsDetail.class);
	}

	public LinkedList<WelfareNewsDetail> getNewsDetails() {
		return newsDetails;
	}
}
