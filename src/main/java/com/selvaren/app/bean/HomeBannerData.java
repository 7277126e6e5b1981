/*
 * Answer for the app banners: the data object's detailDataList array becomes HomeBannerDetailData
 * beans, empty when the array is missing.
 */
package com.selvaren.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class HomeBannerData extends BaseObject {
	private List<HomeBannerDetailData> detailDataList;

	@Override
	protected void parse(JSONObject jsonObj) throws JSONException {
		detailDataList = parseList(jsonObj.optJSONArray("detailDataList"), HomeBannerDetailData.class);
	}

	public List<HomeBannerDetailData> getDetailDataList() {
		return detailDataList;
	}
}
