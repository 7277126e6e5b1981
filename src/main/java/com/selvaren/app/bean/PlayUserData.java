package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The play-together list; the splash keeps it to tell whether its first user changed.
 */
public class PlayUserData extends BaseObject {
	private List<PlaySingleUserData> list;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		// An empty list, never null, when data has no list array. An empty list has no first user.
		list = parseList(jsonObj.optJSONArray("list"), PlaySingleUserData.class);
	}

	public List<PlaySingleUserData> getList() {
		return list;
	}
}
