package com.sostation.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Replacement for the sostation SDK's device info: the IMEI and IMSI from TelephonyManager, or
 * null where the phone state can't be read.
 */
public class DeviceInfo {

	private static DeviceInfo instance = null;

	private final TelephonyManager telephony;

	private DeviceInfo(Context context) {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static void init(Context context) {
		instance = new DeviceInfo(context);
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	public String getImei() {
		try {
			return telephony.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getImsi() {
		try {
			return telephony.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
