/*
 * Sets up process-wide state at app start: it keeps the application context for static lookups and
 * initializes the shared image loader with default settings.
 */
package com.selvaren.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApp extends Application {
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
	}

	public static Context getAppContext() {
		return appContext;
	}
}
