/*
 * Opens the third tab through Tabs.open and checks its news list: three rows, each with a numbered
 * title and a time. Tapping row 1 starts ShowHuodongActivity with the article's url and with the
 * title minus its "2、" number prefix.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** 资讯, the news. */
public class Fragment_4Test extends Tabs {

	@Test
	public void newsShowNumberedWithTheirDatesAndATapOpensTheArticle() {
		MainActivity activity = open(2);
		ListView list = (ListView) activity.findViewById(R.id.list_blogs);
		assertEquals(3, list.getCount());
		View row = row(list, 1);
		assertEquals("2、冬日暖心签到活动说明", text(row, R.id.tv_title));
		assertEquals("2026-12-08 15:30:00", text(row, R.id.tv_time));

		// performItemClick goes through the list's item-click listener with position 1, so the
		// intent must carry row 1's data.
		list.performItemClick(row, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowHuodongActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://dnf.qq.com/gicp/news/495/12346.html", intent.getStringExtra("url"));
		assertEquals("冬日暖心签到活动说明", intent.getStringExtra("title"));
	}
}
