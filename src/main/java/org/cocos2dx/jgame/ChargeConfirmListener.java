/*
 * Confirm handler for the charge dialog. On confirm it calls the activity's reflected static pay
 * method with the charge id, the full charge data and the callback. Any exception, reflection
 * failures included, goes to the callback as a failure with an empty result.
 */
package org.cocos2dx.jgame;

import com.sostation.library.event.ChargeCallback;
import com.sostation.ui.ChargeListener;

import org.json.JSONObject;

class ChargeConfirmListener implements ChargeListener {

	final ChargeDialogShower owner;
	private final String chargeId;
	private final ChargeCallback callback;

	ChargeConfirmListener(ChargeDialogShower owner,
			String chargeId, ChargeCallback callback) {
		this.owner = owner;
		this.chargeId = chargeId;
		this.callback = callback;
	}

	@Override
	public void onConfirm() {
		try {
			owner.activity.mMethodPay.invoke(null, owner.activity,
					chargeId, owner.activity.mChargeData, callback);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResult(false, new JSONObject());
		}
	}

}
