package com.sostation.ui;

/**
 * Replacement for the sostation SDK's charge dialog listener.
 */
public interface ChargeListener {

	void onConfirm();
}
