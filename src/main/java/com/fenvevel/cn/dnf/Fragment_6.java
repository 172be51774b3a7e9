/*
 * Loads a list of entries from a fixed web query, shows them in a ListView, and offers to download
 * a row's file through the system DownloadManager. Every load (from init, the refresh button or
 * pull-to-refresh) first queues ProgressDialogRunnable on the UI thread, then starts
 * loading_Thread. loading_Thread fetches the body with def_new_urlGet, URL-decodes it into
 * fanhuishuju and posts DataRunnable. DataRunnable cuts four parallel lists out of the text, binds
 * them to an adapter and cancels m_pDialog. Because DataRunnable cancels the dialog, the dialog
 * runnable has to be queued before the loading thread starts, and each caller does this.
 */
package com.fenvevel.cn.dnf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Fragment_6 extends Fragment {

	private View view;
	/**
	 * Query fetched on every load. The response is parsed by plain text matching in DataRunnable,
	 * not by a JSON parser.
	 */
	private String gg_url = "https://apps.game.qq.com/cgi-bin/ams/module/ishow/V1.0/query/workList_inc.cgi?iActId=2353&iTypeId=1&iListNum=50&page=0";
	private Button btn_shuaxin1, btn_top;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView tv;
	private String title, url, pic_url, comment, time_dowm;
	/**
	 * Decoded response body. loading_Thread writes it off the UI thread and DataRunnable reads it
	 * after the post; it is reset to "" at the start of each load.
	 */
	private String fanhuishuju;
	private ListView list_blog;// -------------ListView组件
	/**
	 * Parallel lists in which index i of each describes row i. They are replaced on each parse,
	 * and FileItemClickListener reads sExtCharOne and sProdName by the tapped row's position.
	 */
	ArrayList<String> dtInputDT, sProdName, sExtCharOne, sProdURL;
	/**
	 * Holds, in the order dtInputDT, sProdName, sExtCharOne, sProdURL, the lists last handed to
	 * the adapter, so a failed parse can restore them and taps still match the visible rows.
	 */
	private ArrayList[] shown;// 列表所显示的数据
	/**
	 * Shared by both scroll listeners: true only during a touch scroll, and only then does
	 * onScroll change the top button.
	 */
	private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	private String m_File = "mnt/sdcard/RM/";
	/**
	 * A new dialog is created on each load and cancelled by DataRunnable on every path. It cannot
	 * be dismissed by the user, so only that cancel closes it.
	 */
	private ProgressDialog m_pDialog;
	private Handler mHandlerdialog = new Handler();
	private Runnable mRunnablerdialog = new ProgressDialogRunnable();

	private Handler mHandler1 = new Handler();
	/**
	 * Posted by loading_Thread once the fetch finishes, so the list is built on the thread that
	 * owns mHandler1.
	 */
	private Runnable mRunnable1 = new DataRunnable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init looks up every widget through view, so view must be assigned before init runs.
		view = inflater.inflate(R.layout.fragment_1, container, false);
		init();

		// 设置下拉刷新视图
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout1);
		// 设置刷新时动画的颜色
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

		return view;
	}

	// 下拉刷新监听器
	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Starts the same dialog-then-thread load that the refresh button uses.
			longTimeOperation();
		}
	}

	// 重新加载数据
	private void longTimeOperation() {
		// true表示显示刷新视图，false表示取消刷新视图
		swipeRefreshLayout.setRefreshing(true);
		// The dialog is queued on the UI thread before the load thread starts, and both return at
		// once, so the swipe indicator is cleared immediately. The ProgressDialog shows the loading
		// state instead.
		mHandlerdialog.post(mRunnablerdialog);
		new Thread(new loading_Thread()).start();
		swipeRefreshLayout.setRefreshing(false);
	}

	public void init() {
		// A single-level mkdir, done only when the path does not already exist.
		File file = new File(m_File);// 定义目录
		if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
		}

		btn_shuaxin1 = (Button) view.findViewById(R.id.btn_shuaxin1);// ----声明刷新按钮
		list_blog = (ListView) view.findViewById(R.id.list_blogs1);// ----声明ListView组件

		// Both buttons share ShowListener2, which tells them apart by view id.
		btn_shuaxin1.setOnClickListener(new ShowListener2());

		// UI组件初始化
		btn_top = (Button) view.findViewById(R.id.btn_top);

		btn_top.setOnClickListener(new ShowListener2());

		registerForContextMenu(list_blog);// 为ListView设置上下文菜单
		// 添加监听器
		list_blog.setOnItemClickListener(new FileItemClickListener());
		// First load, queued in the same order as the later reloads: dialog first, then the fetch
		// thread.
		mHandlerdialog.post(mRunnablerdialog);
		new Thread(new loading_Thread()).start();
		// 为ListView的内容改变设置监听器
		list_blog.setOnScrollListener(new ScrollVisibilityListener2());
	}

	/**
	 *使ListView滚到某个位置，兼容Android各版本的解决方案
	 * @param position
	 */
	private void setListViewPos(int position) {
		// Smooth scrolling is used from API 8 up; older versions jump straight to the row.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			list_blog.smoothScrollToPosition(position);
		} else {
			list_blog.setSelection(position);
		}
	}

	/**
	 * 根据返回的InputStream来创建Bitmap对象
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLocalOrNetBitmap(String url) {
		// Reads the whole stream into memory before decoding. It returns null for a null url, on
		// an IOException, or when BitmapFactory cannot decode the bytes. It does network I/O, so
		// it is called from ImageLoadRunnable's thread.
		Bitmap bitmap = null;

		if (url != null) {
			try (InputStream input = new BufferedInputStream(new URL(url)
						.openStream(), 2048)) {

				ByteArrayOutputStream serializedImg = new ByteArrayOutputStream();
				BufferedOutputStream out = new BufferedOutputStream(
						serializedImg, 2048);

				int result = -1;
				byte[] buffer = new byte[1024];

				while ((result = input.read(buffer)) != -1) {
					out.write(buffer, 0, result);
				}
				// The flush moves bytes still held in the BufferedOutputStream into serializedImg
				// before toByteArray copies them.
				out.flush();
				byte[] img = serializedImg.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;// 返回读取到的Bitmap对象
	}

	/**
	 * 使用自定义的handler异步装载图片
	 * 
	 * @param imageView
	 * @param uri
	 */
	private void def_asyncloadImage(ImageView imageView, String uri) {

		// ImageHandler is built with Handler's no-argument constructor, so it binds to the calling
		// thread's Looper. The method must therefore be called from a Looper thread such as the UI
		// thread.
		ImageHandler mHandler = new ImageHandler(imageView, uri);
		Thread mThread = new Thread(new ImageLoadRunnable(uri, mHandler));
		mThread.start();
	}

	class ImageLoadRunnable implements Runnable {
		private final String uri;
		private final Handler handler;

		@Override
		public void run() {
			try {

				// 加载图片
				if (uri != null) {
					// A null bitmap is still sent; ImageHandler ignores null bitmaps.
					Bitmap bitmap = getLocalOrNetBitmap(uri);

					// 定义Message对象msg，用于返回主线程更新UI
					Message msg = new Message();
					// msg.what作为主线程判定
					msg.what = 1;
					msg.obj = bitmap;

					// 发送msg信息回主线程
					handler.sendMessage(msg);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		ImageLoadRunnable(String uri, Handler handler) {
			this.uri = uri;
			this.handler = handler;
		}
	}

	class ImageHandler extends Handler {
		private final ImageView imageView;
		private final String uri;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 is the only code ImageLoadRunnable sends.
			if (msg.what == 1) {
				// 获取网络图片
				Bitmap bitmap = (Bitmap) msg.obj;
				if (this.imageView != null && this.uri != null
						&& bitmap != null) {
					this.imageView.setImageBitmap(bitmap);
				}
			}
		}

		ImageHandler(ImageView imageView, String uri) {
			this.imageView = imageView;
			this.uri = uri;
		}
	}

	/**
	 * 分享
	 * 
	 * @param text
	 */
	public void def_share_all(String text) {
		Intent shareIntent = new Intent();
		// Plain-text ACTION_SEND wrapped in a chooser, so the user picks the receiving app.
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享"); // 添加分享内容标题
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);// 添加分享内容
		// 创建分享的Dialog
		shareIntent = Intent.createChooser(shareIntent, "分享");
		startActivity(shareIntent);
	}

	/**
	 * 获取时间差
	 * 
	 * @param time
	 *            转化时间
	 * @param def_now
	 *            与哪个时间对比
	 * @return
	 */
	public String def_time(String time, String def_now) {
		SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd");
		// Stays "未知" when either date fails to parse, because the catch block is empty.
		String temp = "未知";

		try {
			Date date = myFmt2.parse(time);
			Date mydate = myFmt2.parse(def_now);
			long diff = date.getTime() - mydate.getTime();
			// Both dates are parsed with yyyy-MM-dd, so their time of day is midnight and diff is
			// normally whole days. For example, time two days after def_now gives 172800000 ms, so
			// day is 2 and the result is "2天". Equal or earlier dates give "已结束", and unparsable
			// input gives "未知".
			long day = diff / (1000 * 60 * 60 * 24);
			long hour = (diff - day * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			long min = (diff - day * (1000 * 60 * 60 * 24) - hour
					* (1000 * 60 * 60))
					/ (1000 * 60);
			// The largest positive unit wins: days, then hours, then minutes.
			if (day > 0) {
				temp = day + "" + "天";
			} else {
				if (hour > 0) {
					temp = hour + "" + "小时";
				} else {
					if (min > 0) {
						temp = min + "" + "分钟";
					} else {
						temp = "已结束";
					}
				}
			}
		} catch (Exception e) {

		}
		return temp;
	}

	/**
	 * 获取HTML内容
	 * 
	 * @param url
	 * @return
	 */
	public String def_new_urlGet(String url) {

		// Any exception leaves str as "", which loadingThread then passes on as an empty body.
		String str = "";

		try {
			StringBuffer stb = new StringBuffer();
			System.out.println("访问地址:" + url);
			URL murl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) murl
					.openConnection();
			connection.setRequestMethod("GET");
			// Redirects are followed by hand: only a 302 is handled, for one hop, and the
			// Set-Cookie value is copied onto the follow-up request.
			connection.setInstanceFollowRedirects(false);
			connection.addRequestProperty("Accept-Charset", "UTF-8;");
			connection
					.addRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
			connection.addRequestProperty("Referer", "http://www.app-site.example/");
			connection.connect();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String location = connection.getHeaderField("Location");
				String cookieString = connection.getHeaderField("Set-Cookie");
				connection = (HttpURLConnection) new URL(location)
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Cookie", cookieString);
				connection.addRequestProperty("Accept-Charset", "UTF-8;");
				connection
						.addRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
				connection.addRequestProperty("Referer",
						"http://www.app-site.example/");
				connection.connect();
				System.out.println("跳转地址:" + location);
			}

			InputStream in = connection.getInputStream();

			// The body is always decoded as GBK, whatever the Accept-Charset header asked for.
			// readLine drops line breaks, so the lines are joined into one string.
			InputStreamReader insr = new InputStreamReader(in, "GBK");

			BufferedReader bufr = new BufferedReader(insr);
			String line = null;
			while ((line = bufr.readLine()) != null) {
				stb.append(line);

			}
			str = stb.toString();
			bufr.close();
			insr.close();
			in.close();
			System.out.println(stb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;

	}

	/**
	 * 对字符串进行URLEncoded编码
	 * 
	 * @param input
	 * @return
	 */
	public String def_URLEncoded(String input) {
		// Returns "" for null or empty input, and also when encoding throws.
		if (input == null || input.equals("")) {
			return "";
		} else {
			String output = "";
			try {
				output = URLEncoder.encode(
						new String(input.getBytes(), "UTF-8"), "UTF-8");
			} catch (Exception e) {

			}
			return output;
		}
	}

	/**
	 * 对内容进行URLDecoder解码
	 * 
	 * @param input
	 * @return
	 */
	public String def_URLDecoder(String input) {
		// Returns "" for null or empty input. It is applied to the whole fetched body and to file
		// names shown in the download dialog.
		if (input == null || input.equals("")) {
			return "";
		} else {
			String output = "";
			try {
				// '+' becomes a space and %xx sequences are decoded. A % that starts no sequence is
				// kept as it is.
				output = URLDecoder.decode(
						new String(input.getBytes(), "UTF-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return output;
		}
	}

	/**
	 * 获取字符串中间的内容
	 * 
	 * @param content
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static ArrayList def_getCenterTexts(String content, String str1,
			String str2) {
		// Collects, in order, the text between each str1 and the next str2. For example, content
		// a"x":"1",b"x":"2", with str1 "x":" and str2 ", gives ["1","2"]: each pass cuts content
		// just after the match, so the next search starts past it. Every str1 must be followed by
		// str2, otherwise indexOf returns -1 and substring throws. str1 must not be empty, or it
		// matches at 0 forever.
		ArrayList centerT1StringList = new ArrayList();
		String temp;

		while (content.indexOf(str1) != -1) {
			temp = content.substring((content.indexOf(str1) + str1.length()));
			centerT1StringList.add(temp.substring(0, temp.indexOf(str2)));
			content = temp;
		}
		return centerT1StringList;
	}

	/**
	 * 获取字符串中间的内容
	 * 
	 * @param content
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static String def_getCenterText(String content, String str1,
			String str2) {
		String temp;
		// Uses only the first str1 and the first str2 after it; both must be present.
		temp = content.substring((content.indexOf(str1) + str1.length()));
		return temp.substring(0, temp.indexOf(str2));
	}

	/**
	 * 显示当前时间
	 * 
	 * @return
	 */
	public String def_getDate() {

		// No field is zero-padded, so a minute of 7 prints as "7", not "07".
		Calendar c = Calendar.getInstance();

		int def_year = c.get(Calendar.YEAR);

		// Calendar.MONTH is zero-based, so 1 is added. HOUR_OF_DAY is the 24-hour field, 0 to 23.
		int def_month = c.get(Calendar.MONTH) + 1;

		int def_date = c.get(Calendar.DATE);

		int def_hour = c.get(Calendar.HOUR_OF_DAY);

		int def_minute = c.get(Calendar.MINUTE);

		int def_second = c.get(Calendar.SECOND);

		String def_day = def_year + "" + "/" + def_month + "/" + def_date + " "
				+ def_hour + ":" + def_minute + ":" + def_second;

		return def_day;

	}

	/**
	 * 保存字符串到手机
	 */
	public void def_save(String fileUrl, String newStr) {
		File pathUrl = new File(fileUrl);
		// canWrite is false for a file that does not exist yet, so a missing file is created and
		// an existing one is overwritten only when writable.
		if (!pathUrl.exists() || pathUrl.canWrite()) {
			try {
				// FileWriter without append, so the whole file is replaced by newStr.
				BufferedWriter bw = new BufferedWriter(new FileWriter(fileUrl));
				bw.write(newStr);
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取手机内容
	 */
	public String def_read(String url) {
		File pathUrl = new File(url);
		char[] inputBuffer = new char[512];

		StringBuilder sb = new StringBuilder();
		// Reads only when canWrite is true; otherwise, and on an IOException, it returns whatever
		// text was gathered, which is "" if nothing was read.
		if (pathUrl.canWrite()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(url));
				int count;
				while ((count = br.read(inputBuffer)) != -1) {

					sb.append(inputBuffer, 0, count);
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();

	}

	class Thread_dialog implements Runnable {
		@Override
		public void run() {
			mHandlerdialog.post(mRunnablerdialog);
		}
	}

	

	class ProgressDialogRunnable implements Runnable {
		@Override
		public void run() {
			// Runs on the UI thread via mHandlerdialog. getActivity() must be non-null here, so
			// the fragment has to be attached when the runnable runs.
			m_pDialog = new ProgressDialog(getActivity());
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setMessage("加载中,请稍候...");
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(false);
			m_pDialog.show();// -----显示进度条
		}
	}



	class FileItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// position indexes the parallel lists directly, which is why DataRunnable keeps them
			// matched to the adapter's rows.
			String filePath = sExtCharOne.get(position);// 获取下载地址
			String fileName = null;
			// Takes the part after the last "/". For …/b.jpg with product name X, the name becomes
			// Xb.jpg.
			if (filePath.lastIndexOf("/") != -1 && filePath.length() != -1) {
				fileName = filePath.substring((filePath.lastIndexOf("/") + 1),
						filePath.length());
			} else {
				fileName = "未知文件名";
			}
			fileName = sProdName.get(position) + fileName;
			// 创建对话框确认是否下载该文件
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_launcher).setTitle("下载该文件？")
					.setMessage(
							"文件名称："
									+ def_URLDecoder(fileName)
									+ "\n保存位置：根目录/"
									+ Environment.DIRECTORY_DOWNLOADS
									+ "/");
			builder.setCancelable(false);// 设置用户不能取消对话框
			// 添加按钮，并为按钮添加监听器
			builder.setPositiveButton("下载",
					new DownloadConfirmListener(filePath, fileName))
					.setNegativeButton("取消", new CancelDownloadListener())
					.show();
		}

		// 定义子类，该类提供了“确认下载”对话框的监听器
		class DownloadConfirmListener implements DialogInterface.OnClickListener {
			// 定义变量
			private final String url;
			private final String fileName;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The file is saved in the public Downloads directory under fileName as given,
				// while the dialog shows the URL-decoded form.
				DownloadManager downloadManager = (DownloadManager) getActivity()
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// 设置下载的路径
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, fileName);
				/* 设置下载时是否显示通知 */
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				downloadManager.enqueue(request);
				Toast.makeText(getActivity(), "已进入下载状态...",
						1000).show();
			}

			DownloadConfirmListener(String url, String fileName) {
				this.url = url;
				this.fileName = fileName;
			}
		}

		// 定义子类，该类提供了“取消下载”对话框的监听器
		class CancelDownloadListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity(), "取消下载...", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}



	public void toast2(String str) {
		// 加载Toast布局
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The custom layout is inflated fresh on each call, and the tv field is overwritten each
		// time.
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) view.findViewById(R.id.tl));
		// 透明度
		layout.getBackground().setAlpha(180);
		tv = (TextView) layout.findViewById(R.id.tv);

		// 创建Toast
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.BOTTOM, 0, 300);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		tv.setText(str);

	}

	class DataRunnable implements Runnable {

		@Override
		public void run() {
			// The equalsIgnoreCase check is what rejects an empty response, because != only
			// compares references. When the body is empty, only the dialog is closed.
			if (fanhuishuju != "" && !fanhuishuju.equalsIgnoreCase("")) {

				// Each list gathers every occurrence of its key across the whole body, in document
				// order, ending at the next ",.
				dtInputDT = def_getCenterTexts(fanhuishuju, "\"dtInputDT\":\"",
						"\",");
				sProdName = def_getCenterTexts(fanhuishuju, "\"sProdName\":\"",
						"\",");
				sExtCharOne = def_getCenterTexts(fanhuishuju,
						"\"sExtCharOne\":\"", "\",");
				sProdURL = def_getCenterTexts(fanhuishuju, "\"sProdURL\":\"",
						"\",");
				// 如果各字段数量相等，刷新列表
				if (dtInputDT.size() == sProdName.size()
						&& sProdName.size() == sProdURL.size()
						&& sExtCharOne.size() == sProdURL.size()) {

					MyListAdapter_bz adapter = new MyListAdapter_bz(
							getActivity(), 0, dtInputDT, sProdName,
							sExtCharOne, sProdURL);
					// 把适配器填充到listView里
					list_blog.setAdapter(adapter);
					// Saved so that a later failed parse can roll back to these exact lists.
					shown = new ArrayList[] { dtInputDT, sProdName, sExtCharOne, sProdURL };
					m_pDialog.cancel();
				} else {
					if (shown != null) {// 点击仍用列表所显示的数据
						// Restores the lists bound to the adapter, since the failed parse above
						// has already replaced the fields.
						dtInputDT = shown[0]; sProdName = shown[1]; sExtCharOne = shown[2]; sProdURL = shown[3];
					}

					m_pDialog.cancel();

				}

			} else {
				m_pDialog.cancel();
			}
		}
	}

	class loading_Thread implements Runnable {

		@Override
		public void run() {
			// If the fetch fails, def_new_urlGet returns "" and def_URLDecoder maps "" to "", so
			// DataRunnable sees an empty body and only closes the dialog.
			fanhuishuju = "";

			fanhuishuju = def_URLDecoder(def_new_urlGet(gg_url));
			// The UI work is handed back through mHandler1 because DataRunnable touches views and
			// the dialog.
			mHandler1.post(mRunnable1);
		}
	}

	class ToastItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			Toast.makeText(
					getActivity(),
					"点击了：" + sExtCharOne.get(position) + "\n\n" + parent
							+ "\n\n" + view + "\n\n" + position + "\n\n" + id,
					Toast.LENGTH_SHORT).show();

		}

	}

	/** 类名称：ShowListener2 类描述：事件处理 */
	private class ShowListener2 implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_shuaxin1: {
				// 启动线程
				mHandlerdialog.post(mRunnablerdialog);
				new Thread(new loading_Thread()).start();
			}
				break;

			case R.id.btn_top: {
				// 回到列表顶部
				setListViewPos(0);
			}
				break;

			}

		}

	}

	/**
	 * ListView内容改变监听器
	 */
	class ScrollVisibilityListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				if (list_blog.getLastVisiblePosition() == (list_blog.getCount() - 1)) {
					btn_top.setVisibility(View.VISIBLE);
				}
				if (list_blog.getFirstVisiblePosition() == 0) {
					btn_top.setVisibility(View.GONE);
				} else {
					btn_top.setVisibility(View.VISIBLE);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFlag = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 执行条件：正在触摸滑动，且列表底部超出屏幕可见高度
			if (scrollFlag
					&& ScreenUtil.getScreenViewBottomHeight(list_blog) >= ScreenUtil
							.getScreenHeight(getActivity())) {
				if (firstVisibleItem > lastVisibleItemPosition) {
					btn_top.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition) {
					btn_top.setVisibility(View.GONE);
				} else {
					if (firstVisibleItem <= 0)
						return;
					btn_top.setVisibility(View.VISIBLE);
				}
				lastVisibleItemPosition = firstVisibleItem;
			}

		}

	}

	/**
	 * ListView内容改变监听器
	 */
	class ScrollVisibilityListener2 implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				if (list_blog.getLastVisiblePosition() == (list_blog.getCount() - 1)) {
					btn_top.setVisibility(View.VISIBLE);
				}
				// When the list comes to rest, the top button is hidden if row 0 is the first
				// visible row and shown otherwise.
				if (list_blog.getFirstVisiblePosition() == 0) {
					btn_top.setVisibility(View.GONE);
				} else {
					btn_top.setVisibility(View.VISIBLE);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFlag = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 执行条件：正在触摸滑动，且列表底部超出屏幕可见高度
			if (scrollFlag
					&& ScreenUtil.getScreenViewBottomHeight(list_blog) >= ScreenUtil
							.getScreenHeight(getActivity())) {
				// During a touch scroll, a higher first visible row (moving down) shows the button
				// and a lower one (moving up) hides it. An unchanged row shows it unless it is row
				// 0 or below.
				if (firstVisibleItem > lastVisibleItemPosition) {
					btn_top.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition) {
					btn_top.setVisibility(View.GONE);
				} else {
					if (firstVisibleItem <= 0)
						return;
					btn_top.setVisibility(View.VISIBLE);
				}
				lastVisibleItemPosition = firstVisibleItem;
			}

		}

	}
}
