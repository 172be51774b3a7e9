/*
 * Runs the splash and consent screen that comes before MainActivity. On first launch, meaning no
 * stored "1" in FirstOpen.db, it shows a consent dialog, and agreeing saves that marker and calls
 * init(); on later launches init() runs at once. init() starts a 3-second SkipTimer that opens
 * MainActivity when it ends, and a LoadingThread that posts ColorRunnable to the UI thread every
 * 30 ms to cycle mainTextView2's colour. The shared running flag stops that loop once the timer
 * finishes or the user skips. Permissions are requested and the QbSdk environment is set up during
 * onCreate.
 */
package com.fenvevel.cn.dnf;

import adrt.ADRTLogCatReader;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MainActivity_ extends Activity {

	/**
	 * Set to true only when every requested permission is found or reported granted; it starts
	 * false and stays false if no request is made.
	 */
	private Boolean quanxian = false;
	TextView mainTextView2;
	int colorIndex = 0;
	int[] colors = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.DKGRAY, Color.GREEN, Color.GRAY, Color.LTGRAY };
	/**
	 * Read by LoadingThread on its own thread and cleared on the UI thread by onFinish or l, which
	 * ends the posting loop.
	 */
	Boolean running = true;
	/**
	 * Relative base folder; def_save and def_read both resolve file names against it.
	 */
	private String m_File = "mnt/sdcard/RM/";
	private boolean isFirstEnterApp = true;
	LinearLayout layout;
	CountDownTimer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui.jin");
		// Window flags and the no-title feature are applied before setContentView, as a window
		// feature cannot be requested once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_);

		// 从后台被带到前台时直接关闭
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { 
			// Skips the dialog, the timer and the SDK setup completely.
			finish();
		} else {
			def_checkPermission();
			File path = new File(m_File);
			// mkdir makes only the last folder level, so this relies on the parent path already
			// existing.
			if (!path.exists() && !path.isDirectory()) {
				path.mkdir();
			}
			// def_read gives an empty string when the file is missing or unreadable.
			String firstOpen = def_read("FirstOpen.db");
			if (((firstOpen == null) | (firstOpen.equalsIgnoreCase(""))
					| (firstOpen.equals(""))) == false) {
				// Only a stored value of exactly 1 marks consent as given; any other number keeps
				// the dialog.
				if (Integer.parseInt(firstOpen) == 1) {
					isFirstEnterApp = false;
				}
			}
			if (isFirstEnterApp) {
				// init is held back until AgreeListener calls it, so no timer runs while the
				// dialog is open.
				startDialog();

			}else{
				init();
			}
			// 腾讯内核
			QbSdk.initX5Environment(getApplicationContext(), null); // 腾讯的x5内核
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("use_speedy_classloader",
					true);
			map.put("use_dexloader_service",
					true);
			QbSdk.initTbsSettings(map);
		}
	}

	/**
	 * Needs setContentView to have run first, as both views are looked up here; it is called from
	 * onCreate or from AgreeListener.
	 */
	public void init() {
		mainTextView2 = (TextView) findViewById(R.id.mainTextView2);
		TextView mainTextView1 = (TextView) findViewById(R.id.mainTextView1);
		new Thread(new LoadingThread()).start();
		// Counts down 3000 ms with a 1 ms tick interval; onTick shows whole seconds left, so for
		// example 2500 ms left shows 2.
		timer=new SkipTimer(3000, 1, mainTextView1);
		timer.start();
	}
        class SkipTimer extends CountDownTimer{
            private final TextView textView;

			SkipTimer(long millisInFuture, long countDownInterval,TextView textView) {
				super(millisInFuture, countDownInterval);
				this.textView=textView;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				textView.setText("跳过｜" + millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				// Clearing running first stops LoadingThread from posting more colour changes
				// after the activity is gone.
				running = false;
				MainActivity_.this.startActivity(new Intent(MainActivity_.this,
															MainActivity.class));
				MainActivity_.this.finish();
			}
        }
        /**
         * Opens MainActivity before the countdown ends.
         */
        public void l(View view) {
            startActivity(new Intent(this,MainActivity.class));
			finish();
			// Cancelling the timer keeps onFinish from starting MainActivity a second time, so the
			// LoadingThread loop is ended here.
			timer.cancel();
			running = false;
        }

	class LoadingThread implements Runnable {

		@Override
		public void run() {
			// Each pass posts ColorRunnable to the UI thread rather than touching the view from
			// this background thread.
			while (running) {
				mHandler1.post(mRunnable1);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Created during field setup as the activity is constructed, so it is bound to the main looper
	 * and posted runnables run on the UI thread.
	 */
	private Handler mHandler1 = new Handler();
	private Runnable mRunnable1 = new ColorRunnable();

	class ColorRunnable implements Runnable {
		@Override
		public void run() {
			mainTextView2.setTextColor(colors[colorIndex]);
			// Steps through the nine colours and wraps, e.g. after index 8 (LTGRAY) the index
			// becomes 9, which is not below colors.length, so it resets to 0.
			colorIndex++;
			if (colorIndex >= colors.length) {
				colorIndex = 0;
			}
		}
	}

	private void startDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is put on the window after show(); setCancelable(false) means only the
		// two buttons can close the dialog.
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		if (window != null) {
			// 设置布局
			window.setContentView(R.layout.toast_yinsi);
			// 设置居中显示
			window.setGravity(Gravity.CENTER);
			TextView tv_content = (TextView) window
					.findViewById(R.id.tv_content);
			TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
			TextView tv_agree = (TextView) window.findViewById(R.id.tv_agree);

			String content = "     感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。"
					+ "为了更好地保障您的个人权益，在您使用我们的产品前，"
					+ "请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，\n"
					+ "尤其是:\n"
					+ "     1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n"
					+ "     2. 约定我们的限制责任、免责条款;\n" + "     3.其他以颜色或加粗进行标识的重要条款。\n"
					+ "如您对以上协议有任何疑问，"
					+ "可通过人工客服或发邮件至 service@app.example 与我们联系。\n\n"
					+ "您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n"
					+ "如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务!";

			SpannableStringBuilder style = new SpannableStringBuilder();
			style.append(content);

			// The first 《 opens the privacy-policy title and the last one opens the user-agreement
			// title; each title with its brackets is 6 characters, e.g. 《隐私政策》, so the span covers
			// start to start + 6.
			int privacyPolicyStart = content.indexOf("《");
			style.setSpan(new PrivacyPolicySpan(), privacyPolicyStart, privacyPolicyStart + 6,
					0);

			int userAgreementStart = content.lastIndexOf("《");
			style.setSpan(new UserAgreementSpan(), userAgreementStart, userAgreementStart + 6,
					0);
			// Without LinkMovementMethod, taps would not reach the ClickableSpans.
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			tv_content
					.setText(style, TextView.BufferType.SPANNABLE);

			// 取消按钮点击事件
			tv_cancel.setOnClickListener(new CancelListener(alertDialog));

			// 同意按钮点击事件
			tv_agree.setOnClickListener(new AgreeListener(alertDialog));
		}
	}

	// 隐私政策
	class PrivacyPolicySpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			Toast.makeText(MainActivity_.this, "《隐私政策》", Toast.LENGTH_SHORT).show();
			// Opens ShowHuodongActivity, passing the page address, title, summary text and picture
			// address as extras.
			Intent share = new Intent(MainActivity_.this,
					ShowHuodongActivity.class);
			share.putExtra("url",
					"http://www.app.example/agreement/Privacy_policy");
			share.putExtra("title", "隐私政策");
			share.putExtra(
					"comment",
					"我们希望通过本《隐私政策》向您说明，在使用我们的服务时，我们如何收集、使用...");
			share.putExtra("pic_url", "http://www.app.example/img/logo.png");
			MainActivity_.this.startActivity(share);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Draws the link text blue without the default underline.
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(false);
		}
	}

	// 用户协议
	class UserAgreementSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			Toast.makeText(MainActivity_.this, "《用户协议》", Toast.LENGTH_SHORT)
					.show();
			Intent share = new Intent(MainActivity_.this,
					ShowHuodongActivity.class);
			share.putExtra("url",
					"http://www.app.example/agreement/User_agreement");
			share.putExtra("title", "用户协议");
			share.putExtra("comment",
					"请您使用本产品之前，请务必仔细阅读并理解《用户许可使用协议》...");
			share.putExtra("pic_url", "http://www.app.example/img/logo.png");
			MainActivity_.this.startActivity(share);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(false);
		}
	}

	// 取消按钮点击事件
	class CancelListener implements View.OnClickListener {
		private final AlertDialog alertDialog;

		CancelListener(AlertDialog dialog) {
			this.alertDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Closes both dialog and activity without saving the marker, so the dialog appears
			// again on the next launch.
			alertDialog.cancel();
			finish();
		}
	}

	// 同意按钮点击事件
	class AgreeListener implements View.OnClickListener {
		private final AlertDialog alertDialog;

		AgreeListener(AlertDialog dialog) {
			this.alertDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The marker is written before init so a later launch skips the dialog even if this
			// one is left early.
			def_save("FirstOpen.db", "1");
			toast("已接受协议！");
			init();
			alertDialog.cancel();
		}
	}

	/**
	 * Requests with code 1, which onRequestPermissionsResult matches; the runtime request happens
	 * only when both the device and the app's target SDK are at least M.
	 */
	public void def_checkPermission() {
		// 需要的权限数组
		String[] permissions = { permission.READ_EXTERNAL_STORAGE,
				permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA,
				permission.INTERNET, permission.READ_PHONE_STATE, };
		int targetSdkVersion = 0;
		try {
			// If the lookup fails, targetSdkVersion stays 0, so no request is made.
			targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 6.0才用动态权限
		// targetVersion 不小于23才需要申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
			// 判断是否需要动态申请
			if (checkPermissionAllGranted(permissions)) {
				quanxian = true;
			} else {
				ActivityCompat.requestPermissions(this, permissions, 1);
			}
		}
	}

	/**
	 * Returns false at the first permission not granted; an empty array gives true.
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(MainActivity_.this,
					permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			boolean isAllGranted = true;
			// An empty grantResults array leaves isAllGranted true, as the loop never runs.
			for (int i : grantResults) {
				if (i != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			if (isAllGranted) {
				quanxian = true;
				Log.e("err", "权限都授权了");
			} else {
				quanxian = false;
				toast("必要权限被禁止，可能会出现闪退崩溃等问题。");
			}
		}
	}

	/**
	 * Overwrites any existing file with the given text; errors are shown as toasts rather than
	 * thrown.
	 */
	public void def_save(String name, String saveText) {
		File path = new File(m_File, name);
		// The folder is made again here, as the storage permission may have been granted only
		// after onCreate tried.
		path.getParentFile().mkdir();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			fos.write(saveText.getBytes());
		} catch (IOException ee) {
			toast("write sid 1: " + ee);
		} finally {
			try {
				// If the stream never opened, fos is null, and the resulting exception is caught
				// below and shown as a toast.
				fos.close();
			} catch (Exception ee) {
				toast("write sid 2: " + ee);
			}
		}
	}

	public String def_read(String name) {
		String res = "";
		try {
			// Reads the whole file in one call, sized by available(), and decodes it as UTF-8.
			FileInputStream fin = new FileInputStream(m_File + name);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			fin.close();
			res = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
