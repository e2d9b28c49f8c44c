/*
 * Flashes the camera LED when an SMS arrives and the saved on/off setting is 0. onReceive loads
 * the toggle count and checks the action. NhayDenFlash opens the camera and seeds the intProcess
 * countdown. NhayDenFlash_Call then reposts itself every 50 ms, alternating turnOnFlash and
 * turnOffFlash until the countdown passes zero, and finally releases the camera. The camera,
 * params and counter fields carry state from one posted callback to the next.
 */
package flash.alerts.phonecall.sms.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;

public class BrSmsReceive extends BroadcastReceiver {
	private static final String ACTION = "android.provider.Telephony.SEND_SMS";
	public static int MSG_TPE = 0;

	Camera.Parameters params;
	private Camera camera;
	private boolean hasFlash;
	Boolean isFlashOn;

	// Our Application Context
	Context mcontext;

	public BrSmsReceive() {
	}

	int SoLanNhapNhay;

	// @override onReceive() method.
	// This method is called when the BroadcastReceiver is receiving an Intent
	// broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		
		// Same preference file and key as the duration dialog: 50, 100 or 150 toggles, or 50 if
		// nothing is saved.
		SoLanNhapNhay = mcontext.getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE)
				.getInt("flash.alerts.phonecall.sms.pro", 50);
		
		// Only the SMS_RECEIVED action leads to a flash; any other action delivered here is
		// ignored.
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			int currentFormatOnOff = context.getSharedPreferences("shake.to.flash.pro", Context.MODE_PRIVATE)
					.getInt("shake.to.flash.pro", 0);
			// 0 is the "Turn On" item of the settings dialog and the value assumed when nothing is
			// stored.
			if(currentFormatOnOff==0){
				NhayDenFlash();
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
			// Runs every toggle on a background thread with no delay between them, counting with a
			// local variable instead of the intProcess field.
			Thread t = new Thread() {
				public void run() {
					int intProcess = 0;
					isFlashOn = false;// false is off, true is on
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
	 * Countdown read by the posted callbacks; reset to SoLanNhapNhay at the start of each alert.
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
				getCamera();
			}

			// A second SMS while a sequence is still posting resets this counter and starts
			// another chain, so both chains decrement the same field.
			intProcess = SoLanNhapNhay;
			NhayDenFlash_Call();
		}
	}

	void NhayDenFlash_Call() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Even values turn the torch on and odd values turn it off. With a count of 100,
				// the callbacks see 99 down to 0, and 50 of them turn it on. The 101st callback
				// hits -1, switches the torch off and releases the camera.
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
		// Any RuntimeException from Camera.open or getParameters is swallowed. A null camera then
		// makes both toggle methods return without doing anything.
		camera = null;

		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {
				}
		}
	}

	// Turning On Flash
	private void turnOnFlash() {
		if (camera != null) {
			if (params != null) {
				// Parameters are fetched fresh for each toggle, and the preview is started or
				// stopped to match the new flash mode.
				params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.startPreview();
			}
		}
	}

	// Turning Off Flash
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
