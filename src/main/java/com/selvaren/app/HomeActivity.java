/*
 * Hosts the home content area and fills it with a fragment chosen by class name; the live instance
 * and its handler are reachable statically.
 */
package com.selvaren.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The home screen: shows the welfare page, or the fragment that a banner asks for.
 */
public class HomeActivity extends SherlockFragmentActivity {
	private static HomeActivity homeActivity;
	private Handler homeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		homeActivity = this;
		setContentView(R.layout.activity_home);
		// After a restore the fragment manager brings back the shown fragment, so only a fresh
		// start adds the default one.
		if (savedInstanceState == null) {
			targetFragment("WelfareFragment");
		}
	}

	public static HomeActivity getHomeActivity() {
		return homeActivity;
	}

	public Handler getHomeHandler() {
		return homeHandler;
	}

	/**
	 * Shows the fragment class name of this package.
	 */
	public void targetFragment(String name) {
		try {
			// name must be a Fragment subclass in the app's package with a public no-argument
			// constructor; any failure is only logged and the current content stays.
			Fragment fragment = (Fragment) Class.forName(getPackageName() + "." + name).newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		homeHandler.removeCallbacksAndMessages(null);
		// Clears the static reference only if it still points here, so a newer instance keeps its
		// entry.
		if (homeActivity == this) {
			homeActivity = null;
		}
		super.onDestroy();
	}
}
