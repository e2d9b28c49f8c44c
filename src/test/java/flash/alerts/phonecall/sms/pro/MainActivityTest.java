/*
 * Drives the launcher activity in Robolectric. It clicks the buttons and the settings item, then
 * checks the dialogs they raise, the integers stored in shared preferences and the torch activity
 * that RecordingCamera records. setUp builds a fresh activity for each test and then clears
 * RecordingCamera's static record, so the counts start at zero. click idles the main looper, so
 * any dialog a button posts exists before latest() reads it.
 */
package flash.alerts.phonecall.sms.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;
import java.security.Permission;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class MainActivityTest {
	MainActivity activity;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launcher entry is MainActivity, so the tests exercise the
		// screen a user starts on.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		RecordingCamera.opened = null;
		RecordingCamera.torchOn = 0;
	}

	SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the dialog shown last, even after it is dismissed; the isShowing checks rely on
	 * this.
	 */
	static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * With false, the test below shows that no camera is opened.
	 */
	void flashReported(boolean hasFlash) {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
	}

	@Test
	public void startShowsTheFourButtonsAndTheSettingsMenu() {
		for (int id : new int[] { R.id.btnOnOff, R.id.btnMore, R.id.btnOnOffF, R.id.btnExit }) {
			assertFalse(((Button) activity.findViewById(id)).getText().toString().isEmpty());
		}
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.btnExit)).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_settings).isVisible());
	}

	@Test
	public void blinkDurationStoresTheCountAndChecksTheSavedPick() {
		click(R.id.btnMore);
		ShadowAlertDialog list = shadowOf(latest());
		assertEquals("Flash Alerts", list.getTitle());
		assertArrayEquals(new String[] { "1 - Short Time", "2 - Medium Time", "3 - Long Time" }, list.getItems());
		assertEquals(0, latest().getListView().getCheckedItemPosition());
		// The third pick stores 150 under a key named like its file. Reopening the list then
		// checks index 2, so the stored value maps back to its position.
		list.clickOnItem(2);
		assertFalse(latest().isShowing());
		assertEquals(150, prefs("flash.alerts.phonecall.sms.pro").getInt("flash.alerts.phonecall.sms.pro", 0));
		click(R.id.btnMore);
		assertEquals(2, latest().getListView().getCheckedItemPosition());
	}

	@Test
	public void alertsOnOffStoresTheIndexFromButtonAndMenu() {
		click(R.id.btnOnOffF);
		ShadowAlertDialog list = shadowOf(latest());
		assertEquals("Setting - Flash Alerts On/Off", list.getTitle());
		assertArrayEquals(new String[] { "Turn On", "Turn Off" }, list.getItems());
		assertEquals(0, latest().getListView().getCheckedItemPosition());
		// Index 1, "Turn Off", is stored as 1. The settings menu item opens the same list with it
		// checked, so the button and the menu share one value.
		list.clickOnItem(1);
		assertFalse(latest().isShowing());
		assertEquals(1, prefs("shake.to.flash.pro").getInt("shake.to.flash.pro", 0));
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals("Setting - Flash Alerts On/Off", shadowOf(latest()).getTitle());
		assertEquals(1, latest().getListView().getCheckedItemPosition());
	}

	@Test
	public void testFlashBlinksTheSavedCountEvenWithAlertsOff() {
		flashReported(true);
		// A count of 100 yields 50 torch-on settings. Alerts are also set off, to show that the
		// test button ignores that flag.
		prefs("flash.alerts.phonecall.sms.pro").edit().putInt("flash.alerts.phonecall.sms.pro", 100).commit();
		prefs("shake.to.flash.pro").edit().putInt("shake.to.flash.pro", 1).commit();
		click(R.id.btnOnOff);
		// At 125 ms the first blink is lit. By 10 s the run has ended, with the torch off and the
		// camera released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
		assertTrue(RecordingCamera.lit());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(RecordingCamera.lit());
		assertEquals(50, RecordingCamera.torchOn);
		assertTrue(RecordingCamera.released());
	}

	@Test
	public void withoutAFlashTestFlashDoesNothingAndTheThreadedOneShowsError() {
		flashReported(false);
		click(R.id.btnOnOff);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(RecordingCamera.opened);
		// With no flash, calling it directly raises an "Error" dialog whose positive button
		// finishes the activity.
		activity.NhayDenFlash2();
		assertEquals("Error", shadowOf(latest()).getTitle());
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitAsksFirstThenNoStaysAndYesExits() {
		activity.onBackPressed();
		assertEquals("Are you sure you want to exit ?", shadowOf(latest()).getMessage());
		latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(latest().isShowing());
		assertFalse(activity.isFinishing());

		click(R.id.btnExit);
		assertEquals("Are you sure you want to exit ?", shadowOf(latest()).getMessage());
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Installed after the click but before idling, because System.exit runs only when the
		// looper processes the posted work.
		System.setSecurityManager(new SecurityManager() {
			// Left empty so that no other permission check fails while this manager is installed.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertEquals("exit 0", assertThrows(SecurityException.class,
					() -> shadowOf(Looper.getMainLooper()).idle()).getMessage());
		} finally {
			// Removed in finally, so later tests never run with it.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void hearShakeShowsTheToast() {
		activity.hearShake();
		assertEquals("Don't shake me, bro!", ShadowToast.getTextOfLatestToast());
	}
}
