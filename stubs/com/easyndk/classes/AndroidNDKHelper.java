package com.easyndk.classes;

import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Replacement for EasyNDK's bridge between the native game and Java. Messages to native are
 * logged, one line each, since the native game here is a stand-in; native calls in through
 * {@link #CallReceiver(String, JSONObject)}.
 */
public class AndroidNDKHelper {

	private static final String TAG = "AndroidNDKHelper";

	private static Object receiver = null;

	/** Keeps the object whose public methods native calls by name. */
	public static void SetNDKReciever(Object reciever) {
		receiver = reciever;
	}

	/** Hands a message to native. */
	public static void SendMessageWithParameters(String methodName, JSONObject parameters) {
		Log.i(TAG, methodName + " " + parameters);
	}

	/** The call-in path of native: invokes the receiver's public method of that name. */
	public static void CallReceiver(String methodName, JSONObject parameters) throws Exception {
		Method method = receiver.getClass().getMethod(methodName, JSONObject.class);
		method.invoke(receiver, parameters);
	}
}
