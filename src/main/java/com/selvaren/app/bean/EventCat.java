/*
 * Bean for one element of a doings array (see EventCatStatus), holding its cid, cName and cPic
 * values from the server's JSON.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * One event category, kept in the gamecat table.
 */
public class EventCat extends BaseObject {
	private int cid;
	private String cName;
	private String cPic;

	@Override
	protected void parse(JSONObject jsonObj) {
		// Missing keys leave cid at 0 and the strings empty rather than null.
		cid = jsonObj.optInt("cid");
		cName = jsonObj.optString("cName");
		cPic = jsonObj.optString("cPic");
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getcPic() {
		return cPic;
	}

	public void setcPic(String cPic) {
		this.cPic = cPic;
	}

	@Override
	public String toString() {
		return "EventCat{cid=" + cid + ", cName='" + cName + "', cPic='" + cPic + "'}";
	}
}
