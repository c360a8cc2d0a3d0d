package com.paysdk;

import android.content.Context;
import android.util.Log;

import com.sostation.library.event.ChargeCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a pay SDK's billing service, named by className in the charge data: no payment
 * can be made here, so pay answers unpaid unless a test's own call sets it paid.
 */
public class BillingStandIn {

	private static final String TAG = "BillingStandIn";

	private static boolean paid = false;

	/** Called by tests only. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void init(Context context, JSONObject chargeData) {
		Log.i(TAG, "init");
	}

	/** Answers with the price and goodName of chargeId in this class's own chargeData entry. */
	public static void pay(Context context, String chargeId, JSONObject chargeData,
			ChargeCallback callback) {
		JSONObject result = new JSONObject();
		try {
			Iterator<String> types = chargeData.keys();
			while (types.hasNext()) {
				JSONObject entry = chargeData.getJSONObject(types.next());
				if (BillingStandIn.class.getName().equals(entry.optString("className"))) {
					JSONObject good = entry.getJSONObject("chargeInfo").getJSONObject(chargeId);
					result.put("price", good.getString("price"));
					result.put("goodName", good.getString("goodName"));
				}
			}
			result.put("orderID", Long.toString(System.currentTimeMillis()));
			result.put("msg", paid ? "支付成功" : "未支付：此处无计费服务");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onResult(paid, result);
	}
}
