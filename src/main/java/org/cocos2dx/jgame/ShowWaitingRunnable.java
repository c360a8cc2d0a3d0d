/*
 * Shows the shared waiting dialog with the given message on the main thread. The dialog is created
 * once as an indeterminate ProgressDialog and reused afterwards.
 */
package org.cocos2dx.jgame;

import android.app.ProgressDialog;

class ShowWaitingRunnable implements Runnable {

	final GameActivity activity;
	private final String message;

	ShowWaitingRunnable(GameActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		if (null == activity.mProgressDialog) {
			activity.mProgressDialog = new ProgressDialog(activity);
			activity.mProgressDialog.setIndeterminate(true);
		}
		// Set on every show, so each call shows its own text.
		activity.mProgressDialog.setMessage(message);
		// Skipped when already visible, so repeated calls only update the text.
		if (!activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.show();
		}
	}

}
