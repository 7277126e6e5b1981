package com.selvaren.app.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A server answer: the error number, its message and, when the answer has one, the data object
 * that each bean reads in parse. A plain answer without data is a BaseObject itself.
 */
public class BaseObject implements Serializable {
	/**
	 * Public because HttpRequest.deliver reads it to choose between onSuccess and onError.
	 */
	public int errno;
	private String errmsg;

	public String getErrorMsg() {
		return errmsg;
	}

	public int getErrorCode() {
		return errno;
	}

	public void setErrorMsg(String errmsg) {
		this.errmsg = errmsg;
	}

	/**
	 * Reads the envelope {"errno": n, "errmsg": "...", "data": {...}}.
	 */
	public void parseResult(JSONObject json) throws JSONException {
		// getInt throws when errno is missing or not a number, which fails the whole answer.
		// errmsg and data may be absent.
		errno = json.getInt("errno");
		errmsg = json.optString("errmsg");
		JSONObject data = json.optJSONObject("data");
		// Without data, parse is skipped and every bean field keeps its default, so lists stay
		// null.
		if (data != null) {
			parse(data);
		}
	}

	/**
	 * Does nothing here, so a plain answer keeps only errno and errmsg.
	 */
	protected void parse(JSONObject jsonObj) throws JSONException {
	}

	/**
	 * Parses each object of array as a new item of type cls. A missing array gives an empty list.
	 */
	protected static <T extends BaseObject> LinkedList<T> parseList(JSONArray array, Class<T> cls)
			throws JSONException {
		LinkedList<T> list = new LinkedList<T>();
		// getJSONObject throws if an element is not an object, and that aborts the whole list.
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				// Needs a public no-argument constructor. Without one the error is rethrown
				// unchecked.
				T item = cls.newInstance();
				item.parse(array.getJSONObject(i));
				list.add(item);
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return list;
	}
}
