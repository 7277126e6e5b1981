/*
 * Bean filled from the data object of the welfareAlbum and welfareMoneyDetail answers. parse reads
 * the nested task list through parseList and every other key directly; absent string keys become
 * empty strings and absent numeric keys zero.
 */
package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * A money type in full: a task album with its tasks, or a daily red envelope with its time window
 * ("HH:mm"), done flag, bound task and the server's time (timestamp, in seconds).
 */
public class TaskAlbumData extends BaseObject {
	/**
	 * Never null after parse: an absent taskDetailList array yields an empty list.
	 */
	private LinkedList<TaskListItem> taskDetailList;
	private String moneytypeid;
	private String moneytypename;
	private String moneytypedes;
	private String moneytypeiconurl;
	private String moneytypecategory;
	/**
	 * Kept as the raw "HH:mm" text; nothing here parses it.
	 */
	private String moneytypestarttime;
	private String moneytypeendtime;
	private String moneytypetaskid;
	/**
	 * Reads 0 both when the key is missing and when the server sends 0, so the two cases cannot be
	 * told apart.
	 */
	private int moneytypedone;
	private int moneytypedaycount;
	private int moneytypedaylimit;
	/**
	 * Utils.timestampToStr multiplies this by 1000 before formatting, so 60 becomes a Date 60000
	 * ms after the epoch.
	 */
	private long timestamp;
	private String inviteShareText;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		taskDetailList = parseList(jsonObj.optJSONArray("taskDetailList"), TaskListItem.class);
		moneytypeid = jsonObj.optString("moneytypeid");
		moneytypename = jsonObj.optString("moneytypename");
		moneytypedes = jsonObj.optString("moneytypedes");
		moneytypeiconurl = jsonObj.optString("moneytypeiconurl");
		moneytypecategory = jsonObj.optString("moneytypecategory");
		moneytypestarttime = jsonObj.optString("moneytypestarttime");
		moneytypeendtime = jsonObj.optString("moneytypeendtime");
		moneytypetaskid = jsonObj.optString("moneytypetaskid");
		moneytypedone = jsonObj.optInt("moneytypedone");
		moneytypedaycount = jsonObj.optInt("moneytypedaycount");
		moneytypedaylimit = jsonObj.optInt("moneytypedaylimit");
		// optLong, so a value beyond the int range still reads whole.
		timestamp = jsonObj.optLong("timestamp");
		inviteShareText = jsonObj.optString("inviteShareText");
	}

	public LinkedList<TaskListItem> getTaskDetailList() {
		return taskDetailList;
	}

	public String getMoneytypeid() {
		return moneytypeid;
	}

	public String getMoneytypename() {
		return moneytypename;
	}

	public String getMoneytypedes() {
		return moneytypedes;
	}

	public String getMoneytypeiconurl() {
		return moneytypeiconurl;
	}

	public String getMoneytypecategory() {
		return moneytypecategory;
	}

	public String getMoneytypestarttime() {
		return moneytypestarttime;
	}

	public String getMoneytypeendtime() {
		return moneytypeendtime;
	}

	public String getMoneytypetaskid() {
		return moneytypetaskid;
	}

	public int getMoneytypedone() {
		return moneytypedone;
	}

	public int getMoneytypedaycount() {
		return moneytypedaycount;
	}

	public int getMoneytypedaylimit() {
		return moneytypedaylimit;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getInviteShareText() {
		return inviteShareText;
	}
}
