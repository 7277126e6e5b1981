package com.selvaren.app;

import android.app.Activity;

/**
 * A screen outside this code, declared so that the screens here can open it. sid is the topic
 * that a banner or the splash ad opens.
 */
public class ShaiShaiTopicActivity extends Activity {
	/**
	 * Static: set it before starting the screen. It keeps its value until overwritten.
	 */
	public static int sid;
}
