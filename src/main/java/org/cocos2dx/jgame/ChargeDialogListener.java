/*
 * Charge dialog listener whose confirm callback does nothing, so confirming starts no payment.
 */
package org.cocos2dx.jgame;

import com.sostation.ui.ChargeListener;

class ChargeDialogListener implements ChargeListener {

	final GameActivity activity;

	ChargeDialogListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {}

}
