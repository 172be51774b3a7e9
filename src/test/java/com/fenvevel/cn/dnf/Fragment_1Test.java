/*
 * Tests the current-activities tab and the rules the four list tabs share, using helpers inherited
 * from Tabs such as open, row, text and latest. FEEDS and LISTS are indexed by tab: the address
 * the stub serves for tabs 0 to 3 and the ListView each tab fills. feed(n) builds a body of n
 * records that carries every key the tabs read, so a test can set a list's length. The tests cover
 * the list and its dialog, reloading and scrolling, row limits, failed or malformed loads,
 * recycled rows, the countdown and the text cutter.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BiFunction;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** 活动, the current activities; then the rules the list tabs rest on. */
public class Fragment_1Test extends Tabs {

	private static final String[] FEEDS = { "dnf.qq.com/activityCenter2018/js/Dnf_actListOnline_1.js",
			"dnf.qq.com/activityCenter2018/js/Dnf_actListOffline_3.js",
			"dnf.qq.com/webplat/info/news_version3/119/495/m388/index.js",
			"apps.game.qq.com/cgi-bin/ams/module/ishow/V1.0/query/workList_inc.cgi" };
	/**
	 * Tabs 0 and 3 fill list_blogs1 and tabs 1 and 2 list_blogs; the refresh buttons further down
	 * follow the same split.
	 */
	private static final int[] LISTS = { R.id.list_blogs1, R.id.list_blogs, R.id.list_blogs, R.id.list_blogs1 };
	private static final String SUMMARY = "每天登录签到，累计7天领取冬日礼盒。";

