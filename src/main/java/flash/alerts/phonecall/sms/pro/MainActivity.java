/*
 * Main screen where the user sets the two values the call and SMS receivers read, and tests the
 * flash. One button opens a duration dialog that writes the toggle count; another opens an on/off
 * dialog that writes the enable flag, each to its own preference file. A third button runs the
 * same Handler-driven blink sequence the receivers use, through NhayDenFlash, NhayDenFlash_Call,
 * getCamera and the two toggle methods. Exit asks for confirmation and then ends the process with
 * System.exit.
 */
package flash.alerts.phonecall.sms.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainActivity extends Activity {

	/**
	 * Flash state shared by the blink methods; params must be non-null before any toggle changes
	 * the flash mode.
	 */
	Camera.Parameters params;
	private Camera camera;
	private boolean hasFlash;
	/**
	 * pre and editor hold the duration file, and pre2 and editor2 hold the on/off file; both are
	 * reloaded each time a dialog opens or an item is chosen.
	 */
	SharedPreferences pre;
	SharedPreferences pre2;
	SharedPreferences.Editor editor;
	SharedPreferences.Editor editor2;

	@Override
	public void onBackPressed() {
		// The back key asks for confirmation before exiting; "No" passes a null listener, so the
		// dialog just closes.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Flash Alerts").setMessage("Are you sure you want to exit ?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ThoatUngDung();

					}

				}).setNegativeButton("No", null).show();
	}

	public void ThoatUngDung() {
		// Ends the whole process at once rather than finishing only this activity.
		System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		// The settings menu item opens the same on/off dialog as the btnOnOffF button.
		case R.id.action_settings: {
			displayOnOffDialog();
		}
			break;
		}
		// Returns true for every item, including ones the switch does not match.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button objButton = findViewById(R.id.btnMore);
		objButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayDurationDialog();
			}
		});
		
		Button objButtononoff = findViewById(R.id.btnOnOffF);
		objButtononoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayOnOffDialog();
			}
		});


		Button objbtnOnOff = findViewById(R.id.btnOnOff);
		objbtnOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs one blink sequence with the saved duration so the user can preview the
				// alert.
				NhayDenFlash();
			}
		});

		Button buttonThoat = findViewById(R.id.btnExit);
		buttonThoat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MainActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Flash Alerts").setMessage("Are you sure you want to exit ?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
							}

						}).setNegativeButton("No", null).show();
			}
		});

		

	}

	int SoLanNhapNhay;

	public void NhayDenFlash2() {
		// Reads the same count as the receivers, or 50 if nothing is saved.
		SoLanNhapNhay = getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE)
				.getInt("flash.alerts.phonecall.sms.pro", 50);

		// First check if device is supporting flashlight or not
		hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		// Without a flash, the user sees an error dialog whose OK button finishes the activity.
		if (!hasFlash) {
			// device doesn't support flash
			// Show alert message and close the application
			AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
					.create();
			alert.setTitle("Error");
			alert.setMessage("Sorry, your device doesn't support flash light!");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// closing the application
					finish();
				}
			});
			alert.show();
			return;
		} else if (camera == null) {
			getCamera();
			// Toggles run on a new thread with no pause between them and with a local counter; the
			// camera is released when the loop ends.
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
	 * Countdown for the Handler callbacks; NhayDenFlash sets it to SoLanNhapNhay.
	 */
	int intProcess = 5;

	void NhayDenFlash() {
			SoLanNhapNhay = getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE)
					.getInt("flash.alerts.phonecall.sms.pro", 50);

			// First check if device is supporting flashlight or not
			hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);
			if (hasFlash) {
				if (camera == null) {
					getCamera();
				}

				// Pressing the test button again during a sequence keeps the open camera, resets
				// this counter and posts a second chain; both chains then decrement the same
				// field.
				intProcess = SoLanNhapNhay;
				NhayDenFlash_Call();
			}
	}

	void NhayDenFlash_Call() {
		// Each callback runs on the UI thread's Looper 50 ms after it is posted. With a count of
		// 50, the counter runs from 49 to 0 and the torch turns on at even values. The 51st
		// callback reaches -1, turns the torch off and releases the camera.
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
	
	private void getCamera() {
		// If Camera.open or getParameters throws, the exception is dropped, and the toggle methods
		// do nothing while camera is null.
		camera = null;

		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {
				}
		}
	}

	private void turnOnFlash() {
		if (camera != null) {
			if (params != null) {
				// Parameters are read again on every toggle instead of reusing the cached object.
				params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.startPreview();
			}
		}
	}

	/**
	 * Turning off flash
	 */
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

	/**
	 * Index of the on/off choice: 0 for "Turn On" and 1 for "Turn Off". The receivers flash only
	 * while the stored value is 0.
	 */
	int currentFormatOnOff = 1;

	private void displayOnOffDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] formats = { 
				"Turn On", 
				"Turn Off"
				};

		pre2 =  getSharedPreferences("shake.to.flash.pro", Context.MODE_PRIVATE);
		editor2 = pre2.edit();
		
		// Defaults to 0, so "Turn On" is preselected until the user chooses otherwise.
		currentFormatOnOff = pre2.getInt("shake.to.flash.pro", 0);
		
		builder.setTitle("Setting - Flash Alerts On/Off")
				.setSingleChoiceItems(formats, currentFormatOnOff,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								
								pre2 =  getSharedPreferences("shake.to.flash.pro", Context.MODE_PRIVATE);
								editor2 = pre2.edit();
								// The item index is stored as it is, so choosing "Turn Off" writes
								// 1 and stops both receivers from flashing.
								editor2.putInt("shake.to.flash.pro", which);
								// commit writes synchronously, so the next broadcast already sees
								// the new value.
								editor2.commit();

								
								currentFormatOnOff = which;
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Holds the stored toggle count first, then the derived item index, then the index the user
	 * chose.
	 */
	int intensity = 1;

	private void displayDurationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] formats = { "1 - Short Time",
				"2 - Medium Time",
				"3 - Long Time"
				};

		pre =  getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE);
		editor = pre.edit();
		intensity = pre.getInt("flash.alerts.phonecall.sms.pro", 50);
		Log.d("", "intensity:"+intensity);
		// Reverses the stored mapping to preselect an item: a stored 150 gives (150 - 50) / 50 =
		// index 2. With nothing saved, the default 50 preselects index 0, the count the receivers
		// fall back to.
		intensity = intensity - 50;
		Log.d("", "intensity:"+intensity);

		builder.setTitle("Flash Alerts")
				.setSingleChoiceItems(formats, intensity / 50,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								pre =  getSharedPreferences("flash.alerts.phonecall.sms.pro", Context.MODE_PRIVATE);
								editor = pre.edit();
								// Maps items 0, 1 and 2 to 50, 100 and 150 toggles; at 50 ms per
								// toggle, that is about 2.5, 5 and 7.5 seconds of blinking.
								editor.putInt("flash.alerts.phonecall.sms.pro", (which + 1) * 50);
								editor.commit();

								intensity = which;
								dialog.dismiss();
							}
						}).show();
	}

	public void hearShake() {
		// Shows a short toast message.
		Toast.makeText(this, "Don't shake me, bro!", Toast.LENGTH_SHORT).show();
	}
}
