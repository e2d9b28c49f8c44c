/*
 * Flashes the camera LED when the phone starts ringing, if the saved on/off setting allows it.
 * onReceive reads the call state and checks the on/off preference, then hands off to NhayDenFlash.
 * NhayDenFlash opens the camera and starts a chain of delayed callbacks in NhayDenFlash_Call. Each
 * callback toggles the torch through turnOnFlash or turnOffFlash, and the chain releases the
 * camera when the shared counter runs out. The fields camera, params, SoLanNhapNhay and intProcess
 * carry state from one callback to the next.
 */
package flash.alerts.phonecall.sms.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BrCallReceive extends BroadcastReceiver {

	Camera.Parameters params;
	private Camera camera;
	private boolean hasFlash;
	Context mcontext;
	SharedPreferences pre;
	/**
	 * Number of torch toggles per alert, read from preferences; 50 is also the fallback when
	 * nothing is saved.
	 */
	int SoLanNhapNhay = 50;

	@Override
	public void onReceive(Context c, Intent i) {
		mcontext = c;
		Bundle extras = i.getExtras();
		if (extras != null) {
			String state = extras.getString(TelephonyManager.EXTRA_STATE);

			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				String incomingNumber = i
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				// Stored values are 50, 100 or 150, as written by the duration dialog in
				// MainActivity.
				SoLanNhapNhay = c.getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE)
						.getInt("flash.alerts.phonecall.sms.pro", 50);
				
				
				int currentFormatOnOff = c.getSharedPreferences("shake.to.flash.pro", Context.MODE_PRIVATE)
						.getInt("shake.to.flash.pro", 0);
				// 0 is the "Turn On" choice of the settings dialog and also the default, so
				// flashing stays enabled until the user picks "Turn Off".
				if(currentFormatOnOff==0){
					NhayDenFlash();
				}
				
				

			}
		}
	}

	public void NhayDenFlash2() {
		// First check if device is supporting flashlight or not
		hasFlash = mcontext.getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (!hasFlash) {
			// device doesn't support flash
			return;
		} else if (camera == null) {
			getCamera();
			// Toggles run back to back on a background thread with no pause between them, using a
			// local counter that shadows the intProcess field.
			Thread t = new Thread() {
				public void run() {
					int intProcess = 0;
					while (intProcess < SoLanNhapNhay) {
						if (intProcess % 2 == 0) {
							turnOnFlash();
						} else {
							turnOffFlash();
						}
						intProcess++;
					}
					if (camera != null) {
						camera.release();
						camera = null;
					}

				};
			};
			t.start();
		}
	}

	/**
	 * Countdown shared with the Handler callbacks; NhayDenFlash resets it to SoLanNhapNhay before
	 * each run.
	 */
	int intProcess = 5;

	void NhayDenFlash() {
		SoLanNhapNhay = mcontext.getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE)
				.getInt("flash.alerts.phonecall.sms.pro", 50);

		// First check if device is supporting flashlight or not
		hasFlash = mcontext.getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (hasFlash) {
			if (camera == null) {
				// Skipped while a camera is already held, so a second alert reuses it and only
				// restarts the countdown.
				getCamera();
			}

			intProcess = SoLanNhapNhay;
			NhayDenFlash_Call();
		}
	}

	void NhayDenFlash_Call() {
		// The Handler binds to the Looper of the thread calling onReceive, and each toggle runs 50
		// ms after the previous one. With a count of 50, the first callback drops intProcess to 49
		// (off), the next to 48 (on), and so on down to 0 (on). The 51st callback reaches -1,
		// turns the torch off and releases the camera, about 2.55 seconds in all.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				intProcess--;
				if (intProcess < 0) {
					intProcess = 0;
					turnOffFlash();
					if (camera != null) {
						camera.release();
						camera = null;
					}
				} else {
					if (intProcess % 2 == 0) {
						turnOnFlash();
					} else {
						turnOffFlash();
					}
					NhayDenFlash_Call();
				}
			}
		}, 50);
	}

	// Get the camera
	private void getCamera() {
		// If Camera.open throws, camera stays null and both toggle methods do nothing, because
		// they test camera first.
		camera = null;

		try {
			camera = Camera.open();
			params = camera.getParameters();
		} catch (RuntimeException e) {
			Log.d("", "loi day:"+e.toString());
		}
	}

	// Turning On flash
	private void turnOnFlash() {
		if (camera != null) {
			// A non-null params shows that getCamera read parameters at least once; fresh
			// parameters are fetched before every change.
			if (params != null) {
				Log.d("", "Nhay den 2");
				params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.startPreview();
			}
		}
	}

	// Turning Off flash
	private void turnOffFlash() {
		if (camera != null) {
			if (params != null) {
				params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				camera.stopPreview();
			}
		}
	}

}
