/*
 * Bean filled from the data object of the taskDetail answer. parse copies each key into its field
 * with JSONObject's opt methods, so missing text keys become empty strings and missing numbers
 * zero. isdownload is the only field that can be changed after parsing.
 */
package com.selvaren.app.bean;

import org.json.JSONObject;

/**
 * A task in full. tasktype: 0 download, 1 open and use, 2 browse, 3 share, 4 steps on a page.
 * The main, second and third steps each have a tip, money (cents), a time in seconds and a status
 * ("-1" open, "1" under review, "0" claimed, "2" refused). status and myImage belong to the
 * picture that the user submits (0 none or accepted, 1 under review, 2 refused).
 */
public class TaskDetailBean extends BaseObject {
	private String gid;
	private String icon;
	private String title;
	private String note;
	private String tips;
	private String priceTip;
	private String btnTip;
	private String maintitle;
	/**
	 * Step statuses are strings, so compare with "0".equals(...) rather than ==; an absent key
	 * gives "", which matches none of the listed codes.
	 */
	private String mainstatus;
	/**
	 * Seconds, like submills and thirdmills; 0 when the key is missing.
	 */
	private int mainmills;
	/**
	 * price is text while submoney and thirdmoney are ints in cents, so the main step's amount is
	 * not read as a number here.
	 */
	private String price;
	private String subtips;
	private int submoney;
	private String substatus;
	private int submills;
	private String thirdtips;
	private int thirdmoney;
	private String thirdstatus;
	private int thirdmills;
	private String fileurl;
	private String pkgname;
	/**
	 * Changed through setIsdownload; 0 when the key is missing.
	 */
	private int isdownload;
	private int tasktype;
	private String image;
	private String myImage;
	/**
	 * An int code, unlike the string step statuses; a missing key reads as 0.
	 */
	private int status;

	@Override
	protected void parse(JSONObject jsonObj) {
		// gid stays a string, the form in which taskDetail and the submit calls send it to the
		// server.
		gid = jsonObj.optString("gid");
		icon = jsonObj.optString("icon");
		title = jsonObj.optString("title");
		note = jsonObj.optString("note");
		tips = jsonObj.optString("tips");
		priceTip = jsonObj.optString("priceTip");
		btnTip = jsonObj.optString("btnTip");
		maintitle = jsonObj.optString("maintitle");
		mainstatus = jsonObj.optString("mainstatus");
		mainmills = jsonObj.optInt("mainmills");
		price = jsonObj.optString("price");
		subtips = jsonObj.optString("subtips");
		submoney = jsonObj.optInt("submoney");
		substatus = jsonObj.optString("substatus");
		submills = jsonObj.optInt("submills");
		thirdtips = jsonObj.optString("thirdtips");
		thirdmoney = jsonObj.optInt("thirdmoney");
		thirdstatus = jsonObj.optString("thirdstatus");
		thirdmills = jsonObj.optInt("thirdmills");
		fileurl = jsonObj.optString("fileurl");
		pkgname = jsonObj.optString("pkgname");
		isdownload = jsonObj.optInt("isdownload");
		tasktype = jsonObj.optInt("tasktype");
		image = jsonObj.optString("image");
		myImage = jsonObj.optString("myImage");
		// optInt also converts a numeric string, so "1" in the JSON becomes 1.
		status = jsonObj.optInt("status");
	}

	public String getGid() {
		return gid;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getTips() {
		return tips;
	}

	public String getPriceTip() {
		return priceTip;
	}

	public String getBtnTip() {
		return btnTip;
	}

	public String getMaintitle() {
		return maintitle;
	}

	public String getMainstatus() {
		return mainstatus;
	}

	public int getMainmills() {
		return mainmills;
	}

	public String getPrice() {
		return price;
	}

	public String getSubtips() {
		return subtips;
	}

	public int getSubmoney() {
		return submoney;
	}

	public String getSubstatus() {
		return substatus;
	}

	public int getSubmills() {
		return submills;
	}

	public String getThirdtips() {
		return thirdtips;
	}

	public int getThirdmoney() {
		return thirdmoney;
	}

	public String getThirdstatus() {
		return thirdstatus;
	}

	public int getThirdmills() {
		return thirdmills;
	}

	public String getFileurl() {
		return fileurl;
	}

	public String getPkgname() {
		return pkgname;
	}

	public int getIsdownload() {
		return isdownload;
	}

	public void setIsdownload(int isdownload) {
		this.isdownload = isdownload;
	}

	public int getTasktype() {
		return tasktype;
	}

	public String getImage() {
		return image;
	}

	public String getMyImage() {
		return myImage;
	}

	public int getStatus() {
		return status;
	}
}
