/*
 * Answer for the action-type list: parse turns the data object's doings array into ActionType
 * beans, an empty list when the array is absent.
 */
package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ActionTypeStatus extends BaseObject {
	private List<ActionType> doings;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		doings = parseList(jsonObj.optJSONArray("doings"), ActionType.class);
	}

	public List<ActionType> getDoings() {
		return doings;
	}

	@Override
	public String toString() {
		return "ActionTypeStatus{doings=" + doings + "}";
	}
}
