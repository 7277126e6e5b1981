/*
 * Bean for the welfareMoney answer's three amounts.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * The user's money figures, in yuan.
 */
public class WelfareMoney extends BaseObject {
	private float totalmoney;
	private float realmoney;
	private float verifyingmoney;

	@Override
	protected void parse(JSONObject jsonObj) {
		// optDouble with a 0 fallback, narrowed to float; a missing or non-numeric value reads 0,
		// and float keeps about seven significant digits, so large amounts can lose their last
		// cents.
		totalmoney = (float) jsonObj.optDouble("totalmoney", 0);
		realmoney = (float) jsonObj.optDouble("realmoney", 0);
		verifyingmoney = (float) jsonObj.optDouble("verifyingmoney", 0);
	}

	public float getTotalmoney() {
		return totalmoney;
	}

	public float getRealmoney() {
		return realmoney;
	}

	public float getVerifyingmoney() {
		return verifyingmoney;
	}
}
