package com.sostation.library.event;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the sostation SDK's channel reporting: its server can't be had here, so each event
 * is logged with its non-null fields.
 */
public class ChannelHelper {

	public static void reportEvent(Context context, String event, String goodName, String arg3,
			String orderId, String price, String arg6) {
		StringBuilder line = new StringBuilder(event);
		String[] names = { "goodName", "arg3", "orderId", "price", "arg6" };
		String[] values = { goodName, arg3, orderId, price, arg6 };
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				line.append(' ').append(names[i]).append('=').append(values[i]);
			}
		}
		Log.i("ChannelHelper", line.toString());
	}
}
