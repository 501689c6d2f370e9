/*
 * Checks QuickSetActivity against Robolectric's Wi-Fi, audio and system-settings shadows. Toggles
 * and seek bars change the device state straight away, and the choices are stored. A later build
 * of the activity writes the stored state back over whatever the device was changed to in the
 * meantime. Seek bar values apply only when onStopTrackingTouch runs, so the tests call each
 * listener by hand after setProgress. icon reports the drawable resource behind an indicator's
 * background, which shows each toggle's state.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.SeekBar;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class QuickSetTest extends AppTest {

	private static int icon(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theTogglesAndBarsAreStoredAndAppliedAgainOnTheNextOpening() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		ActivityController<QuickSetActivity> first = Robolectric.buildActivity(QuickSetActivity.class).setup();
		QuickSetActivity q = first.get();
		// first opening: Wi-Fi on, sound on, no vibration, brightness 155
		assertTrue(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.quick_vibration_close, icon(q, R.id.iv_quick_vibration));
		assertEquals(155, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

		q.findViewById(R.id.activity_quickset_wifi).performClick();
		q.findViewById(R.id.activity_quickset_mute).performClick();
		// Mute switches the ringer to silent and drops the bell volume bar to 0.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(0, ((SeekBar) q.findViewById(R.id.activity_quickset_bellvolume_seekbar)).getProgress());
		// Vibration pressed after mute moves the ringer to vibrate mode, as the assertion further
		// down checks.
		q.findViewById(R.id.activity_quickset_vibration).performClick();
		SeekBar brightness = (SeekBar) q.findViewById(R.id.activity_quickset_brightness_seekbar);
		brightness.setProgress(80);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		SeekBar call = (SeekBar) q.findViewById(R.id.activity_quickset_callvolume_seekbar);
		call.setProgress(37);
		shadowOf(call).getOnSeekBarChangeListener().onStopTrackingTouch(call);
		// Bar progress is a percentage of the stream's maximum, using integer division. With a
		// maximum of 5, a progress of 37 gives 5 * 37 / 100 = 1.
		int callVolume = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 37 / 100;
		assertEquals(callVolume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertFalse(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.quick_wifi_close, icon(q, R.id.iv_quick_wifi));
		// The first screen is torn down completely before the device is changed, so the second
		// build can only rely on what was stored.
		first.pause().stop().destroy();

		// the phone changed meanwhile; opening the screen again puts the stored state back
		wifi.setWifiEnabled(true);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		QuickSetActivity again = Robolectric.buildActivity(QuickSetActivity.class).setup().get();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.quick_mute_open, icon(again, R.id.iv_quick_mute));
		assertEquals(R.drawable.quick_vibration_open, icon(again, R.id.iv_quick_vibration));
		assertEquals(80, ((SeekBar) again.findViewById(R.id.activity_quickset_brightness_seekbar)).getProgress());
		assertEquals(80, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(callVolume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	@Test
	public void vibrationOffLeavesVibrateModeAndKeepsTheBellVolume() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		QuickSetActivity q = Robolectric.buildActivity(QuickSetActivity.class).setup().get();
		SeekBar bell = (SeekBar) q.findViewById(R.id.activity_quickset_bellvolume_seekbar);
		bell.setProgress(50);
		shadowOf(bell).getOnSeekBarChangeListener().onStopTrackingTouch(bell);
		// A progress of 50 maps to half the ring stream's maximum, rounded down, which the ring
		// volume must still hold at the end.
		int ring = audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2;
		q.findViewById(R.id.activity_quickset_vibration).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// Turning vibration off again returns to normal mode. It must not reset the ring volume
		// the bar set.
		q.findViewById(R.id.activity_quickset_vibration).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.quick_vibration_close, icon(q, R.id.iv_quick_vibration));
		assertEquals(ring, audio.getStreamVolume(AudioManager.STREAM_RING));
	}
}
