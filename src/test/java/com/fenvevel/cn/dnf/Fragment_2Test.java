/*
 * Tests the past-activities tab: three rows showing 已结束, with grey pictures in the rows and the
 * dialog. The dialog's open and share buttons are dimmed and start nothing, and the dialog stays
 * open until close. assertGrey takes the colour that picture reports and checks that its red,
 * green and blue are equal.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** 往期, the past activities. */
public class Fragment_2Test extends Tabs {

	/** A picture shows in grey: its red, green and blue are equal. */
	private static void assertGrey(View root, int id) {
		int colour = picture(root, id);
		// Equal channels mean grey at any brightness, so 0x969696 and 0x303030 both pass.
		assertTrue(Color.red(colour) == Color.green(colour) && Color.green(colour) == Color.blue(colour));
	}

	@Test
	public void pastActivitiesShowInGreyAndTheirDialogCannotOpenOrShare() {
		MainActivity activity = open(1);
		ListView list = (ListView) activity.findViewById(R.id.list_blogs);
		assertEquals(3, list.getCount());
		View row = row(list, 0);
		assertEquals("1", text(row, R.id.tv_num));
		assertEquals("金秋登录有礼", text(row, R.id.tv));
		assertEquals("九月登录即送金秋礼盒。", text(row, R.id.tv_jj));
		assertEquals("2026-09-01 00:00:00", text(row, R.id.tv_time));
		assertEquals("2026-09-30 23:59:59", text(row, R.id.tv_time2));
		assertEquals("已结束", text(row, R.id.tv_time3));
		assertGrey(row, R.id.tv_bg);

		list.performItemClick(row, 0, 0);
		Dialog dialog = latest();
		View view = root(dialog);
		assertEquals("金秋登录有礼", text(view, R.id.tv_dialog));
		assertEquals("推荐指数：⭐ ⭐ ⭐ ⭐ ⭐ ", text(view, R.id.tv_hot_dialog));
		assertGrey(view, R.id.tv_bg_dialog);
		assertGrey(view, R.id.btn_jl_1);
		for (int id : new int[] { R.id.btn_open, R.id.btn_share }) {
			View button = view.findViewById(id);
			// Both buttons get a translucent grey background with alpha 100 of 255, and a click
			// leaves no started activity.
			assertEquals(Color.argb(100, 150, 150, 150), ((ColorDrawable) button.getBackground()).getColor());
			button.performClick();
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertTrue(dialog.isShowing());
		}
		view.findViewById(R.id.btn_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
