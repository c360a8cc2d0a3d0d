/*
 * Main-thread task that opens the update prompt for one URL through GameActivity.showUpdateDialog.
 */
package org.cocos2dx.jgame;

class ShowUpdateRunnable implements Runnable {

	final GameActivity activity;
	private final String url;

	ShowUpdateRunnable(GameActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		activity.showUpdateDialog(url);
	}
}
