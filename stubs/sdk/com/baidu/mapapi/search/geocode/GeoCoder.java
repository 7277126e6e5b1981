// Stand-in for the Baidu search SDK's geocoder: answers with the address that a run or test sets (see setAddress); no real lookup.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private static String address;
	private static String province;
	private static String city;
	private static String district;

	/** Sets the address that every reverse geocode answers with. */
	public static void setAddress(String address, String province, String city, String district) {
		GeoCoder.address = address;
		GeoCoder.province = province;
		GeoCoder.city = city;
		GeoCoder.district = district;
	}

	/** Clears the address: reverse geocodes then answer RESULT_NOT_FOUND. */
	public static void clearAddress() {
		address = null;
		province = null;
		city = null;
		district = null;
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (address != null) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.address = address;
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.province = province;
			result.addressDetail.city = city;
			result.addressDetail.district = district;
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
