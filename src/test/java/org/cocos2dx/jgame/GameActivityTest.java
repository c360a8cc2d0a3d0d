/*
 * Launches GameActivity under Robolectric before each test and drives it the way the native game
 * would, by calling its methods by name through AndroidNDKHelper.CallReceiver and then draining
 * the main looper. Results are read back from ShadowLog: the stubbed bridge logs each message to
 * native under the AndroidNDKHelper tag, and the channel and billing stubs log under their own
 * tags. Activities the app starts are taken from the application shadow and built by hand, so
 * their texts can be read and their buttons clicked with NativeGameStandIn's helpers.
 * BillingStandIn keeps its paid answer in a static flag, which is reset after each test.
 */
package org.cocos2dx.jgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.easyndk.classes.AndroidNDKHelper;
import com.paysdk.BillingStandIn;
import com.sostation.ui.ChargeDialog;
import com.sostation.ui.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests GameActivity launched by Robolectric and called as the native game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * Only the "standin" entry names BillingStandIn, so BillingStandIn.pay takes the good name and
	 * price of charge id 7 (price 200) from it whichever chargeType was chosen.
	 */
	private static final String CHARGE_DATA = "{\"other\":{\"className\":\"java.lang.String\"},"
			+ "\"standin\":{\"className\":\"com.paysdk.BillingStandIn\","
			+ "\"chargeInfo\":{\"7\":{\"goodName\":\"金币\",\"price\":\"200\"}}}}";

	/**
	 * The bridge stub logs the method name, a space, then the JSON it was given.
	 */
	private static final String UNPAID = "chargeCallback {\"result\":\"0\",\"msg\":\"未支付：此处无计费服务\"}";

	private ActivityController<GameActivity> controller;
	private GameActivity game;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
	}

	@After
	public void unpaid() {
		// The paid flag is static and outlives the test, so it is cleared here for the next one.
		BillingStandIn.setPaid(false);
	}

	/** Calls GameActivity as native does, then runs the main looper. */
	private static void send(String name, String parameters) throws Exception {
		// The receiver is the object last handed to SetNDKReciever, so the newest activity
		// answers.
		AndroidNDKHelper.CallReceiver(name, new JSONObject(parameters));
		// Runs work queued on the main thread so its effects are there before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void init(String chargeType, String update) throws Exception {
		send("callbackInit", new JSONObject().put("chargeData", CHARGE_DATA)
				.put("chargeType", chargeType).put("update", update).toString());
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg)
				.collect(Collectors.toList());
	}

	private static String last(String tag) {
		List<String> logs = logs(tag);
		// Null when nothing is logged under the tag; callers that chain on it wrap it with
		// String.valueOf.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1);
	}

	private static Intent nextStarted() {
		// Takes the intent off the queue, so each started activity is seen once; null once the
		// queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits up to ten seconds for what Umeng does on its own thread. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// 200 polls of 50 ms give the ten seconds; the assertion fails the test once i reaches
		// 200.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 200);
			Thread.sleep(50);
		}
	}

	@Test
	public void startSendsDeviceAndChannelToNativeAndReportsNewOnFirstLaunchOnly()
			throws Exception {
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content))
				.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		// Skips "onCreate " (nine characters) to reach the JSON of the last message to native.
		JSONObject onCreate = new JSONObject(last("AndroidNDKHelper").substring(9));
		assertEquals("org.cocos2dx.jgame", onCreate.getString("package"));
		assertEquals("official", onCreate.getString("channel"));
		assertEquals("0000000000", onCreate.getString("mmchannel"));
		assertEquals("1.0", onCreate.getString("appver"));
		// A second launch in the same test sees the launch flag already cleared, so "new" stays
		// single while each launch adds one message to native.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(List.of("new"), logs("ChannelHelper"));
		assertEquals(2, logs("AndroidNDKHelper").size());
	}

	@Test
	public void resumeAndPauseReportToUmeng() throws Exception {
		MobclickAgent.setDebugMode(true);
		controller.pause().resume();
		// Umeng logs the session it starts or extends on its own thread.
		await(() -> String.valueOf(last("MobclickAgent")).contains(" session: "));
		assertFalse(logs("MobclickAgent").toString().contains("called before"));
	}

	@Test
	public void chargePayReportsTheResultToNativeAndChannel() throws Exception {
		// Before callbackInit, chargePay sends nothing: only the start message is logged.
		send("chargePay", "{\"price\":\"7\",\"dialog\":\"0\"}");
		assertEquals(1, logs("AndroidNDKHelper").size());
		init("", "");
		send("chargePay", "{\"price\":\"7\",\"dialog\":\"0\"}");
		assertEquals(UNPAID, last("AndroidNDKHelper"));
		// The stub makes orderId from the current time in milliseconds, hence the digits pattern.
		assertTrue(last("ChannelHelper").matches("failed goodName=金币 orderId=\\d+ price=200"));
		BillingStandIn.setPaid(true);
		send("chargePay", "{\"price\":\"7\",\"dialog\":\"0\"}");
		assertEquals("chargeCallback {\"result\":\"1\",\"msg\":\"支付成功\"}",
				last("AndroidNDKHelper"));
		assertTrue(last("ChannelHelper").startsWith("success goodName=金币"));
	}

	@Test
	public void chargePayWithDialogShowsTheGoodAndPaysOnConfirm() throws Exception {
		init("standin", "");
		send("chargePay", "{\"price\":\"7\",\"dialog\":\"1\"}");
		Intent intent = nextStarted();
		assertEquals(ChargeDialog.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities, so the dialog is built from its intent.
		Activity dialog = Robolectric.buildActivity(ChargeDialog.class, intent).setup().get();
		String texts = NativeGameStandIn.texts(dialog.getWindow().getDecorView());
		assertTrue(texts, texts.contains("金币") && texts.contains("200"));
		// Showing the dialog sends nothing to native; the result comes only after confirming.
		assertEquals(1, logs("AndroidNDKHelper").size());
		assertTrue(NativeGameStandIn.click(dialog.getWindow().getDecorView(), "确定"));
		assertEquals(UNPAID, last("AndroidNDKHelper"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void callbackInitFallsBackToPaySdkAndOpensTheUpdateUrl() throws Exception {
		init("other", "");
		// Falling back calls BillingStandIn.init once.
		assertEquals(List.of("init"), logs("BillingStandIn"));
		// With an empty update URL, no tip dialog is started.
		assertNull(nextStarted());
		send("chargePay", "{\"price\":\"7\",\"dialog\":\"0\"}");
		assertEquals(UNPAID, last("AndroidNDKHelper"));
		init("other", "http://localhost/new.apk");
		Intent intent = nextStarted();
		assertEquals(TipDialog.class.getName(), intent.getComponent().getClassName());
		Activity tip = Robolectric.buildActivity(TipDialog.class, intent).setup().get();
		assertTrue(NativeGameStandIn.click(tip.getWindow().getDecorView(), "确定"));
		// The tip's button starts an ACTION_VIEW intent with no component.
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://localhost/new.apk", open.getDataString());
	}

	@Test
	public void showTipShowsAToast() throws Exception {
		send("showTip", "{\"tip\":\"hi\"}");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showWaitingShowsEachMessageUntilStopWaiting() throws Exception {
		send("showWaiting", "{}");
		// Each visible TextView adds " | " before its text; a missing or empty msg gives the same
		// default text.
		assertEquals(" | 请稍候...", waiting());
		send("showWaiting", "{\"msg\":\"载入中\"}");
		assertEquals(" | 载入中", waiting());
		send("showWaiting", "{\"msg\":\"\"}");
		assertEquals(" | 请稍候...", waiting());
		send("stopWaiting", "{}");
		assertFalse(game.mProgressDialog.isShowing());
	}

	private String waiting() {
		// Fails the test when the dialog is not showing, before its texts are read.
		assertTrue(game.mProgressDialog.isShowing());
		return NativeGameStandIn.texts(game.mProgressDialog.getWindow().getDecorView());
	}
}
