package com.sostation.library.event;

import org.json.JSONObject;

/**
 * Replacement for the sostation SDK's payment result callback.
 */
public interface ChargeCallback {

	void onResult(boolean success, JSONObject result);
}