	/** The countdown a row shows: whole days from now to the end time. */
	private static String countdown(String end) {
		// Whole days from the run's clock, so the expected values shift from day to day: an end 5
		// days and 3 hours away gives 5天, and 0 or fewer days gives 已结束.
		long days = ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDateTime.parse(end.replace(' ', 'T')));
		return days > 0 ? days + "天" : "已结束";
	}

	@Test
	public void theActivitiesShowAndTheirDialogOpensSharesAndCloses() {
		MainActivity activity = open(0);
		ListView list = (ListView) activity.findViewById(R.id.list_blogs1);
		assertEquals(4, list.getCount());
		String[] ends = { "2026-12-31 23:59:59", "2027-01-20 23:59:59", "2026-12-20 06:00:00", "2026-11-30 23:59:59" };
		for (int i = 0; i < ends.length; i++) {
			// Rows are numbered from 1.
			assertEquals(i + 1 + "", text(row(list, i), R.id.tv_num));
			assertEquals(countdown(ends[i]), text(row(list, i), R.id.tv_time3));
		}
		View row = row(list, 0);
		assertEquals("冬日暖心签到", text(row, R.id.tv));
		assertEquals(SUMMARY, text(row, R.id.tv_jj));
		assertEquals("2026-12-01 00:00:00", text(row, R.id.tv_time));
		assertEquals("2026-12-31 23:59:59", text(row, R.id.tv_time2));
		assertEquals(0xdc2828, picture(row, R.id.tv_bg));

		list.performItemClick(row, 0, 0);
		Dialog dialog = latest();
		View view = root(dialog);
		assertEquals("冬日暖心签到", text(view, R.id.tv_dialog));
		assertEquals(SUMMARY, text(view, R.id.tv_jj_dialog));
		assertEquals("2026-12-01 00:00:00", text(view, R.id.tv_time_dialog));
		assertEquals("2026-12-31 23:59:59", text(view, R.id.tv_time2_dialog));
		assertEquals(countdown("2026-12-31 23:59:59"), text(view, R.id.tv_time3_dialog));
		// sExtChar1 is 3, and one star always leads.
		assertEquals("推荐指数：⭐ ⭐ ⭐ ⭐ ", text(view, R.id.tv_hot_dialog));
		assertEquals(0xdc2828, picture(view, R.id.tv_bg_dialog));
		assertEquals(View.VISIBLE, view.findViewById(R.id.lay_jiangli).getVisibility());
		assertEquals(0xfadc1e, picture(view, R.id.btn_jl_1));
		assertEquals(0xfa7878, picture(view, R.id.btn_jl_4));

		// Open starts ShowHuodongActivity with the url, title, comment and pic_url extras.
		view.findViewById(R.id.btn_open).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowHuodongActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://dnf.qq.com/act/a20261201/index.html", open.getStringExtra("url"));
		assertEquals("冬日暖心签到", open.getStringExtra("title"));
		assertEquals(SUMMARY, open.getStringExtra("comment"));
		assertEquals("https://dnf.qq.com/pic/act1.png", open.getStringExtra("pic_url"));

		view.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text joins title, summary, remaining time and link with line breaks.
		assertEquals("冬日暖心签到\n" + SUMMARY + "\n活动剩余时间：" + countdown("2026-12-31 23:59:59")
				+ "\n活动地址：https://dnf.qq.com/act/a20261201/index.html", share.getStringExtra(Intent.EXTRA_TEXT));

		view.findViewById(R.id.btn_close).performClick();
		assertFalse(dialog.isShowing());

		// sExtChar6 "0": no reward row.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(View.GONE, root(latest()).findViewById(R.id.lay_jiangli).getVisibility());
	}

	@Test
	public void refreshAndPullDownReloadAndBackToTopScrollsUp() {
		MainActivity activity = open(0);
		ListView list = (ListView) activity.findViewById(R.id.list_blogs1);
		// Each override changes what the next load returns, so the refresh button and the
		// pull-down must both fetch again; the count shows which body was used.
		StubServer.override(FEEDS[0], feed(2));
		activity.findViewById(R.id.btn_shuaxin1).performClick();
		settle();
		assertEquals(2, list.getCount());

		StubServer.override(FEEDS[0], feed(45));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout1);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		settle();
		assertEquals(45, list.getCount());
		assertFalse(swipe.isRefreshing());
		assertFalse(Screens.loading());

		list.setSelection(30);
		Screens.idleFor(100);
		assertEquals(30, list.getFirstVisiblePosition());
		activity.findViewById(R.id.btn_top).performClick();
		// Scrolling back needs looper time, so the test idles 3000 ms before checking the first
		// visible row.
		Screens.idleFor(3000);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	/** n records holding the keys every list tab reads, with pictures that never load. */
	private static String feed(int n) {
		StringBuilder feed = new StringBuilder("var list = [");
		for (int i = 1; i <= n; i++) {
			// Every record holds each key once, so each key's values form a list of length n and
			// the lists stay equal.
			feed.append("{\"sName\":\"a" + i + "\",\"sDescripion\":\"d\",\"dtBegin\":\"2026-01-01\",\"dtEnd\":\"2026-01-02\","
					+ "\"sBigImgUrl\":\"x\",\"sJoinActUrl\":\"x\",\"sExtChar1\":\"1\",\"sExtChar6\":\"0\",\"sExtChar7\":\"0\","
					+ "\"sExtChar8\":\"0\",\"sExtChar9\":\"0\",\"sTitle\":\"a\",\"infoPath\":\"/p\",\"dtReleaseDate\":\"d\",\"dtInputDT\":\"d\","
					+ "\"sProdName\":\"a\",\"sExtCharOne\":\"x\",\"sProdURL\":\"x\",\"iFlag\":\"1\"},");
		}
		return feed.append("];").toString();
	}

	@Test
	public void pastAndNewsKeepUpTo41RowsTheOtherListsAll() {
		// Past and news keep 41 of the 45 records; the activities and works tabs show all 45.
		int[] rows = { 45, 41, 41, 45 };
		for (int tab = 0; tab < 4; tab++) {
			StubServer.override(FEEDS[tab], feed(45));
			MainActivity activity = open(tab);
			assertEquals(rows[tab], ((ListView) activity.findViewById(LISTS[tab])).getCount());
		}
	}

	@Test
	public void unequalListsOrAFailedLoadKeepTheRowsShownAndCloseTheLoadingDialog() {
		int[] refresh = { R.id.btn_shuaxin1, R.id.btn_shuaxin, R.id.btn_shuaxin, R.id.btn_shuaxin1 };
		// A key of each tab's first list and none of the others: the lists come out of unequal length.
		String[] bodies = { "\"sName\":\"x\",\"sTitle\":\"x\",\"dtInputDT\":\"x\",", null };
		for (int tab = 0; tab < 4; tab++) {
			MainActivity activity = open(tab);
			ListView list = (ListView) activity.findViewById(LISTS[tab]);
			ListAdapter shown = list.getAdapter();
			String first = text(row(list, 0), R.id.tv_time);
			for (String body : bodies) {
				StubServer.override(FEEDS[tab], body);
				activity.findViewById(refresh[tab]).performClick();
				settle();
				assertFalse(Screens.loading());
				assertSame(shown, list.getAdapter());
				assertEquals(first, text(row(list, 0), R.id.tv_time));
				// A tap on the last row still reads the data the rows show.
				int last = list.getCount() - 1;
				list.performItemClick(row(list, last), last, last);
				settle();
			}
		}
	}

	@Test
	public void aPercentThatStartsNoEscapeLeavesEveryListLoading() {
		for (int tab = 0; tab < 4; tab++) {
			// A '%' followed by a space begins no URL escape; a body carrying it must still give
			// both records.
			StubServer.override(FEEDS[tab], "/* 100% */" + feed(2));
			MainActivity activity = open(tab);
			assertEquals(2, ((ListView) activity.findViewById(LISTS[tab])).getCount());
		}
	}

	@Test
	public void activitiesMissingAKeyTheirDialogReadsAreNotListed() {
		String feed = feed(2);
		// lastIndexOf finds the second record's link pair, which is 18 characters long, so the cut
		// leaves two names and one link; tabs 0 and 1 then list no rows.
		int link = feed.lastIndexOf("\"sJoinActUrl\":\"x\",");
		for (int tab = 0; tab < 2; tab++) {
			StubServer.override(FEEDS[tab], feed.substring(0, link) + feed.substring(link + 18));
			MainActivity activity = open(tab);
			assertEquals(0, ((ListView) activity.findViewById(LISTS[tab])).getCount());
		}
	}

	@Test
	public void aRecycledRowDropsThePictureOfItsEarlierRow() {
		String[] second = { "dnf.qq.com/pic/act2.png", "apps.game.qq.com/ishow/pic/work2.png" };
		int[] tabs = { 0, 3 };
		for (int i = 0; i < 2; i++) {
			// The second row's picture fails; reusing row 0's view for position 1 must clear the
			// first picture instead of keeping it.
			StubServer.override(second[i], null);
			ListView list = (ListView) open(tabs[i]).findViewById(R.id.list_blogs1);
			View row = row(list, 0);
			bitmap(row, R.id.tv_bg);
			list.getAdapter().getView(1, row, list);
			settle();
			assertNull(((ImageView) row.findViewById(R.id.tv_bg)).getDrawable());
		}
	}

	@Test
	public void theCountdownCountsDaysThenHoursThenMinutesElseEndedOrUnknown() {
		TimeZone zone = TimeZone.getDefault();
		// Fragment_1 and Fragment_2 each have a def_time taking the end time, then the time to
		// count from; both must give the same results.
		List<BiFunction<String, String, String>> countdowns = Arrays.asList(new Fragment_1()::def_time,
				new Fragment_2()::def_time);
		try {
			for (BiFunction<String, String, String> def_time : countdowns) {
				TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
				// 15 days and about 5 hours gives 15天.
				assertEquals("15天", def_time.apply("2026-12-31 23:59:59", "2026-12-16 19:00:00"));
				// An activity that ends later today still runs.
				assertEquals("4小时", def_time.apply("2026-12-16 23:59:59", "2026-12-16 19:00:00"));
				// Under an hour minutes show, so 30 minutes gives 30分钟; an end at or before now
				// gives 已结束, and an empty end 未知.
				assertEquals("30分钟", def_time.apply("2026-12-16 19:30:00", "2026-12-16 19:00:00"));
				assertEquals("已结束", def_time.apply("2026-12-16 19:00:00", "2026-12-16 19:00:00"));
				assertEquals("已结束", def_time.apply("2026-11-30 23:59:59", "2026-12-16 19:00:00"));
				assertEquals("未知", def_time.apply("", "2026-12-16 19:00:00"));
				// The day the clocks go forward has 23 hours.
				TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
				// 24 wall-clock hours minus the skipped hour is 23 real hours, so real elapsed
				// time is counted, not the calendar fields.
				assertEquals("23小时", def_time.apply("2026-03-09 00:00:00", "2026-03-08 00:00:00"));
				// A day shorter than an hour: clocks that jump 23½ hours on 1 March at 01:00.
				TimeZone.setDefault(new SimpleTimeZone(0, "Jump", Calendar.MARCH, 1, 0, 3600000, Calendar.APRIL, 1, 0, 0,
						23 * 3600000 + 1800000));
				// Midnight to midnight then spans only 30 real minutes, so the result drops to
				// minutes.
				assertEquals("30分钟", def_time.apply("2026-03-02 00:00:00", "2026-03-01 00:00:00"));
			}
		} finally {
			// The default zone is put back even when an assertion fails, so later tests run in
			// their usual zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void pastAndNewsCutWithoutLimitAtSize0AndNoHeadYieldsNothing() {
		// Each value sits between the head and the tail. With size 0 past and news take all three,
		// and a head that never occurs yields an empty list.
		String text = "\"k\":\"1\",\"k\":\"2\",\"k\":\"3\",";
		List<String> all = Arrays.asList("1", "2", "3");
		assertEquals(all, Fragment_2.def_getCenterTexts(text, "\"k\":\"", "\",", 0));
		assertEquals(all, Fragment_4.def_getCenterTexts(text, "\"k\":\"", "\",", 0));
		assertTrue(Fragment_1.def_getCenterTexts(text, "\"j\":\"", "\",").isEmpty());
	}
}
