package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update agent: its update server can't be had here.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update server answers for " + context.getPackageName());
	}
}
