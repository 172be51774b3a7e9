/*
 * Starts MainActivity under Robolectric and checks its tab bar and two buttons. The first test
 * walks the five tabs from last to first. For each it checks the label and the state-list
 * background, and that the tab's fragment becomes the visible one in main_content. The second test
 * checks which activity each button starts. StubServer.start runs before any activity of the class
 * is built.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The main screen's tabs and its two buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	/**
	 * Whatever fragment the support manager holds in main_content; each tab tap is expected to
	 * replace it.
	 */
	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void theFirstTabShowsAtStartAndATapShowsItsFragment() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first tab loads behind a ProgressDialog, so the fragment is checked only once none
		// shows.
		Screens.idleUntil("the first list", () -> !Screens.loading());
		assertTrue(shown(activity) instanceof Fragment_1);
		assertTrue(shown(activity).isVisible());

		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.main_tabs);
		String[] names = { "活动", "往期", "资讯", "作品", "关于" };
		Class<?>[] fragments = { Fragment_1.class, Fragment_2.class, Fragment_4.class, Fragment_6.class, Fragment_3.class };
		// Walking from the last tab down makes the first tap switch away from Fragment_1, so every
		// tap is a real change of fragment.
		for (int i = fragments.length - 1; i >= 0; i--) {
			View tab = tabs.getChildAt(i);
			assertEquals(names[i], ((TextView) tab).getText().toString());
			assertTrue(tab.getBackground() instanceof StateListDrawable);
			tab.performClick();
			Screens.idleUntil(names[i], () -> !Screens.loading());
			assertEquals(fragments[i], shown(activity).getClass());
			assertTrue(shown(activity).isVisible());
		}
	}

	@Test
	public void theTwoButtonsOpenTheChatAndTheWordConverter() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btn_chat).performClick();
		assertEquals(ChatActivity.class.getName(), Screens.nextStarted(activity));
		activity.findViewById(R.id.btn_ys).performClick();
		assertEquals(YSActivity.class.getName(), Screens.nextStarted(activity));
		// Waiting for the first tab's load here lets its worker finish inside this test rather
		// than after it.
		Screens.idleUntil("the first list", () -> !Screens.loading());
	}
}
