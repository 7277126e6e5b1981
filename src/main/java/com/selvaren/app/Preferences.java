/*
 * Singleton over the private "user" shared-preferences file: each call fetches the file through
 * the application context and reads or commits one key, so BaseApp.onCreate must have run first.
 */
package com.selvaren.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings. The sign-in and setup screens (outside this code) leave userId, userFlush,
 * userEvent, userTag, userQQ and userWx here.
 */
public class Preferences {
	private static final Preferences INSTANCE = new Preferences();

	public static Preferences getInstance() {
		return INSTANCE;
	}

	/**
	 * Looked up on every call rather than cached.
	 */
	private SharedPreferences sp() {
		return BaseApp.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public void setFoundRedPoint(boolean foundRedPoint) {
		// commit writes synchronously on the calling thread.
		sp().edit().putBoolean("foundRedPoint", foundRedPoint).commit();
	}

	public void setDeviceString(String deviceString) {
		sp().edit().putString("deviceString", deviceString).commit();
	}

	public void setLocation(String location) {
		sp().edit().putString("location", location).commit();
	}

	public String getUserQQ() {
		return sp().getString("userQQ", "");
	}

	public String getUserWx() {
		return sp().getString("userWx", "");
	}

	/**
	 * Signed in means a non-empty userId; with nothing stored, the default "" makes this false.
	 */
	public boolean isLogin() {
		return !getUserId().isEmpty();
	}

	public boolean getUserFlush() {
		return sp().getBoolean("userFlush", false);
	}

	public String getUserEvent() {
		return sp().getString("userEvent", "");
	}

	public String getUserTag() {
		return sp().getString("userTag", "");
	}

	public String getUserId() {
		return sp().getString("userId", "");
	}
}
