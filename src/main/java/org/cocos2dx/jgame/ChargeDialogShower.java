/*
 * Runs on the main thread to open the charge confirmation dialog for one purchase. It first
 * registers a ChargeConfirmListener holding the charge id and callback, so that confirming
 * triggers the payment. It then starts the dialog activity with the price and item name.
 */
package org.cocos2dx.jgame;

import android.content.Intent;
import android.os.Bundle;

import com.sostation.library.event.ChargeCallback;
import com.sostation.ui.ChargeDialog;

class ChargeDialogShower implements Runnable {

	final GameActivity activity;
	private final String price;
	private final String goodName;
	private final String chargeId;
	private final ChargeCallback callback;

	ChargeDialogShower(GameActivity activity, String price, String goodName,
			String chargeId, ChargeCallback callback) {
		this.activity = activity;
		this.price = price;
		this.goodName = goodName;
		this.chargeId = chargeId;
		this.callback = callback;
	}

	@Override
	public void run() {
		ChargeDialog.setChargeListener(new ChargeConfirmListener(this, chargeId, callback));
		Intent intent = new Intent(activity, ChargeDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Bundle bundle = new Bundle();
			// The price must be a decimal integer string. Otherwise parsing throws, the dialog is
			// not started and the callback is never called.
			bundle.putInt("price", Integer.parseInt(price));
			bundle.putString("goodname", goodName);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
