package com.fenvevel.cn.dnf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Opens the main screen's tabs on the stand-in data and waits for what they load. */
@RunWith(RobolectricTestRunner.class)
public abstract class Tabs {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@After
	public void finish() {
		// A worker thread that outlived its test would post into the next one.
		settle();
		StubServer.clearOverrides();
	}

	/** Runs the main looper until none of the app's worker threads runs and what they posted has run. */
	static void settle() {
		// The app's threads have no names; one just started may show no frames yet.
		Thread self = Thread.currentThread();
		Screens.idleUntil("the app's threads", () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> e.getKey() != self && e.getKey().getName().startsWith("Thread-") && (e.getValue().length == 0
						|| Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.fenvevel")))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the main screen, lets the first tab load, then taps tab i and lets it load. */
	static MainActivity open(int i) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(i).performClick();
		settle();
		return activity;
	}

	/** Row i as the list's adapter makes it. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View root(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** The picture, once loaded. */
	static Bitmap bitmap(View root, int id) {
		ImageView view = (ImageView) root.findViewById(id);
		Screens.idleUntil("a picture", () -> view.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The colour in the middle of the picture, once loaded. */
	static int picture(View root, int id) {
		Bitmap bitmap = bitmap(root, id);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
	}

	/** The dialog shown last, once the looper has run. */
	static Dialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}
}
