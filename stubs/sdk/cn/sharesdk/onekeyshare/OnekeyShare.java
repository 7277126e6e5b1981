// Stand-in for the ShareSDK one-key share dialog: show reports a completed share to the callback; no UI, nothing is shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (callback != null) {
			callback.onComplete(new Platform(), 9, new HashMap<String, Object>());
		}
	}
}
