/*
 * Bean for one element of a doings array (see ActionTypeStatus), holding its aid, aName and aPic
 * values from the server's JSON.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * One action type, kept in the actiontype table.
 */
public class ActionType extends BaseObject {
	private int aid;
	private String aName;
	private String aPic;

	@Override
	protected void parse(JSONObject jsonObj) {
		// Missing keys leave aid at 0 and the strings empty rather than null.
		aid = jsonObj.optInt("aid");
		aName = jsonObj.optString("aName");
		aPic = jsonObj.optString("aPic");
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getaName() {
		return aName;
	}

	public void setaName(String aName) {
		this.aName = aName;
	}

	public String getaPic() {
		return aPic;
	}

	public void setaPic(String aPic) {
		this.aPic = aPic;
	}

	@Override
	public String toString() {
		return "ActionType{aid=" + aid + ", aName='" + aName + "', aPic='" + aPic + "'}";
	}
}
