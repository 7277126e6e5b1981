/*
 * Bean for one element of a money type's taskDetailList, read by TaskAlbumData and shown by
 * TaskAlbumAdapter.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * One task row of an album; mainstatus "0" means its main step is claimed.
 */
public class TaskListItem extends BaseObject {
	private String gid;
	private String mainstatus;
	private String icon;
	private String title;
	private String totalpricetip;

	@Override
	protected void parse(JSONObject jsonObj) {
		gid = jsonObj.optString("gid");
		// Kept as the raw string; the adapter tests it with "0".equals, so an absent key reads as
		// not claimed.
		mainstatus = jsonObj.optString("mainstatus");
		icon = jsonObj.optString("icon");
		title = jsonObj.optString("title");
		totalpricetip = jsonObj.optString("totalpricetip");
	}

	public String getGid() {
		return gid;
	}

	public String getMainstatus() {
		return mainstatus;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getTotalpricetip() {
		return totalpricetip;
	}
}
