package org.cocos2dx.jgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: a stand-in for the native game. It launches GameActivity under
 * Robolectric and reads lines from standard input: "NAME {json}" calls GameActivity's method NAME
 * through AndroidNDKHelper's call-in path, as native does; "click TEXT" taps the button with that
 * text on the front screen. After each line it runs the main looper, opens the activities the app
 * started, and prints the front screen's texts, a new toast and the waiting dialog's message. All
 * that is logged, the messages to native among it, goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeGameStandIn {

	/**
	 * The opened screens, the front one on top; the game is pushed first.
	 */
	private final Deque<Activity> screens = new ArrayDeque<>();
	/**
	 * Toasts already printed, so each is printed once.
	 */
	private int toasts = 0;

	@Test
	public void run() throws Exception {
		// Set before the launch so the launch's own messages are printed too.
		ShadowLog.stream = System.out;
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		screens.push(game);
		show(game);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in,
				StandardCharsets.UTF_8));
		// Runs until standard input ends, so input has to be piped in.
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				if (line.startsWith("click ")) {
					// substring(6) drops "click "; only the front screen is searched.
					if (!click(screens.peek().getWindow().getDecorView(), line.substring(6).trim())) {
						System.out.println("no such button");
					}
				} else {
					// Limit 2 keeps spaces inside the JSON; a bare name gets {}.
					String[] parts = line.split("\\s+", 2);
					AndroidNDKHelper.CallReceiver(parts[0],
							new JSONObject(parts.length > 1 ? parts[1] : "{}"));
				}
			} catch (Exception e) {
				// A failing line is printed and the loop goes on; a failure inside the called
				// method arrives as InvocationTargetException.
				System.out.println("error: " + e);
			}
			// Runs even after a failed line, so whatever it posted still shows.
			shadowOf(Looper.getMainLooper()).idle();
			show(game);
		}
	}

	/** Opens what the app started, drops finished screens and prints what is shown. */
	private void show(GameActivity game) throws Exception {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null;) {
			// An intent without a component, such as TipDialog's ACTION_VIEW, is logged, not
			// opened.
			if (intent.getComponent() == null) {
				Log.i("Android", "opens " + intent.getAction() + " " + intent.getData());
				continue;
			}
			// A started class that is not an Activity throws here, outside the try, and ends the
			// run.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			screens.push(Robolectric.buildActivity(screen, intent).setup().get());
		}
		// Pops only from the top: a finished screen under an open one stays until it comes to the
		// top.
		while (screens.peek().isFinishing()) {
			screens.pop();
		}
		System.out.println("screen " + screens.peek().getClass().getSimpleName()
				+ texts(screens.peek().getWindow().getDecorView()));
		// shownToastCount only grows, so a larger count means a new toast; only the latest is
		// printed, even if several came.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// The dialog may not be made yet.
		if (game.mProgressDialog != null && game.mProgressDialog.isShowing()) {
			System.out.println("waiting" + texts(game.mProgressDialog.getWindow().getDecorView()));
		}
	}

	/** The texts of the visible views under view, each after " | ". */
	static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that isn't visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels are listed too.
		if (view instanceof TextView) {
			texts.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Taps the first TextView, depth first, whose text equals text exactly; unlike texts(),
	 * visibility isn't checked. Returns what performClick answers, true only when a click listener
	 * ran.
	 */
	static boolean click(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
