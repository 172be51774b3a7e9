/*
 * Tests the about tab, which loads a version page from the stub at PAGE and shows its notice and
 * intro texts. If the page fails, the default texts stay. If its version is newer than the app's,
 * an update dialog appears when the tab opens or on a check: confirm opens the download link and
 * finishes the app, and cancel finishes it too. Other tests cover the SDK share row, the system
 * share, the tip link, feedback, the sponsor list and the agreement dialog.
 */
package com.fenvevel.cn.dnf;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.tauth.Tencent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** 关于, the about page and its rows. */
public class Fragment_3Test extends Tabs {

	private static final String PAGE = "dz.app.example/web/dnf_fuli_20210522.html";
	/**
	 * Page whose version field is newer than the app's and whose download field holds the link the
	 * update dialog must open.
	 */
	private static final String NEWER = "<title>新</title>软件版本bb【20210627】bb下载地址xz【http://dz.app.example/new.apk】xz";
	/**
	 * Download link that both share rows carry.
	 */
	private static final String APK = "http://dz.app.example/download/app.apk";

	private static String shown(MainActivity activity, int id) {
		return text(activity.findViewById(android.R.id.content), id);
	}

	@Test
	public void theAboutPageShowsItsNoticeAndIntroAndItsRowsShareAndOpen() {
		MainActivity activity = open(4);
		assertEquals("2026年12月公告：\n1. 冬日暖心签到已上线，记得每天签到。\n2. 当前版本20210626。", shown(activity, R.id.gonggao));
		assertEquals("本软件汇总DNF游戏的活动、资讯和作品，方便随时查看。\n活动倒计时按天计算。", shown(activity, R.id.jieshao));
		// The page's version is the app's: nothing to ask.
		assertFalse(latest() instanceof AlertDialog);

		View qqShare = activity.findViewById(R.id.l_share);
		qqShare.performClick();
		// With no app for the share scheme the SDK reports error -6 and the tab toasts it; once an
		// activity with an ACTION_VIEW filter for that scheme is registered, the same click starts
		// it for a result.
		assertEquals("分享失败：errorCode: -6, errorMsg: QQ is not installed, errorDetail: mqqapi://share/to_fri",
				ShadowToast.getTextOfLatestToast());
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(qq);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("mqqapi");
		packages.addIntentFilterForActivity(qq, filter);
		qqShare.performClick();
		IntentForResult toQQ = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Tencent.REQUEST_QQ_SHARE, toQQ.requestCode);
		assertEquals("mqqapi://share/to_fri", toQQ.intent.getDataString());
		assertEquals(APK, toQQ.intent.getStringExtra("targetUrl"));

		activity.findViewById(R.id.l_share_all).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n下载地址：" + APK));

		activity.findViewById(R.id.l_dashang).performClick();
		// The tip row opens an app link by its scheme; only the prefix is checked.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("alipays://platformapi/startapp?"));

		activity.findViewById(R.id.l_repost).performClick();
		assertEquals("意见反馈", ShadowToast.getTextOfLatestToast());
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowHuodongActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("https://support.qq.com/products/YOUR_PRODUCT_ID", feedback.getStringExtra("url"));
		assertEquals("意见反馈", feedback.getStringExtra("title"));
	}

	@Test
	public void theSponsorListAndTheAgreementShowAndTheAgreementsCancelClosesTheApp() throws Exception {
		MainActivity activity = open(4);
		activity.findViewById(R.id.zhuye).performClick();
		AlertDialog sponsors = (AlertDialog) latest();
		assertEquals("赞助支持", text(root(sponsors), R.id.alertTitle));
		assertEquals("感谢以下赞助支持的朋友，排名不分先后！\n\n示例用户甲：10元\n示例用户乙：5元\n示例用户丙：2元",
				text(root(sponsors), android.R.id.message));
		// Confirming the sponsor list only closes it.
		sponsors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(sponsors.isShowing());

		activity.findViewById(R.id.kaiyuan).performClick();
		AlertDialog agreement = (AlertDialog) latest();
		assertTrue(text(root(agreement), R.id.tv_content).contains("《隐私政策》和《用户协议》"));
		// Agree closes the agreement and leaves the app running.
		root(agreement).findViewById(R.id.tv_agree).performClick();
		assertFalse(agreement.isShowing());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.kaiyuan).performClick();
		root(latest()).findViewById(R.id.tv_cancel).performClick();
		// Cancel writes "0" to the first-open file on external storage before finishing the app.
		assertEquals("0", new String(Files.readAllBytes(Paths.get("mnt/sdcard/RM/FirstOpen.db")), UTF_8));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkingForUpdatesSaysLatestOrOffersTheNewerDownload() {
		MainActivity activity = open(4);
		View update = activity.findViewById(R.id.l_update);
		update.performClick();
		settle();
		assertEquals("已经是最新版，感谢支持...", ShadowToast.getTextOfLatestToast());
		// The check must close its loading dialog whether or not an update is found.
		assertFalse(Screens.loading());

		StubServer.override(PAGE, NEWER);
		update.performClick();
		settle();
		assertFalse(Screens.loading());
		AlertDialog dialog = (AlertDialog) latest();
		assertEquals("发现新版本：", text(root(dialog), R.id.alertTitle));
		// Confirm starts a VIEW on the page's link and finishes the app.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dz.app.example/new.apk", download.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewerPageAsksAsTheTabOpensAndCancelClosesTheApp() {
		StubServer.override(PAGE, NEWER);
		MainActivity activity = open(4);
		AlertDialog dialog = (AlertDialog) latest();
		assertEquals("发现新版本：", text(root(dialog), R.id.alertTitle));
		// Cancel finishes the app without starting any download.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void leavingTheTabBeforeItsPageLoadsLeavesTheAppRunning() {
		StubServer.override(PAGE, NEWER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tabs);
		tabs.getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tab is left at once, before the looper can run what the page's load posts.
		tabs.getChildAt(0).performClick();
		// The pending switch runs now, so the about fragment is gone before the load's result is
		// handled.
		activity.getSupportFragmentManager().executePendingTransactions();
		settle();
		assertFalse(latest() instanceof AlertDialog);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aFailedPageKeepsTheDefaultTextsAndCheckingClosesItsLoadingDialog() {
		StubServer.override(PAGE, null);
		MainActivity activity = open(4);
		// A failed page leaves the layout's default notice text, and a later check opens no update
		// dialog.
		assertEquals("公告", shown(activity, R.id.gonggao));
		activity.findViewById(R.id.l_update).performClick();
		settle();
		assertFalse(Screens.loading());
		assertFalse(latest() instanceof AlertDialog);
	}
}
