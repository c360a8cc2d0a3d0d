/*
 * Cocos2d-x host activity that connects native game code to a payment SDK, analytics and simple
 * UI. On create it sends device and app details to native code as an "onCreate" message.
 * callbackInit must run before chargePay: it loads the charge configuration and resolves, by
 * reflection, the pay and init methods of the chosen SDK class. Requests to pay, tip or wait post
 * small Runnables to the main thread, and payment results return through ChargeResultCallback and
 * reportCharge as a "chargeCallback" message. mChargeData, mMethodPay and mProgressDialog are
 * shared with those helper classes.
 */
package org.cocos2dx.jgame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.sostation.library.event.ChannelHelper;
import com.sostation.library.event.ChargeCallback;
import com.sostation.library.util.DeviceInfo;
import com.sostation.library.util.LaunchPrefs;
import com.sostation.ui.ChargeDialog;
import com.sostation.ui.TipDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameActivity extends Cocos2dxActivity {

	private static final String TAG = "GameActivity";

	static {
		// Loads the native game library when the class is initialised, so jniCheckAPP and the
		// engine's native code exist before onCreate runs.
		System.loadLibrary("game");
	}

	/**
	 * Classpath resource that loadChannelID reads for the channel id.
	 */
	private static final String CHANNEL_FILE = "mmiap.xml";

	/**
	 * The whole parsed chargeData object from callbackInit. Each key is a charge type holding a
	 * className and a chargeInfo map from charge id to goodName and price. The object is passed
	 * whole to the SDK's init and pay.
	 */
	JSONObject mChargeData = null;
	/** 计费类名称 */
	private String mChargeClassName = null;
	/** 计费函数 */
	Method mMethodPay = null;
	/** 计费初始化函数 */
	private Method mMethodInit = null;
	/**
	 * Shared waiting dialog. ShowWaitingRunnable creates it lazily and DismissWaitingRunnable
	 * dismisses it, both from main-thread Runnables.
	 */
	ProgressDialog mProgressDialog = null;

	/** 当前计费类型 */
	private String mChargeType = null;

	/**
	 * @return 返回版本名称
	 */
	private static String getAppVersionName(Context context) {
		// Stays empty if the package lookup fails or the version name is null or empty.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Reads a string from the application's manifest meta-data. Returns null for null arguments,
	 * missing meta-data, a missing key or an unknown package.
	 */
	private static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if ((context == null) || (metaKey == null)) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	/**
	 * 从计费SDK的jar包中解析出相应的计费类，反射出类中的方法
	 */
	private void getMethodFromCharge() {
		// Both methods are later invoked with a null receiver, so they must be public static. A
		// method that is not found leaves its field null. If the class itself is not found, both
		// fields keep their previous values.
		try {
			// 反射出class
			Class<?> cls = Class.forName(mChargeClassName);
			// 反射出class中的pay函数
			try {
				mMethodPay = cls.getMethod("pay", Context.class, String.class,
						JSONObject.class, ChargeCallback.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				mMethodPay = null;
			}
			// 反射出class中的初始化函数
			try {
				mMethodInit = cls.getMethod("init", Context.class,
						JSONObject.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				mMethodInit = null;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a resource through the activity's class loader and joins its lines with no separator,
	 * since readLine drops line breaks. Returns null if the resource is absent or reading fails.
	 */
	private static String getResFileContent(Context context,
			String fileName) {
		InputStream in = context.getClass().getClassLoader()
				.getResourceAsStream(fileName);
		if (in != null) {
			StringBuilder sBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			try {
				while (reader.ready()) {
					sBuilder.append(reader.readLine());
				}
				reader.close();
				return sBuilder.toString();
			} catch (IOException e) {

			}
		}

		return null;
	}

	private native int jniCheckAPP(Context context);

	/**
	 * Pull-parses the channel file and returns the text of the channel element; if there are
	 * several, the last one wins. Returns null when the file is absent, has no channel element, or
	 * fails to parse.
	 */
	private static String loadChannelID(Context context) {
		String fileContent = getResFileContent(context, CHANNEL_FILE);
		if (fileContent != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = factory.newPullParser();
				byte[] data = fileContent.getBytes();
				xmlPullParser.setInput(new ByteArrayInputStream(data), "utf-8");
				int eventType = xmlPullParser.getEventType();
				String channelID = null;
				// 一直循环，直到文档结束
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tagName = xmlPullParser.getName();
						if ("channel".equals(tagName)) {
							channelID = xmlPullParser.nextText();
						}
						break;

					default:
						break;
					}
					eventType = xmlPullParser.next();
				}
				return channelID;
			} catch (XmlPullParserException e) {

			} catch (IOException e) {

			}
		}
		return null;
	}

	/**
	 * Sends native code a "chargeCallback" message. For example, reportCharge(false, "timeout")
	 * sends {"result":"0","msg":"timeout"}.
	 */
	final void reportCharge(boolean result, String msg) {
		JSONObject callbackMsg = new JSONObject();
		try {
			callbackMsg.put("result", result ? "1" : "0");
			callbackMsg.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("chargeCallback", callbackMsg);
	}

	private void showChargeDialog(Context context, int price, String goodname) {
		ChargeDialog.setChargeListener(new ChargeDialogListener(this));
		Intent intent = new Intent(context, ChargeDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("price", price);
			bundle.putString("goodname", goodname);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens TipDialog in a new task with a fixed update prompt and the download URL.
	 * ShowUpdateRunnable calls it on the main thread.
	 */
	final void showUpdateDialog(String url) {
		Log.i(TAG, "showUpdateDialog " + url);
		Intent intent = new Intent(GameActivity.this, TipDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Bundle bundle = new Bundle();
			bundle.putString("tiptext", "游戏版本已更新，安装新版本获得更好游戏体验！");
			bundle.putString("openurl", url);
			bundle.putInt("type", 3);
			bundle.putInt("intent", 2);
			intent.putExtras(bundle);
			GameActivity.this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires chargeData (a JSON string), chargeType and update. A missing one throws
	 * JSONException, which is logged and leaves mChargeData and mChargeType unchanged. An empty
	 * chargeType selects the PAY_SDK meta-data default.
	 */
	public void callbackInit(JSONObject parameters) {
		try {
			Log.i(TAG, "callbackInit");
			String defaultChargeType = getMetaValue(this, "PAY_SDK");
			String chargeDataJson = parameters.getString("chargeData").trim();
			String useType = parameters.getString("chargeType").trim();
			if ("".equals(useType)) {
				useType = defaultChargeType;
			}
			String updateUrl = parameters.getString("update");
			mChargeData = new JSONObject(chargeDataJson);
			JSONObject chargeTypeObj = null;
			// fall back to the default charge type when the requested one has no init method
			while (true) {
				// The loop makes at most two passes. For example, if the requested type "a" has a
				// class without init and the default "b" has one, it resolves a's methods, then
				// b's, invokes b's init and ends with type "b". A type absent from chargeData
				// throws and aborts before mChargeType is set.
				chargeTypeObj = mChargeData.getJSONObject(useType);
				mChargeClassName = chargeTypeObj.getString("className");
				getMethodFromCharge();
				// Errors thrown by init are only logged; the type still counts as chosen.
				if (null != mMethodInit) {
					try {
						mMethodInit.invoke(null, GameActivity.this, mChargeData);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					break;
				}
				// If the default type also lacks init, the loop still ends and charging uses that
				// type without init.
				if (defaultChargeType.equals(useType)) {
					break;
				}
				useType = defaultChargeType;
			}
			// Set only after the loop, so chargePay ignores requests until a configuration
			// completes.
			mChargeType = useType;
			Log.i(TAG, "callbackInit " + useType);
			// True only for a non-empty URL, since the empty string ends only with the empty
			// string.
			if (!"".endsWith(updateUrl)) {
				Handler handler = new Handler(getMainLooper());
				handler.post(new ShowUpdateRunnable(this, updateUrl));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "price" parameter is a charge id looked up in the current type's chargeInfo. If charging
	 * is unconfigured, pay was not found, the id is unknown or "dialog" is not a number, nothing
	 * is posted and no callback fires.
	 */
	public void chargePay(JSONObject parameters) {
		if (mChargeType == null) {
			return;
		}
		try {
			String chargeId = parameters.getString("price");
			String needDialog = parameters.getString("dialog");
			if (mMethodPay != null) {
				ChargeCallback callback = new ChargeResultCallback(this);
				JSONObject chargeData = mChargeData.getJSONObject(mChargeType);
				JSONObject priceObj = chargeData.getJSONObject("chargeInfo");
				chargeData = priceObj.getJSONObject(chargeId);
				String goodName = chargeData.getString("goodName");
				String chargePrice = chargeData.getString("price");
				Log.i(TAG, "chargePay " + needDialog);
				Handler handler = new Handler(getMainLooper());
				// For example, {"price":"3","dialog":"1"} shows chargeInfo["3"]'s goodName and
				// price and pays id "3" on confirm. Any other number pays directly through
				// PayInvoker.
				if (Integer.parseInt(needDialog) == 1) {
					handler.post(new ChargeDialogShower(this, chargePrice,
							goodName, chargeId, callback));
				} else {
					handler.post(new PayInvoker(this, chargeId, callback));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jniCheckAPP(this);
		// Registered as the NDK message receiver before the "onCreate" message below is sent.
		AndroidNDKHelper.SetNDKReciever(this);
		UmengUpdateAgent.update(getApplicationContext());
		// The flag is cleared before reporting, so the "new" event is sent only on the first
		// launch.
		if (LaunchPrefs.isFirstLaunch(this)) {
			LaunchPrefs.setFirstLaunch(this, false);
			ChannelHelper.reportEvent(this, "new", null, null, null, null, null);
		}
		JSONObject parameters = new JSONObject();
		try {
			// DeviceInfo must be initialised before getInstance supplies the IMEI and IMSI.
			DeviceInfo.init(this);
			String channel = getMetaValue(this, "UMENG_CHANNEL");
			String channelId = loadChannelID(this);
			parameters.put("imei", DeviceInfo.getInstance().getImei());
			parameters.put("imsi", DeviceInfo.getInstance().getImsi());
			parameters.put("package", getPackageName());
			// JSONObject.put with a null value removes the key, so "channel" is omitted when the
			// meta-data is missing.
			parameters.put("channel", channel);
			if (channelId != null) {
				parameters.put("mmchannel", channelId);
			}
			parameters.put("appver", getAppVersionName(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sent even if building the parameters failed part way, carrying whatever was added before
		// the error.
		AndroidNDKHelper.SendMessageWithParameters("onCreate", parameters);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB565 framebuffer with a 16-bit depth and 8-bit stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {

		MobclickAgent.onResume(this);

		super.onResume();
	}

	/**
	 * A missing "tip" is logged and nothing is shown; otherwise the toast is posted to the main
	 * thread.
	 */
	public void showTip(JSONObject parameters) {
		try {
			String tip = parameters.getString("tip");
			Handler handler = new Handler(getMainLooper());
			handler.post(new ShowToastRunnable(this, tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showWaiting(JSONObject parameters) {
		String message = null;
		try {
			message = parameters.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing or empty msg falls back to a fixed default text.
		if (message == null || "".equals(message)) {
			message = "请稍候...";
		}
		Handler handler = new Handler(getMainLooper());
		handler.post(new ShowWaitingRunnable(this, message));
	}

	/**
	 * Ignores its parameters. The dismissal goes through the same main-looper queue as
	 * showWaiting, so it runs after any show posted earlier.
	 */
	public void stopWaiting(JSONObject parameters) {
		Handler handler = new Handler(getMainLooper());
		handler.post(new DismissWaitingRunnable(this));
	}
}
