/*
 * Opens the fourth tab and drives its works list, where each row shows a number, a name, a time
 * and a loaded picture, and a tap asks for confirmation. The positive button enqueues one
 * DownloadManager request into the public Downloads directory. For row 0 the file is named 雪夜剑魂
 * followed by wallpaper1.png, the url's last segment. The negative button only shows a toast and
 * enqueues nothing.
 */
package com.fenvevel.cn.dnf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** 作品, the works. */
public class Fragment_6Test extends Tabs {

	@Test
	public void worksShowAndATapAsksThenDownloadsIntoDownloadsOrCancels() {
		MainActivity activity = open(3);
		ListView list = (ListView) activity.findViewById(R.id.list_blogs1);
		assertEquals(3, list.getCount());
		View row = row(list, 0);
		assertEquals("1", text(row, R.id.tv_num));
		assertEquals("雪夜剑魂", text(row, R.id.tv));
		assertEquals("2026-12-14 20:15:00", text(row, R.id.tv_time));
		// picture waits until the image has loaded and masks off alpha, so the value compared is
		// the RGB of the bitmap's centre pixel.
		assertEquals(0x5a3c1e, picture(row, R.id.tv_bg));

		list.performItemClick(row, 0, 0);
		AlertDialog dialog = (AlertDialog) latest();
		View view = root(dialog);
		assertEquals("下载该文件？", text(view, R.id.alertTitle));
		assertEquals("文件名称：雪夜剑魂wallpaper1.png\n保存位置：根目录/Download/", text(view, android.R.id.message));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle lets the worker thread behind the button finish and runs what it posted, so the
		// request and the toast exist before the asserts.
		settle();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0); // the first id
		assertEquals(Uri.parse("https://apps.game.qq.com/ishow/file/wallpaper1.png"), shadowOf(request).getUri());
		File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		assertEquals(new File(downloadsDir, "雪夜剑魂wallpaper1.png").getPath(), shadowOf(request).getDestination().getPath());
		assertEquals("已进入下载状态...", ShadowToast.getTextOfLatestToast());

		list.performItemClick(row(list, 1), 1, 1);
		((AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("取消下载...", ShadowToast.getTextOfLatestToast());
		// Still one request: the cancelled tap on row 1 added nothing.
		assertEquals(1, downloads.getRequestCount());
	}
}
