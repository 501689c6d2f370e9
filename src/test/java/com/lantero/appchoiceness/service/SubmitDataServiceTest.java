/*
 * Checks SubmitDataService's install statistics against the test backend's installs list, which is
 * read by reflection. startedByTheApp takes the service intent the application queued at start,
 * checks its type extra, and runs the service with that intent. Type "1" waits for a location
 * before posting, while type "0" posts at once. A short sleep followed by idling the main looper
 * gives any background post time to land before a count is asserted unchanged.
 */
package com.lantero.appchoiceness.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.InstallationUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SubmitDataServiceTest extends AppTest {

	/** The install_total rows the backend has received: code, type, idmcode, brand, model, version, lat, lng, uid, time. */
	@SuppressWarnings("unchecked")
	static List<String[]> received() throws Exception {
		Field running = backend.BackendServer.class.getDeclaredField("running");
		Field list = backend.BackendServer.class.getDeclaredField("installs");
		running.setAccessible(true);
		list.setAccessible(true);
		return (List<String[]>) list.get(running.get(null));
	}

	/** The statistics intent the application's start sent, handed to the service. */
	private static void startedByTheApp(String type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SubmitDataService.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("type"));
		// create then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
		// id 1, as the system would for the queued intent.
		Robolectric.buildService(SubmitDataService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theFirstStartWaitsForALocationAndLaterStartsPostAtOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// no user logged in: the uid goes as "0" (the app keeps one UserInfoSp for the whole JVM)
		UserInfoSp.getInstance(app).setUserId("");
		int before = received().size();
		startedByTheApp("1");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// With no location yet, the row count must still equal before.
		assertEquals(before, received().size());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the location to the registered listeners, which triggers the
		// post.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> received().size() > before);
		// one fix, one post: the fix reaches both the gps and the passive provider's listeners
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, received().size());
		String id = InstallationUtil.getId(app);
		// The expected row is code "3", type "1", installation id, device brand, model and
		// release, the coordinates as text, and uid "0". The tenth field, the time, is left out of
		// the comparison.
		String[] sent = { "3", "1", id, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, "31.25", "121.5", "0" };
		assertArrayEquals(sent, Arrays.copyOf(received().get(before), 9));

		// the next start of the app is no activation: it posts at once
		app.onCreate();
		startedByTheApp("0");
		waitFor(() -> received().size() == before + 2);
		// The second row differs from the first only in its type.
		sent[1] = "0";
		assertArrayEquals(sent, Arrays.copyOf(received().get(before + 1), 9));
	}

	@Test
	public void aRestartWithoutItsIntentPostsNothing() throws Exception {
		int before = received().size();
		// A null intent, as after a restart, must make the service post nothing.
		Robolectric.buildService(SubmitDataService.class).create().get().onStartCommand(null, 0, 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, received().size());
	}
}
