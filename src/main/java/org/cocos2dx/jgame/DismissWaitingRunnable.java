/*
 * Main-thread task that dismisses the activity's shared waiting dialog when it exists and is
 * showing, and otherwise does nothing.
 */
package org.cocos2dx.jgame;

class DismissWaitingRunnable implements Runnable {

	final GameActivity activity;

	DismissWaitingRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (null != activity.mProgressDialog && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
		}
	}

}
