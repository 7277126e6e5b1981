/*
 * Answer for the event-category list; its doings array becomes EventCat beans, or an empty list
 * when absent.
 */
package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class EventCatStatus extends BaseObject {
	private List<EventCat> doings;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		doings = parseList(jsonObj.optJSONArray("doings"), EventCat.class);
	}

	public List<EventCat> getDoings() {
		return doings;
	}
}
