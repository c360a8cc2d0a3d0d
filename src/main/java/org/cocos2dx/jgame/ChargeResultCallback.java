/*
 * Turns a payment SDK result into a report to native code and a channel event. Missing result
 * fields become empty strings. The outcome is then forwarded through GameActivity.reportCharge and
 * ChannelHelper.reportEvent.
 */
package org.cocos2dx.jgame;

import android.util.Log;

import com.sostation.library.event.ChannelHelper;
import com.sostation.library.event.ChargeCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ChargeResultCallback implements ChargeCallback {

	final GameActivity activity;

	ChargeResultCallback(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success, JSONObject result) {
		String price = null;
		String msg = null;
		String orderId = null;
		String goodName = null;
		// Keys are read in order, and the first missing one skips the rest. For example, the empty
		// result sent after a reflection failure leaves all four fields empty.
		try {
			price = result.getString("price");
			msg = result.getString("msg");
			orderId = result.getString("orderID");
			goodName = result.getString("goodName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (price == null) {
			price = "";
		}
		if (msg == null) {
			msg = "";
		}
		if (orderId == null) {
			orderId = "";
		}
		if (goodName == null) {
			goodName = "";
		}
		if (success) {
			activity.reportCharge(true, "支付成功");
			ChannelHelper.reportEvent(activity, "success", goodName, null, orderId, price, null);
		} else {
			Log.e("GameActivity", msg);
			activity.reportCharge(false, msg);
			ChannelHelper.reportEvent(activity, "failed", goodName, null, orderId, price, null);
		}
	}

}
