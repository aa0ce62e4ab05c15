/*
 * Sets up app-wide services once when the process starts. onCreate stores the application context
 * in a static field, then initializes permissions, preferences, analytics and the image loader. It
 * creates the proxy cache server last. Other code reaches the shared context and cache through
 * static members, which are null until onCreate has run.
 */
package com.elremex.ringtone;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatDelegate;

import com.danikula.videocache.HttpProxyCacheServer;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.elremex.ringtone.utils.AnalyticsEvents;
import com.elremex.ringtone.utils.AppPrefs;
import com.elremex.ringtone.utils.RingtoneUtils;
import com.elremex.ringtone.utils.permission.PermissionHelper;

public class RingtoneApp extends Application {
	private static HttpProxyCacheServer proxyCache;
	/**
	 * Null until onCreate assigns it, so static code running before the Application is created
	 * must not rely on it.
	 */
	public static Context appContext;
	static {
		// A static initializer, so vector-from-resources support is switched on when the class
		// loads, before onCreate or any activity runs.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = RingtoneApp.this.getApplicationContext();

		// Load the AsyncTask class on the main thread.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {}

		PermissionHelper.init(this);

		AppPrefs.init(appContext);

        FlurryAgent.Builder config = new FlurryAgent.Builder();
        config.withLogEnabled(true);
        config.withCaptureUncaughtExceptions(true);
        config.withLogLevel(2);
        config.build(this, "YOUR_ANALYTICS_API_KEY");
		AnalyticsEvents.initPreferences();
		// Initialize ImageLoader.
		// Memory heap
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		// Use full-quality bitmaps only when the memory class is above 70 MB.
		boolean isCacheInMemory = memoryClass > 70 && RingtoneUtils.isHoneycombOrLater();
		RingtoneUtils.logMessage("isCacheInMemory " + isCacheInMemory + " memClass " + memoryClass);
		// Default display options for the image loader.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.bitmapConfig(isCacheInMemory ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
								.cacheOnDisk(false)
								.considerExifParams(true).build();
		
		ImageLoaderConfiguration config2 = new ImageLoaderConfiguration.Builder(this)
													.defaultDisplayImageOptions(options)
													.memoryCacheSizePercentage(40).build();
		ImageLoader.getInstance().init(config2);

		// Created last, so getProxyCache returns null until onCreate has reached this point.
		proxyCache = new HttpProxyCacheServer(this);
	}

	/**
	 * Shared by all callers, and null until onCreate has finished creating the server.
	 */
	public static HttpProxyCacheServer getProxyCache() {
		return proxyCache;
	}

}
