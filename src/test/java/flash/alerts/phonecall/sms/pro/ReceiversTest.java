/*
 * Sends phone-state and SMS broadcasts to the app. Through RecordingCamera, it checks whether the
 * torch blinks, how many torch-on settings it makes and whether the camera is released afterwards.
 * Each send samples the torch at 125 ms and then idles 10 s so the blinking finishes. The
 * alerts-off flag is the same integer that MainActivityTest stores for "Turn Off".
 */
package flash.alerts.phonecall.sms.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class ReceiversTest {
	Application app;
	boolean litBetweenTicks;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		RecordingCamera.opened = null;
		RecordingCamera.torchOn = 0;
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
		// Sampled mid-run, because after the full idle the torch is already off.
		litBetweenTicks = RecordingCamera.lit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	static Intent call(String state) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
	}

	static Intent sms() {
		return new Intent("android.provider.Telephony.SMS_RECEIVED");
	}

	void turnOff() {
		app.getSharedPreferences("shake.to.flash.pro", Context.MODE_PRIVATE).edit()
				.putInt("shake.to.flash.pro", 1).commit();
	}

	@Test
	public void ringingBlinksTheDefaultCountThenReleasesTheCamera() {
		send(call(TelephonyManager.EXTRA_STATE_RINGING));
		assertTrue(litBetweenTicks);
		// No count is stored here, so 25 comes from the app's default.
		assertEquals(25, RecordingCamera.torchOn);
		assertTrue(RecordingCamera.released());
	}

	@Test
	public void otherCallStatesAndAlertsOffDoNothing() {
		send(call(TelephonyManager.EXTRA_STATE_OFFHOOK));
		turnOff();
		send(call(TelephonyManager.EXTRA_STATE_RINGING));
		// opened is reset only in setUp, so this one null check covers both the off-hook call and
		// the ringing call made with alerts off.
		assertNull(RecordingCamera.opened);
	}

	@Test
	public void smsBlinksTheSavedCountThenReleasesTheCamera() {
		app.getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE).edit()
				.putInt("flash.alerts.phonecall.sms.pro", 100).commit();
		send(sms());
		assertTrue(litBetweenTicks);
		// A stored count of 100 gives 50 torch-on settings, as with MainActivity's test button.
		assertEquals(50, RecordingCamera.torchOn);
		assertTrue(RecordingCamera.released());
	}

	@Test
	public void smsWithAlertsOffDoesNothing() {
		turnOff();
		send(sms());
		assertNull(RecordingCamera.opened);
	}
}
