package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The welfare page's list of money types, with the tip above it.
 */
public class WelfareData extends BaseObject {
	private String tip;
	private LinkedList<WelfareDataDetail> dataDetails;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		tip = jsonObj.optString("tip");
		// The same WelfareDataDetail rows that WelfareSign parses. Empty, never null, when the
		// array is absent.
		dataDetails = parseList(jsonObj.optJSONArray("dataDetails"), WelfareDataDetail.class);
	}

	public String getTip() {
		return tip;
	}

	public LinkedList<WelfareDataDetail> getDataDetails() {
		return dataDetails;
	}
}
