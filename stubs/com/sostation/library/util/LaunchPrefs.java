package com.sostation.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the sostation SDK's launch flag: a boolean in SharedPreferences, true until set.
 */
public class LaunchPrefs {

	private static final String KEY = "first_launch";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
	}

	public static boolean isFirstLaunch(Context context) {
		return prefs(context).getBoolean(KEY, true);
	}

	public static void setFirstLaunch(Context context, boolean firstLaunch) {
		prefs(context).edit().putBoolean(KEY, firstLaunch).apply();
	}
}
