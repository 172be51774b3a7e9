/*
 * Tests ShowHuodongActivity through the platform android.webkit.WebView that its SDK WebView
 * wraps, and through that view's Robolectric shadow. Pages arrive either as explicit intents with
 * url and title extras or as BROWSABLE VIEW links. One such link is resolved by a worker that
 * follows a 302 and posts the load back to the main looper. Further tests cover the back key,
 * sharing, the FAQ dialog, url routing and downloads. The Choreographer is paused before each
 * test, and StubServer overrides are cleared after it.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** The web page. */
@RunWith(RobolectricTestRunner.class)
public class ShowHuodongActivityTest {

	private static final String ACT = "https://dnf.qq.com/act/a20261201/index.html";

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void paused() {
		// Frames then take no time of their own, so the 2 s of the back key pass only when told.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void clear() {
		// Undoes any StubServer.override, so the next test starts from the default responses.
		StubServer.clearOverrides();
	}

	private static ActivityController<ShowHuodongActivity> open(Intent intent) {
		return Robolectric.buildActivity(ShowHuodongActivity.class, intent).setup();
	}

	/**
	 * A link as another app would send it: ACTION_VIEW plus BROWSABLE, which resolveActivity
	 * matches against the manifest's filters.
	 */
	private static Intent link(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
	}

	private static WebView x5(Activity activity) {
		return (WebView) activity.findViewById(R.id.blog_web_wenzhang);
	}

	/**
	 * getView hands back the view under the SDK WebView. Casting it to the platform WebView lets
	 * ShadowWebView record loads, history and clients.
	 */
	private static android.webkit.WebView web(Activity activity) {
		return (android.webkit.WebView) x5(activity).getView();
	}

	private static ShadowWebView page(Activity activity) {
		return shadowOf(web(activity));
	}

