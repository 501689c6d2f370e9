/*
 * Shared base for the Robolectric tests. It starts the in-process backend once per test class and
 * offers helpers for the rest: drive the main looper until background replies arrive, flatten the
 * visible texts of a view, follow screen launches, read toasts and reach the stored user.
 */
package com.lantero.appchoiceness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantero.appchoiceness.bean.UserInfoSp;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests: the backend replacement runs in-process, reached through the proxy setting in surefire's argLine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// The port comes from the system property server.port, and is 18080 when that is unset.
		backend.BackendServer.start(Integer.getInteger("server.port", 18080));
	}

	/** Runs the main looper until the condition holds (the network work runs on background threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds of idling the main looper and sleeping 30 ms, about 9 s in all, before
		// failing. Idling runs the results that background threads posted.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(30);
		}
		fail("timed out");
	}

	/** The texts of the visible TextViews under a view, in order. */
	public static String texts(View v) {
		// A hidden or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Buttons are TextViews too, so their labels count. Each text ends with a newline, so
			// two visible views reading a and b give a, newline, b, newline.
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Follows the activity just started from `from` into the next screen, checking which one it is. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return follow(from, cls).get();
	}

	/** As next, keeping the screen's controller, so that the test can bring the screen back to the front. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the shadow's queue, so successive calls see
		// successive launches.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup runs the screen up to resumed and visible, with the intent it was started with.
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** The user comes back to a screen from the one above it. */
	public static void back(ActivityController<?> screen) {
		// The lifecycle of coming back from another screen, so the code in onRestart, onStart and
		// onResume runs again.
		screen.pause().stop().restart().start().resume();
	}

	/** The text of the latest toast (the app's own toasts have a custom view). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Empty when no toast was shown; a toast with a custom view is read through texts and
		// trimmed.
		return t == null ? "" : t.getView() != null ? texts(t.getView()).trim() : ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Where the app keeps the logged-in user. */
	public static UserInfoSp sp() {
		return UserInfoSp.getInstance(RuntimeEnvironment.getApplication());
	}
}
