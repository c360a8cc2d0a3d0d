/*
 * Main-thread task that shows one text as a short toast in the game activity's context.
 */
package org.cocos2dx.jgame;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {

	final GameActivity activity;
	private final String text;

	ShowToastRunnable(GameActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

}