	/**
	 * Reads the text from the app's custom toast layout, R.id.tv, rather than ShadowToast's plain
	 * text. YSActivityTest uses it too.
	 */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv)).getText().toString();
	}

	/**
	 * Calls onKeyDown directly and returns its result: true means the key was consumed, false
	 * means it was passed on.
	 */
	private static boolean back(Activity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aListsOpenLoadsThePageWithItsTitleThenThePagesTitle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHuodongActivity.class);
		intent.putExtra("url", ACT).putExtra("title", "冬日暖心签到").putExtra("comment", "每天签到").putExtra("pic_url", "https://dnf.qq.com/pic/act1.png");
		ShowHuodongActivity activity = open(intent).get();
		// The url extra is loaded during setup, with no looper idling needed.
		assertEquals(ACT, page(activity).getLastLoadedUrl());
		TextView title = (TextView) activity.findViewById(R.id.show_blog_web_title);
		assertEquals("冬日暖心签到", title.getText().toString());

		View progress = activity.findViewById(R.id.progressBar1_web);
		page(activity).getWebChromeClient().onProgressChanged(web(activity), 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		page(activity).getWebChromeClient().onProgressChanged(web(activity), 100);
		assertEquals(View.GONE, progress.getVisibility());
		page(activity).getWebViewClient().onPageFinished(web(activity), ACT);
		// Once the page finishes, the header changes from the intent's title to the WebView's
		// title, which must differ from it.
		assertEquals(x5(activity).getTitle(), title.getText().toString());
		assertFalse("冬日暖心签到".equals(title.getText().toString()));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout_web_wz);
		// SwipeRefreshLayout has no public getter for its listener, so mListener is read to
		// trigger a refresh as a pull would. The refresh must reload once and stop the spinner.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		assertEquals(1, page(activity).getReloadInvocations());
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void aUrlThatIsNoWebPageIsNotLoaded() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHuodongActivity.class);
		intent.putExtra("url", "file:///mnt/sdcard/RM/FirstOpen.db").putExtra("title", "协议");
		// A file: url is refused, so loadUrl is never reached.
		assertNull(page(open(intent).get()).getLastLoadedUrl());
	}

	@Test
	public void anOutsideLinkLoadsItAndAFurtherLinkLoadsTheTargetOfIts302() {
		Intent intent = link("https://dnf.qq.com/act/a20261025/index.html");
		// Resolving through the package manager proves that such links are routed to this activity
		// before the test opens it.
		ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
		assertEquals(ShowHuodongActivity.class.getName(), target.getClassName());
		ActivityController<ShowHuodongActivity> controller = open(intent.setComponent(target));
		ShowHuodongActivity activity = controller.get();
		assertEquals("https://dnf.qq.com/act/a20261025/index.html", page(activity).getLastLoadedUrl());

		// This link is expected to answer with a 302. The activity follows it off the main thread
		// and loads its target, ACT.
		controller.newIntent(link("http://dz.app.example/s/act1"));
		// A frame runs, so the load the worker posts is not held behind the pending layout pass.
		Screens.idleFor(20);
		// idleUntil polls in real time because the redirect is fetched on a worker thread.
		Screens.idleUntil("the 302's target", () -> ACT.equals(page(activity).getLastLoadedUrl()));
	}

	@Test
	public void backGoesBackInThePageElseASecondPressWithin2sCloses() {
		ShowHuodongActivity activity = open(link(ACT)).get();
		// Two history entries give the page something to go back to, so the first press goes back
		// in the page and shows no toast.
		page(activity).pushEntryToHistory(ACT);
		page(activity).pushEntryToHistory("https://dnf.qq.com/act/a20261101/index.html");
		assertTrue(back(activity));
		assertEquals(1, page(activity).getGoBackInvocations());
		assertEquals(0, ShadowToast.shownToastCount());

		// The next press is not consumed by the page: it returns false and shows the exit hint.
		assertFalse(back(activity));
		assertEquals("再按一次返回主页", toast());
		// 2100 ms is past the 2 s window, so this press only re-arms the hint, and the press after
		// it, within the window, finishes.
		Screens.idleFor(2100);
		back(activity);
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareToQqFillsTheEmptyFieldsAndReachesQq() {
		ShowHuodongActivity activity = open(link(ACT)).get();
		View share = activity.findViewById(R.id.blog_web_back_share);
		share.performClick();
		// With nothing able to take the share intent, the click only shows a failure toast.
		assertEquals("分享失败！", toast());

		// Registering this component with a VIEW filter for the mqqapi scheme makes the share
		// intent resolvable, so the second click starts it for a result.
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mqqapi");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
		share.performClick();
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("mqqapi://share/to_fri", sent.intent.getDataString());
		Bundle extras = sent.intent.getExtras();
		// The intent carries the page's url and the WebView's title. The summary, image and app
		// name take the values asserted below.
		assertEquals(ACT, extras.getString("targetUrl"));
		assertEquals(x5(activity).getTitle(), extras.getString("title"));
		assertEquals("点击这里进入", extras.getString("summary"));
		assertEquals("http://www.app-site.example/img/logo.png", extras.getString("imageUrl"));
		assertEquals("DNF羊毛", extras.getString("appName"));
		assertEquals(1, extras.getInt("req_type"));
	}

	@Test
	public void theFaqMarksQuestionsAndAnswersRed() {
		ShowHuodongActivity activity = open(link(ACT)).get();
		activity.findViewById(R.id.blog_web_back_question).performClick();
		// A short looper step lets the dialog's show run before it is read.
		Screens.idleFor(20);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spanned message = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
		assertTrue(message.toString().contains("当前链接：" + ACT));
		ForegroundColorSpan[] red = message.getSpans(0, message.length(), ForegroundColorSpan.class);
		// There are four red spans in all, covering two 问： and two 答： markers. split with limit -1
		// keeps trailing empty pieces, so the number of pieces minus one equals the number of
		// matches.
		assertEquals(4, red.length);
		String marked = "";
		for (ForegroundColorSpan span : red) {
			assertEquals(Color.RED, span.getForegroundColor());
			marked += message.subSequence(message.getSpanStart(span), message.getSpanEnd(span));
		}
		assertEquals(2, marked.split("问：", -1).length - 1);
		assertEquals(2, marked.split("答：", -1).length - 1);
	}

	@Test
	public void appSchemeLinksGoToOtherAppsAndWebLinksStayInThePage() {
		ShowHuodongActivity activity = open(link(ACT)).get();
		android.webkit.WebViewClient client = page(activity).getWebViewClient();
		// A non-web scheme goes to another app as ACTION_VIEW and returns true, and the page keeps
		// its last loaded url.
		assertTrue(client.shouldOverrideUrlLoading(web(activity), "alipays://platformapi/startapp?appId=1"));
		Intent out = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("alipays://platformapi/startapp?appId=1", out.getDataString());
		assertEquals(ACT, page(activity).getLastLoadedUrl());

		// A web link also returns true but is loaded in this same WebView, so no activity starts.
		assertTrue(client.shouldOverrideUrlLoading(web(activity), "https://dnf.qq.com/act/a20261101/index.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://dnf.qq.com/act/a20261101/index.html", page(activity).getLastLoadedUrl());

		// With no app for the scheme, the link is swallowed rather than crashing the page.
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities(true) makes an unresolvable startActivity throw
		// ActivityNotFoundException, so true here means the activity handled it.
		assertTrue(client.shouldOverrideUrlLoading(web(activity), "weixin://dl/business"));
	}

	@Test
	public void aDownloadLinkAsksThenEnqueuesIntoDownloads() {
		ShowHuodongActivity activity = open(link(ACT)).get();
		String file = "https://apps.game.qq.com/ishow/file/wallpaper1.png";
		// The arguments are url, user agent, content disposition, mime type and length. With an
		// empty disposition, the name shown is wallpaper1.png, the url's last segment.
		page(activity).getDownloadListener().onDownloadStart(file, "ua", "", "image/png", 100);
		Screens.idleFor(20);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("文件名称：wallpaper1.png\n保存位置：根目录/Download/",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		Screens.idleFor(20);
		assertEquals("取消下载...", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(dm).getRequestCount());

		page(activity).getDownloadListener().onDownloadStart(file, "ua", "", "image/png", 100);
		Screens.idleFor(20);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		Screens.idleFor(20);
		assertEquals("已进入下载状态...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals(file, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/wallpaper1.png"));
	}
}
