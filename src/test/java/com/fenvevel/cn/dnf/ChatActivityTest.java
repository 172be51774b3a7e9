/*
 * Robolectric tests of the chat screen against a stub server that is started once for the class,
 * with its overrides cleared after each test. The helpers build the activity, render a message row
 * through the list adapter and check which side of the row shows. send fills the input, clicks
 * send, then idles until the list has grown by two, the sent message and its reply. The tests
 * cover the greeting, replies on failure or a non-JSON body, two sends in a row, copying, pictures
 * inside messages and leaving with a double back press.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvevel.cn.dnf.ai.nlp.TAipNlp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.StubServer;

/** The chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Reply the chat shows when a request fails or gives nothing usable; several tests compare
	 * against it.
	 */
	private static final String OFFLINE = "你好像没网，这可不行呀→_→[抠鼻态]";

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@After
	public void clear() {
		StubServer.clearOverrides();
	}

	private static ChatActivity open() {
		return Robolectric.buildActivity(ChatActivity.class).setup().get();
	}

	/** The row the list shows for the message at pos. */
	private static View row(ChatActivity activity, int pos) {
		// A null convertView makes the adapter build a fresh row, so each check sees that
		// position's own views rather than a recycled row.
		return activity.msgAdapter.getView(pos, null, activity.listView);
	}

	private static TextView bubble(ChatActivity activity, int pos, int side) {
		View row = row(activity, pos);
		// Side 0 is the assistant on the left and any other value the user on the right, as in
		// MsgItem; exactly one of the two layouts may be visible.
		assertEquals(View.VISIBLE, row.findViewById(side == 0 ? R.id.left_layout : R.id.right_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(side == 0 ? R.id.right_layout : R.id.left_layout).getVisibility());
		return (TextView) row.findViewById(side == 0 ? R.id.left_msg : R.id.right_msg);
	}

	/** Sends text and waits for the reply; returns the reply's bubble. */
	private static TextView send(ChatActivity activity, String text) {
		int before = activity.msg_list.size();
		activity.input_box.setText(text);
		activity.send_btn.performClick();
		// The input must be cleared as soon as send is clicked, before any reply arrives.
		assertEquals("", activity.input_box.getText().toString());
		Screens.idleUntil("the reply", () -> activity.msg_list.size() == before + 2);
		// The user's message lands at before and the assistant's reply at before + 1.
		return bubble(activity, before + 1, 0);
	}

	@Test
	public void theChatGreetsAndAnswersWhatIsSent() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.idleUntil("the first list", () -> !Screens.loading());
		main.findViewById(R.id.btn_chat).performClick();
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The chat opens with two assistant greetings, so the first text sent goes to position 2
		// and its reply to 3.
		assertEquals(2, activity.msg_list.size());
		assertTrue(bubble(activity, 0, 0).getText().toString().startsWith("嗨！"));
		assertTrue(bubble(activity, 1, 0).getText().toString().startsWith("我是 微信公众号"));

		TextView answer = send(activity, "你好");
		assertEquals("你好", bubble(activity, 2, 1).getText().toString());
		assertEquals("绿豆芽小助手听到你说：你好", answer.getText().toString());

		// With the box already cleared, a click sends nothing: after idling the list still holds
		// four messages.
		activity.send_btn.performClick();
		Screens.idleFor(100);
		assertEquals(4, activity.msg_list.size());
	}

	@Test
	public void aFailedOrEmptyReplyShowsOfflineAndAReplyThatIsNotJsonShowsRaw() {
		ChatActivity activity = open();
		// A null override makes the stub fail the request, which yields the offline line; a plain
		// text body is not JSON and is shown unchanged as the reply.
		StubServer.override("api.ai.qq.com/fcgi-bin/nlp/nlp_textchat", null);
		assertEquals(OFFLINE, send(activity, "在吗").getText().toString());
		StubServer.override("api.ai.qq.com/fcgi-bin/nlp/nlp_textchat", "服务维护中");
		assertEquals("服务维护中", send(activity, "在吗").getText().toString());

		StubServer.clearOverrides();
		// A client that signs with the wrong key also ends with the offline line.
		activity.NlpClient = new TAipNlp(ChatActivity.AppID, "wrong");
		assertEquals(OFFLINE, send(activity, "在吗").getText().toString());
	}

	@Test
	public void twoMessagesSentBeforeAReplyGetAReplyEach() {
		ChatActivity activity = open();
		// Both sends happen before the looper runs, so the user messages sit at 2 and 3 and the
		// replies at 4 and 5; the replies are compared as a set because their order is not fixed.
		for (String text : new String[] { "一", "二" }) {
			activity.input_box.setText(text);
			activity.send_btn.performClick();
		}
		Screens.idleUntil("both replies", () -> activity.msg_list.size() == 6);
		Set<String> replies = new HashSet<>();
		for (int i = 4; i < 6; i++) {
			replies.add(bubble(activity, i, 0).getText().toString());
		}
		assertEquals(new HashSet<>(Arrays.asList("绿豆芽小助手听到你说：一", "绿豆芽小助手听到你说：二")), replies);
	}

	@Test
	public void copyPutsTheMessageOnTheClipboard() {
		ChatActivity activity = open();
		// The context menu item with id 1 is chosen for position 1, the second greeting, whose
		// text must reach the clipboard and raise a toast.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(activity, 1), 1, 1);
		activity.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("我是 微信公众号【游戏活动汇总】小助手(绿豆芽)，你叫什么", cm.getText().toString());
		assertEquals("已复制", ShowHuodongActivityTest.toast());
	}

	@Test
	public void imagesInAMessageLoadFromTheirAddress() {
		ChatActivity activity = open();
		TextView answer = send(activity, "<img src=\"http://dz.app.example/img/chat.png\">");
		for (TextView msg : new TextView[] { bubble(activity, 2, 1), answer }) {
			// The user's bubble and the reply both hold the img tag, so each must carry exactly
			// one ImageSpan.
			ImageSpan[] images = ((Spanned) msg.getText()).getSpans(0, msg.length(), ImageSpan.class);
			assertEquals(1, images.length);
			// chat.png is 40 x 24; a failed load shows the framework's placeholder instead.
			assertEquals(40, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth());
			// The span's bounds must match the picture too, not only its bitmap.
			assertEquals(24, images[0].getDrawable().getBounds().height());
		}
	}

	@Test
	public void aPictureThatFailsShowsNeitherAnEarlierPictureNorStopsTheApp() {
		ChatActivity activity = open();
		List<Throwable> uncaught = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread, such as a picture load's, are collected instead of
		// crashing the run, and the old handler is put back in finally; the final assertion then
		// fails if any occurred.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			send(activity, "<img src=\"http://dz.app.example/img/chat.png\">");
			// One address that does not exist and one that is not a picture; after the 40-pixel
			// picture has loaded, neither reply may reuse that bitmap.
			for (String failing : new String[] { "http://dz.app.example/img/none.png", "http://dz.apphost.example/web/emoji.js" }) {
				TextView answer = send(activity, "<img src=\"" + failing + "\">");
				ImageSpan image = ((Spanned) answer.getText()).getSpans(0, answer.length(), ImageSpan.class)[0];
				assertFalse(image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), uncaught);
	}

	@Test
	public void backTwiceLeaves() {
		ChatActivity activity = open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts and keeps the activity; the second finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回主页", ShowHuodongActivityTest.toast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
