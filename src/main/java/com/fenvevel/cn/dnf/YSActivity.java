/*
 * Turns text typed into edt_a into a converted version in edt_b by replacing every left side of a
 * downloaded ciku entry with its right side. onCreate posts a progress dialog and starts
 * loading_Thread, which fetches ciku_url off the UI thread into fanhuishuju and posts
 * LoadDoneRunnable to split it on the UI thread. Pressing btn_go queues ProgressRunnable and then
 * ConvertRunnable on the UI thread. ConvertRunnable saves the raw input to a file, which onCreate
 * restores on the next launch. m_pDialog is shared: ProgressRunnable must create it before either
 * runnable cancels it.
 */
package com.fenvevel.cn.dnf;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class YSActivity extends Activity {
	/**
	 * Fetched once per onCreate; the body is read as comma-separated entries of the form
	 * left=right.
	 */
	private String ciku_url = "http://dz.apphost.example/web/emoji.js";
	private TextView v_num;
	private EditText edt_a;
	private EditText edt_b;
	/**
	 * Stays null until LoadDoneRunnable splits a non-empty download; until then btn_ciku reports 0
	 * and ConvertRunnable copies the input unchanged.
	 */
	private String[] ciku;
	/**
	 * Written by the background thread, then read on the UI thread by LoadDoneRunnable, which that
	 * thread posts only after the write.
	 */
	private String fanhuishuju;
	private ImageView blog_back;
	private Button btn_go;
	private Button btn_clean;
	private Button btn_copy;
	private Button btn_send;
	private Button btn_ciku;
	/**
	 * Copied from edt_a on btn_go, then rewritten in place by ConvertRunnable, entry by entry.
	 */
	private String inputText;
	/**
	 * def_read builds its path by plain concatenation, so the trailing slash is needed there;
	 * def_save passes it as a parent directory.
	 */
	private String m_File = "mnt/sdcard/SYBC/";//保存目录
	/**
	 * Replaced by a new dialog each time ProgressRunnable runs; the cancel calls close whichever
	 * dialog is current.
	 */
	private ProgressDialog m_pDialog;// 对话框

	/**
	 * These handlers are created while the activity is constructed on the UI thread, so everything
	 * posted to them runs on that thread.
	 */
	private Handler mHandler1 = new Handler();
	private Runnable mRunnable1 = new LoadDoneRunnable();

	private Handler mHandlerdoing = new Handler();
	private Runnable mRunnablerdoing = new ConvertRunnable();

	private Handler mHandlerdialog = new Handler();
	private Runnable mRunnablerdialog = new ProgressRunnable();

	private Toast toast;// 气泡提示
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui.jin");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysbc_main);
		// mkdir creates only the last level of the path, not any missing parents.
		File file = new File(m_File);
		if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
		}
		v_num = (TextView) findViewById(R.id.v_num);
		edt_a = (EditText) findViewById(R.id.edt_a);
		edt_b = (EditText) findViewById(R.id.edt_b);

		// def_read returns "" when the file is missing or unreadable, which leaves edt_a empty on
		// first launch.
		String saved = def_read("share_ct.db");
		if (saved != "" && !saved.equalsIgnoreCase("")) {
			edt_a.setText(saved);
		} else {
			edt_a.setText("");
		}

		blog_back = (ImageView) findViewById(R.id.blog_back_ysbc);
		// A new ShowListener is made for each view; they all share one switch on the clicked
		// view's id.
		blog_back.setOnClickListener(new ShowListener());
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_clean = (Button) findViewById(R.id.btn_clean);
		btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_ciku = (Button) findViewById(R.id.btn_ciku);
		btn_ciku.setOnClickListener(new ShowListener());
		btn_send.setOnClickListener(new ShowListener());
		btn_clean.setOnClickListener(new ShowListener());
		btn_go.setOnClickListener(new ShowListener());
		btn_copy.setOnClickListener(new ShowListener());

		// One task shows the progress dialog and the other downloads the word list.
		// LoadDoneRunnable closes that dialog; the dialog is queued on the UI thread first, so it
		// exists by then.
		mHandlerdialog.post(mRunnablerdialog);
		new Thread(new loading_Thread()).start();

	}

     //发送分享
	public void def_share_all(String txt) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "发送分享");

		shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
		startActivity(Intent.createChooser(shareIntent, "发送分享"));
	}

	/**
	 * Follows at most one 302 redirect by hand, since automatic redirects are off, and sends the
	 * first reply's Set-Cookie value as Cookie on the second request. Lines are joined with no
	 * separator, so a body of "a=b" newline "c=d" comes back as "a=bc=d". Any exception returns
	 * "", because result is only assigned after the whole body is read.
	 */
	public String def_new_urlGet(String url) {
		String result = "";
		try {
			StringBuffer sb = new StringBuffer();
			System.out.println("访问地址:" + url);
			URL u1 = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) u1
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects(false);
			connection.addRequestProperty("Accept-Charset", "UTF-8;");
			connection
					.addRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
			connection.addRequestProperty("Referer", "http://www.apphost.example/");
			connection.connect();
			// Only HTTP_MOVED_TEMP is followed; any other status goes straight to reading the
			// body.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String redUrl = connection.getHeaderField("Location");
				String cookieVal = connection.getHeaderField("Set-Cookie");
				URL url2 = new URL(redUrl);
				connection = (HttpURLConnection) url2.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Cookie", cookieVal);
				connection.addRequestProperty("Accept-Charset", "UTF-8;");
				connection
						.addRequestProperty("User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
				connection.addRequestProperty("Referer",
						"http://www.apphost.example/");
				connection.connect();
				System.out.println("跳转地址:" + redUrl);
			}
			InputStream in = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(in, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			br.close();
			isr.close();
			in.close();
			System.out.println(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 复制剪切板
	public void def_copy(String txt)
	{
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cm.setText(txt);
	}

	// 创建文件以保存内容
	public void def_save(String text, String fileName) {
		// Overwrites the whole file. getBytes uses the platform default charset, UTF-8 on Android,
		// which matches the UTF-8 decoding in def_read.
		File f = new File(m_File, fileName);

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(f);
			outStream.write(text.getBytes());
		} catch (IOException e) {
			def_note("write sid 1: " + e);
		} finally {
			try {
				outStream.close();
			} catch (Exception e) {
				def_note("write sid 2: " + e);
			}
		}
	}

	// 读取保存的txt文件并返回内容
	public String def_read(String fileName) {
		String res = "";

		try {
			FileInputStream in = new FileInputStream(m_File + fileName);
			// The buffer is sized from available() and filled with a single read call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = new String(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 完美气泡提示
	public void def_note(String text) {
		// A fresh layout is inflated on every call, while the Toast object itself is created once
		// and then reused.
		View layout = getLayoutInflater().inflate(R.layout.toast,
				(ViewGroup) findViewById(R.id.tl));
		// Alpha runs from 0 to 255, so 180 leaves the background about 71% opaque.
		layout.getBackground().setAlpha(180);
		tv = (TextView) layout.findViewById(R.id.tv);
		tv.setText(text);
		if (toast != null) {
			toast.setView(layout);
		} else {
			toast = new Toast(YSActivity.this);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	// 创建对话框
	public void def_note2(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确认", new ConfirmListener());
		builder.setNegativeButton("取消", new CancelListener());
		builder.create().show();
	}

	//确定对话框
	class ConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	//取消对话框
	class CancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

    //确认退出
	public void def_exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("   确认退出 ？    ");

		builder.setPositiveButton("确认", new ExitConfirmListener());
		builder.setNegativeButton("取消", new ExitCancelListener());
		builder.create().show();
	}

	class ExitConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// finish alone would only close this activity; System.exit then ends the whole
			// process.
			finish();
			System.exit(0);
		}
	}

	class ExitCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	// 返回键需连按两次才关闭本Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dd = true;
		// For the back key super.onKeyDown is not called, so the default back handling does not
		// finish the activity; exit() decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			dd = false;
		} else {
			dd = super.onKeyDown(keyCode, event);
		}
		return dd;
	}

	boolean isExit;
	Handler mHandler = new ExitResetHandler();

	private void exit() {
		// The first press arms isExit and schedules message 0 to clear it after 2000 ms. Example:
		// presses at 0 ms and 1500 ms finish the activity; presses at 0 ms and 2500 ms only show
		// the note again.
		if (!isExit) {
			isExit = true;
			def_note("再按一次返回主页");
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}

	}

	class ExitResetHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Runs on the UI thread, the same thread as exit(), so isExit is only ever touched
			// there.
			isExit = false;
		}
	}

	//按键监听
	private class ShowListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each text button acts only when its field is non-empty; otherwise btn_copy and
			// btn_send show a note and btn_clean does nothing.
			String text;
			switch (v.getId()) {
			case R.id.blog_back_ysbc:
				finish();
				break;

			case R.id.btn_clean:
				text = edt_a.getText().toString();
				if (!(text=="") & !text.equalsIgnoreCase("")) {
					edt_a.setText("");
					edt_b.setText("");
					def_note("🥺 文明不见了...");
				}
				break;
			case R.id.btn_go:
				// Captured now, because ConvertRunnable reads inputText later from the UI queue,
				// not from edt_a.
				inputText = edt_a.getText().toString();
				if (!(inputText=="") & !inputText.equalsIgnoreCase("")) {
					btn_go.setClickable(false);// 暂停按钮作用
					// btn_go stays unclickable until ConvertRunnable makes it clickable again.
					// Both go on the UI thread's queue in this order, so the dialog shows before
					// ConvertRunnable closes it.
					mHandlerdialog.post(mRunnablerdialog);
					mHandlerdoing.post(mRunnablerdoing);

				} else {
					def_note("请输入要转换的内容！");
				}
				break;
			case R.id.btn_copy:
				text = edt_b.getText().toString();
				if (!(text=="") & !text.equalsIgnoreCase("")) {
					def_copy(text);
					def_note("😌 已复制文明...");
				} else {
					def_note("请先生成文明！");
				}
				break;
			case R.id.btn_send:
				text = edt_b.getText().toString();
				if (!(text=="") & !text.equalsIgnoreCase("")) {
					def_share_all(text);

				} else {
					def_note("请先生成文明！");
				}
				break;
			case R.id.btn_ciku:
				// Shows 0 while ciku is still null, that is, before a download has succeeded.
				String message = "\n当前词库数量：" + (ciku == null ? 0 : ciku.length)
						+ "\n\n\n" + "软件的这个功能旨在为大家替换文明用语，文明聊天。"
						+ "因当前软件词库有限，有些语句或者词语可能暂时还无法转为文明语。"
						+ "若你发现相关词汇或语句没有转化成功，或者转换的不够完美，"
						+ "欢迎通过在线编辑文档或者直接联系我提出。感谢支持！";
				AlertDialog.Builder builder = new AlertDialog.Builder(
						YSActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("关于词库");
				builder.setMessage(message);
				builder.setPositiveButton("好的", new KnownWordsOkListener());
				builder.setNegativeButton("打开文档", new OpenDocListener());
				builder.create().show();
				break;
			}
		}

		//知道了
		class KnownWordsOkListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}

		//点击打开文档
		class OpenDocListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				def_note("关于词库");

				// The page address, title, comment and picture address travel to
				// ShowHuodongActivity as string extras under these keys.
				Intent huodong = new Intent(YSActivity.this, ShowHuodongActivity.class);
				huodong.putExtra("url", "https://docs.qq.com/sheet/DOCUMENT_ID?c=C5A0B0");
				huodong.putExtra("title", "关于词库");
				huodong.putExtra("comment", "雅俗共赏计划，词库众筹更新进行中...");
				huodong.putExtra("pic_url", "http://www.apphost.example/img/logo.png");
				startActivity(huodong);
			}
			
		}

	}

	// 安全打开
	public void startActivitySafely(Intent intent) {
		// FLAG_ACTIVITY_NEW_TASK is added to the caller's intent. Both exceptions are caught and
		// become a short note instead of a crash.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			def_note("null");
		} catch (SecurityException e) {
			def_note("null");
		}
	}

	// 加载当前词库
	class LoadDoneRunnable implements Runnable {
		@Override
		public void run() {
			// Any failure in def_new_urlGet arrives here as "", which keeps the previous ciku.
			// Example: "a=b,c=d" gives two entries; "a=b,c=d," also gives two, since split drops
			// trailing empty strings.
			if ((fanhuishuju != "") && !fanhuishuju.equalsIgnoreCase("")) {
				ciku = fanhuishuju.split(",");
				Log.i("===========>>>>", "emoji总词库数量：" + ciku.length);
				v_num.setText("当前词库总量：" + ciku.length);

				// Both branches cancel the dialog that onCreate posted before starting the thread.
				m_pDialog.cancel();// 关闭对话框
			} else {
				m_pDialog.cancel();// 关闭对话框
				def_note("好像网络有点不给力...");
			}
		}

	}

	class loading_Thread implements Runnable {
		@Override
		public void run() {
			// Runs off the UI thread so the network read does not block it; the views are only
			// updated by the posted LoadDoneRunnable.
			fanhuishuju = "";
			fanhuishuju = def_new_urlGet(ciku_url);
			mHandler1.post(mRunnable1);
		}

	}

	// 按词库匹配替换
	class ConvertRunnable implements Runnable {
		@Override
		public void run() {
			// The input is saved before conversion, so the next launch restores the original text,
			// not the result.
			def_save(inputText, "share_ct.db");
			// Entries are applied in list order, so a later entry also sees text produced by an
			// earlier one. Example: with "ab=x,x=y", "ab" becomes "y". While the word list has not
			// loaded (ciku is null), the input is passed through unchanged.
			for (int i = 0; ciku != null && i < ciku.length; i++) {

				// Examples: "a=b=c" splits into three parts and "a=" into one, because the
				// trailing empty part is dropped, so both are skipped and no entry can map text to
				// nothing.
				String[] pair = ciku[i].split("=");
				// Only entries that split into exactly two parts are applied; the length is tested
				// first, since an entry of only "=" splits into none. Both parts are plain text, so
				// characters such as . * \ and $ in an entry stand for themselves.
				if (pair.length == 2 && inputText.indexOf(pair[0]) != -1) {

					// replace changes every occurrence: with "ab=x", the input "abab" becomes
					// "xx".
					inputText = inputText.replace(pair[0], pair[1]);
				}
			}
			edt_b.setText(inputText);
			btn_go.setClickable(true);// 解除按钮禁锢
			// Closes the dialog that the btn_go click queued ahead of this runnable.
			m_pDialog.cancel();// 关闭对话框

		}

	}

	// 投递转换任务
	class Thread_doing implements Runnable {
		@Override
		public void run() {
			// Posting through the handler moves the conversion onto the UI thread, whatever thread
			// calls run.
			mHandlerdoing.post(mRunnablerdoing);
		}
	}

	// 投递进度对话框显示任务
	class Thread_dialog implements Runnable {
		@Override
		public void run() {
			mHandlerdialog.post(mRunnablerdialog);
		}
	}

	class ProgressRunnable implements Runnable {

		@Override
		public void run() {
			// 进度条对话框
			m_pDialog = new ProgressDialog(YSActivity.this);
			// Not cancelable with back, so it closes only when LoadDoneRunnable or ConvertRunnable
			// cancels it.
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog提示信息
			m_pDialog.setMessage("正在文明化,请稍候...");
			m_pDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			m_pDialog.setCancelable(false);
			// 让ProgressDialog显示
			m_pDialog.show();
		}
	}
}
