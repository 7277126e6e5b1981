package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * One banner. category says where it shows (0 home, 2 welfare page, 3 splash ad, 4 web splash);
 * type says what a tap opens, with action naming the target.
 */
public class HomeBannerDetailData extends BaseObject {
	/** action is an activity of this package, "Name?key=value&..." */
	public static final int TYPE_ACTIVITY = 1;
	/** action is a web page's URL */
	public static final int TYPE_WEB = 2;
	/** action is a QQ group key */
	public static final int TYPE_GROUP = 3;

	/**
	 * optString turns a numeric bid into text, so either form from the server works.
	 */
	private String bid;
	private int type;
	private String title;
	private String thumb;
	private int category;
	private String action;

	/**
	 * A missing category reads as 0, which is the home banner. A missing type reads as 0, which
	 * matches no TYPE_ value.
	 */
	@Override
	protected void parse(JSONObject jsonObj) {
		bid = jsonObj.optString("bid");
		type = jsonObj.optInt("type");
		title = jsonObj.optString("title");
		thumb = jsonObj.optString("thumb");
		category = jsonObj.optInt("category");
		action = jsonObj.optString("action");
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
