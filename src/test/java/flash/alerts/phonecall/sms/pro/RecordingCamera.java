/*
 * Records the camera the app opens and counts the torch-on settings applied to it. Tests use this
 * to check how many blinks ran and whether the camera was released.
 */
package flash.alerts.phonecall.sms.pro;

import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** ShadowCamera that counts every torch-on setting, since ShadowCamera keeps only the last parameters. */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {
	static Camera opened;
	static int torchOn;

	@Implementation
	protected static Camera open() {
		return opened = ShadowCamera.open();
	}

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters params) {
		if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
			torchOn++;
		}
		// Counted before delegating, so the parent still keeps these parameters for lit() to read.
		super.setParameters(params);
	}

	static boolean lit() {
		return opened != null && Camera.Parameters.FLASH_MODE_TORCH.equals(opened.getParameters().getFlashMode());
	}

	/**
	 * Expects a camera to have been opened.
	 */
	static boolean released() {
		return ((ShadowCamera) Shadow.extract(opened)).isReleased();
	}
}
