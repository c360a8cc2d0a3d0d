package org.cocos2dx.jgame;

import com.sostation.library.event.ChargeCallback;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * Calls the reflected static pay method directly, without a confirmation dialog.
 */
class PayInvoker implements Runnable {

	final GameActivity activity;
	private final String chargeId;
	private final ChargeCallback callback;

	PayInvoker(GameActivity activity, String chargeId,
			ChargeCallback callback) {
		this.activity = activity;
		this.chargeId = chargeId;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// Any exception thrown by the SDK arrives wrapped in InvocationTargetException and is
			// reported to native code as a failed charge.
			activity.mMethodPay.invoke(null, activity,
					chargeId, activity.mChargeData, callback);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			callback.onResult(false, new JSONObject());
		}
	}

}
