package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * A money type as the welfare list and the sign list show it: a WelfareMoneyDetail with its task
 * count and category and its daily time window ("HH:mm", empty for none).
 */
public class WelfareDataDetail extends WelfareMoneyDetail {
	/**
	 * Kept as text, the way the server sends it. Parse it before doing any arithmetic.
	 */
	private String taskcount;
	private String taskcategory;
	private String moneytypestarttime;
	private String moneytypeendtime;

	@Override
	protected void parse(JSONObject jsonObj) {
		// The parent reads its fields first. This class only adds the count, category and window.
		super.parse(jsonObj);
		taskcount = jsonObj.optString("taskcount");
		taskcategory = jsonObj.optString("taskcategory");
		// Empty when the key is absent.
		moneytypestarttime = jsonObj.optString("moneytypestarttime");
		moneytypeendtime = jsonObj.optString("moneytypeendtime");
	}

	public String getTaskcount() {
		return taskcount;
	}

	public String getTaskcategory() {
		return taskcategory;
	}

	public String getMoneytypestarttime() {
		return moneytypestarttime;
	}

	public String getMoneytypeendtime() {
		return moneytypeendtime;
	}
}
