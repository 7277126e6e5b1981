/*
 * Answer for welfareSign; its dataDetails array becomes WelfareDataDetail beans, the same type the
 * welfare list uses, and is empty when absent.
 */
package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The daily red envelopes that can be signed for.
 */
public class WelfareSign extends BaseObject {
	private LinkedList<WelfareDataDetail> dataDetails;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		dataDetails = parseList(jsonObj.optJSONArray("dataDetails"), WelfareDataDetail.class);
	}

	public LinkedList<WelfareDataDetail> getDataDetails() {
		return dataDetails;
	}
}
