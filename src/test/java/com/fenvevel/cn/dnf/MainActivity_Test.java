/*
 * Drives the launcher MainActivity_ through its first-run agreement dialog and its countdown.
 * Agreement state lives in FirstOpen.db: the @Before hook deletes it so each launch is a first
 * one, agreeing writes "1" to it, and a file already holding "1" makes the launcher skip the
 * dialog. After agreeing, the countdown updates the skip label and by 3100 ms of looper time
 * starts MainActivity and finishes. Tapping the label does the same at once. The paused
 * Choreographer leaves idleFor as the only source of elapsed time.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, its agreement dialog and its countdown. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity_Test {

	/**
	 * A relative path, so it resolves against the working directory the tests run in.
	 */
	private final File firstOpen = new File("mnt/sdcard/RM/FirstOpen.db");

	@Before
	public void firstLaunch() {
		// Frames then take no time of their own, so the countdown's clock moves only when told.
		ShadowChoreographer.setPaused(true);
		firstOpen.delete();
	}

	@Test
	public void agreeingSavesAndCountsDownIntoTheMainScreen() throws Exception {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.tv_agree).performClick();
		assertEquals("1", new String(Files.readAllBytes(firstOpen.toPath()), "UTF-8"));
		assertEquals("已接受协议！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		// At 600 ms the label reads 跳过｜2 and nothing has started. Another 2500 ms (3100 in all)
		// brings the switch to MainActivity.
		Screens.idleFor(600);
		TextView skip = (TextView) activity.findViewById(R.id.mainTextView1);
		assertEquals("跳过｜2", skip.getText().toString());
		assertNull(Screens.nextStarted(activity));
		Screens.idleFor(2500);
		assertEquals(MainActivity.class.getName(), Screens.nextStarted(activity));
		assertTrue(activity.isFinishing());
		// running is the launcher's own field, and it must be false once the launcher has moved
		// on.
		assertFalse(activity.running);
	}

	@Test
	public void cancellingClosesAndSavesNothing() {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		assertTrue(activity.isFinishing());
		// Cancelling finishes without writing the file, so a later launch would show the dialog
		// again.
		assertFalse(firstOpen.exists());
		assertNull(Screens.nextStarted(activity));
	}

	@Test
	public void aLaterLaunchSkipsTheDialogAndSkipOpensTheMainScreenAtOnce() throws Exception {
		FileOutputStream out = new FileOutputStream(firstOpen);
		out.write("1".getBytes());
		out.close();
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());

		activity.findViewById(R.id.mainTextView1).performClick();
		assertEquals(MainActivity.class.getName(), Screens.nextStarted(activity));
		assertTrue(activity.isFinishing());
		assertFalse(activity.running);
		// The countdown was stopped, so it starts nothing more.
		Screens.idleFor(3500);
		assertNull(Screens.nextStarted(activity));
	}

	@Test
	public void theAgreementLinksOpenTheirPages() {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
		// The dialog text must hold exactly two ClickableSpans. In the order getSpans returns
		// them, the first leads to a url ending in Privacy_policy and the second to one ending in
		// User_agreement, both opened in ShowHuodongActivity.
		ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		String[] pages = { "Privacy_policy", "User_agreement" };
		for (int i = 0; i < links.length; i++) {
			links[i].onClick(content);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(ShowHuodongActivity.class.getName(), intent.getComponent().getClassName());
			assertTrue(intent.getStringExtra("url").endsWith(pages[i]));
		}
	}
}
