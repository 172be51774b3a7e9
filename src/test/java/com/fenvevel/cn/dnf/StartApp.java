/*
 * Starts the app from the package manager's launch intent as on a first launch and saves three PNG
 * snapshots: the agreement dialog, the countdown after agreeing, and the main screen once a
 * picture has loaded. Each later screen is built from the intent the previous one started. Native
 * graphics mode and the fixed screen qualifiers give the views real pixels and a size.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * The start (mvn -B test -Dtest=StartApp): the stand-in servers, then the manifest's launcher as a
 * device starts it on a first launch, through the agreement and the countdown into the main screen.
 * What the screens show is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Relative to the working directory, one level above it.
	 */
	private final File screens = new File("../screens");

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Removing the agreement file makes this a first launch, so the dialog appears.
		new File("mnt/sdcard/RM/FirstOpen.db").delete();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = open(launch);

		Dialog agreement = ShadowDialog.getLatestDialog();
		save(agreement.getWindow().getDecorView(), "1-agreement.png");
		agreement.findViewById(R.id.tv_agree).performClick();
		// Runs whatever the agree click queued on the main looper before the countdown is
		// captured.
		shadowOf(Looper.getMainLooper()).idle();
		save(launcher.getWindow().getDecorView(), "2-countdown.png");

		// 3000 ms of looper time carries the countdown to the point where it starts MainActivity.
		Screens.idleFor(3000);
		MainActivity main = (MainActivity) open(shadowOf(launcher).getNextStartedActivity());
		ListView list = (ListView) main.findViewById(R.id.list_blogs1);
		// Waits until loading has ended and the first row of list_blogs1 holds its picture as a
		// BitmapDrawable, so the snapshot shows loaded images.
		Screens.idleUntil("the current activities", () -> !Screens.loading() && list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.tv_bg)).getDrawable() instanceof BitmapDrawable);
		save(main.getWindow().getDecorView(), "3-main.png");
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window, so the decor view has a real width and height for save to
		// draw.
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	private void save(View view, String name) throws Exception {
		// Draws the view into an ARGB_8888 bitmap of its current size and writes it as a
		// full-quality PNG. compress returning false fails the test.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		screens.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(screens, name));
		assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		out.close();
	}
}
