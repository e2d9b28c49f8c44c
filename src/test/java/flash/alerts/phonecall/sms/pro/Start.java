/*
 * Launches whatever activity the manifest names as launcher and prints its title, each button
 * label and each options-menu title. It then draws the window into a PNG under target. It asserts
 * nothing, so it passes unless a step throws.
 */
package flash.alerts.phonecall.sms.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app in Robolectric, its host here, and shows its main screen: not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolved by name from the launch intent, so it follows the manifest rather than a fixed
		// class.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Title: " + activity.getTitle());
		View root = activity.getWindow().getDecorView();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Each child of this layout is cast to Button, so any other kind of view here throws
		// ClassCastException.
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			System.out.println("Button: " + ((Button) layout.getChildAt(i)).getText());
		}
		Menu menu = new PopupMenu(activity, root).getMenu();
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
		// NATIVE graphics mode makes drawing produce real pixels. The decor view needs a nonzero
		// size from setup(), or createBitmap throws.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality of 100 is ignored, because PNG is lossless.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
