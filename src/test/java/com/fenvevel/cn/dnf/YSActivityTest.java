/*
 * Tests YSActivity, which fetches a comma-separated list of a=b entries and rewrites the typed
 * text with it. open waits until no ProgressDialog shows. convert types into edt_a, taps btn_go
 * and polls until edt_b has text. StubServer.override swaps the list's body for one test, and
 * clear restores it. The last input is saved to share_ct.db and refilled on the next open, so the
 * @Before hook deletes that file.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The word converter. */
@RunWith(RobolectricTestRunner.class)
public class YSActivityTest {

	/**
	 * The key the tests pass to StubServer.override to replace the list's body.
	 */
	private static final String LIST = "dz.apphost.example/web/emoji.js";
	private final File saved = new File("mnt/sdcard/SYBC/share_ct.db");

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void nothingSaved() {
		saved.delete();
	}

	@After
	public void clear() {
		StubServer.clearOverrides();
	}

	/** Opens the converter and waits for its word list. */
	private static YSActivity open(Intent intent) {
		YSActivity activity = Robolectric.buildActivity(YSActivity.class, intent).setup().get();
		Screens.idleUntil("the word list", () -> !Screens.loading());
		return activity;
	}

	private static String text(YSActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the input, taps 转换 and waits for the result. */
	private static String convert(YSActivity activity, String input) {
		((TextView) activity.findViewById(R.id.edt_a)).setText(input);
		activity.findViewById(R.id.btn_go).performClick();
		// Waiting on the result text as well as the dialog keeps a check made before loading
		// begins from passing early.
		Screens.idleUntil("the result", () -> !Screens.loading() && text(activity, R.id.edt_b).length() > 0);
		return text(activity, R.id.edt_b);
	}

	@Test
	public void theConverterAppliesTheListInOrderAndKeepsTheInputForTheNextOpen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.idleUntil("the first list", () -> !Screens.loading());
		main.findViewById(R.id.btn_ys).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		YSActivity activity = open(intent);
		// The default list has eight entries.
		assertEquals("当前词库总量：8", text(activity, R.id.v_num));

		// Both default entries apply to one input: 菜鸟 becomes 萌新 and 闭嘴 becomes 请安静一下.
		assertEquals("你这个萌新，请安静一下", convert(activity, "你这个菜鸟，闭嘴"));
		assertEquals("你这个菜鸟，闭嘴", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// The raw input is saved, not the result, and a fresh open with the same intent refills
		// edt_a from it.
		assertEquals("你这个菜鸟，闭嘴", text(open(intent), R.id.edt_a));
	}

	@Test
	public void copyAndShareNeedAResultAndCleanEmptiesBoth() {
		// A null intent is enough; the converter runs without extras.
		YSActivity activity = open(null);
		activity.findViewById(R.id.btn_go).performClick();
		assertEquals("请输入要转换的内容！", ShowHuodongActivityTest.toast());
		// Before any result exists, copy and share each show exactly one toast asking for a result
		// and start nothing.
		for (int button : new int[] { R.id.btn_copy, R.id.btn_send }) {
			int shown = ShadowToast.shownToastCount();
			activity.findViewById(button).performClick();
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals("请先生成文明！", ShowHuodongActivityTest.toast());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());

		convert(activity, "笨蛋");
		activity.findViewById(R.id.btn_copy).performClick();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// With the default list 笨蛋 converts to 小可爱. Copy puts that on the clipboard, and share
		// wraps it as EXTRA_TEXT in a chooser.
		assertEquals("小可爱", cm.getText().toString());
		activity.findViewById(R.id.btn_send).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("小可爱", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.btn_clean).performClick();
		assertEquals("", text(activity, R.id.edt_a));
		assertEquals("", text(activity, R.id.edt_b));
		assertEquals("🥺 文明不见了...", ShowHuodongActivityTest.toast());
	}

	@Test
	public void theWordListDialogShowsTheSizeAndOpensTheListsDocument() {
		YSActivity activity = open(null);
		activity.findViewById(R.id.btn_ciku).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("当前词库数量：8"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// idleFor(0) runs what the button click queued, so the started intent is recorded.
		Screens.idleFor(0);
		Intent doc = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowHuodongActivity.class.getName(), doc.getComponent().getClassName());
		assertTrue(doc.getStringExtra("url").startsWith("https://docs.qq.com/"));
		assertEquals("关于词库", doc.getStringExtra("title"));
	}

	@Test
	public void onlyEntriesOfExactlyTwoPartsApply() {
		// Of these five entries only 丁=戊 and 戊=己 change anything. In order, 丁 becomes 戊 and then
		// 己, and 甲 stays, giving 甲己. The count still shows all five entries.
		StubServer.override(LIST, "甲=乙=丙,甲,=,丁=戊,戊=己");
		YSActivity activity = open(null);
		assertEquals("当前词库总量：5", text(activity, R.id.v_num));
		assertEquals("甲己", convert(activity, "甲丁"));
	}

	@Test
	public void entriesReplaceAsPlainText() {
		// ( and $ are special in regular expressions, so the result （100$ shows that both sides of
		// an entry are used as literal text.
		StubServer.override(LIST, "(=（,元=$");
		YSActivity activity = open(null);
		assertEquals("（100$", convert(activity, "(100元"));
	}

	@Test
	public void withoutTheWordListTheInputPassesThrough() {
		// With the list unavailable, the activity shows a network toast, leaves the count empty
		// and returns the input unchanged.
		StubServer.override(LIST, null);
		YSActivity activity = open(null);
		assertEquals("好像网络有点不给力...", ShowHuodongActivityTest.toast());
		assertEquals("", text(activity, R.id.v_num));
		assertEquals("菜鸟", convert(activity, "菜鸟"));
	}

	@Test
	public void backTwiceLeaves() {
		YSActivity activity = open(null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回主页", ShowHuodongActivityTest.toast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
