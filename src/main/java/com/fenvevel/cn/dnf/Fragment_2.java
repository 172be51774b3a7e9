/*
 * Shows a pull-to-refresh list of activities read from a remote script file. A background thread
 * downloads and URL-decodes the text, then posts a parse step to the main thread, which cuts field
 * values out by marker strings into parallel lists, one index per activity. The adapter and the
 * item dialog read the same index across these lists, and the lists last shown are kept as a
 * snapshot for reloads whose lists differ in length. Each load first posts a progress dialog,
 * which the parse step cancels. Tapping a row opens a detail dialog whose images load on their own
 * threads and are shown in grayscale.
 */
package com.fenvevel.cn.dnf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Fragment_2 extends Fragment {
	private ArrayList<String> blog_list;
	private ArrayList<String> blog_list_time;
	private String[] blog_list_;
	/**
	 * gg_url is the only address the loader fetches; fanhuishuju is written by the loading thread
	 * and read by the parse step on the main thread; url, time_dowm and pic_url are overwritten
	 * with the tapped row's values.
	 */
	private String gg_url = "https://dnf.qq.com/activityCenter2018/js/Dnf_actListOffline_3.js", fanhuishuju, url, time_dowm, pic_url;
	private String title, comment;
	private Button btn_shuaxin, btn_top;
	private RelativeLayout tv_bg;
	private TextView tv, tv_jj, tv_time;
	private ListView list_blog;
	/**
	 * These lists are replaced on every parse; a given index names the same activity across all of
	 * them only when their sizes match, which the parse step checks before showing them.
	 */
	ArrayList<String> sDescripion;
	ArrayList<String> sName;
	ArrayList<String> dtBegin;
	ArrayList<String> dtEnd;
	ArrayList<String> sJoinActUrl;
	ArrayList<String> sSmallImgUrl;// 图片地址
	ArrayList<String> sExtChar1;// 推荐指数
	ArrayList<String> sExtChar6, sExtChar7, sExtChar8, sExtChar9;
	/**
	 * Starts empty and is rebuilt from dtEnd on every parse, one entry per end time at the same
	 * index.
	 */
	ArrayList<String> sTimeDown = new ArrayList<String>();
	/**
	 * The twelve lists in a fixed order: name, begin, end, join address, description, image
	 * address, sExtChar1, sExtChar6 to sExtChar9, remaining time; the restore in
	 * ParseResultRunnable reads them back by these same positions.
	 */
	private ArrayList[] shown;// 列表所显示的数据
	private View view;
	/**
	 * Replaced by each ProgressRunnable run, so a cancel reaches the dialog most recently created.
	 */
	private ProgressDialog m_pDialog;
	private SwipeRefreshLayout swipeRefreshLayout;// 刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because init and toast2 look views up in it; init must run after this
		// inflation.
		view = inflater.inflate(R.layout.fragment_2, container, false);
		// init also starts the first load, so the list fills without a pull.
		init();
		// 设置刷新时动画的颜色
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		return view;
	}

	// 下拉刷新时重新加载数据
	private void longTimeOperation() {
		// 开始刷新，设置当前为刷新状态
		swipeRefreshLayout.setRefreshing(true);
		// The dialog is queued on the UI thread before the load starts, and the load only posts
		// back through a handler, so the refresh state set around them ends before any data arrives.
		mHandlerdialog.post(mRunnablerdialog);
		new Thread(new loading_Thread()).start();
		// 结束刷新
		swipeRefreshLayout.setRefreshing(false);// 刷新结束

	}

	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			longTimeOperation();
		}

	}

	/**
	 * Creates the storage folder if absent, wires the buttons, list taps and scrolling, then
	 * starts the first load.
	 */
	public void init() {
		File destDir = new File(m_File);
		if (!destDir.exists()) {
			if (!destDir.isDirectory()) {
				destDir.mkdir();
			}
		}
		btn_shuaxin = (Button) view.findViewById(R.id.btn_shuaxin);
		list_blog = (ListView) view.findViewById(R.id.list_blogs);

		// One listener class serves both buttons and tells them apart by view id.
		btn_shuaxin.setOnClickListener(new ShowListener2());

		btn_top = (Button) view.findViewById(R.id.btn_top);
		btn_top.setOnClickListener(new ShowListener2());

		registerForContextMenu(list_blog);
		list_blog.setOnItemClickListener(new ItemClickListener());
		// The dialog runnable is queued on the main looper before the loader thread can queue the
		// parse step on the same looper, so m_pDialog already exists when the parse step cancels
		// it.
		mHandlerdialog.post(mRunnablerdialog);
		new Thread(new loading_Thread()).start();
		list_blog.setOnScrollListener(new ScrollListener());
	}

	/**
	 * 按钮点击：置顶或重新加载
	 */
	private class ShowListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_top:
				// Position 0 is the first row.
				setListViewPos(0);
				break;
			case R.id.btn_shuaxin:
				// Same sequence as the first load: dialog first, then the download thread.
				mHandlerdialog.post(mRunnablerdialog);
				new Thread(new loading_Thread()).start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据滚动状态控制置顶按钮的显示
	 */
	private boolean scrollFlag = false;// 标记是否滑动
	/**
	 * onScroll compares this with the new first visible row to tell the scroll direction, then
	 * stores the new value.
	 */
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				// Clearing the flag makes onScroll ignore the settling callbacks.
				scrollFlag = false;

				// 判断滚动到底部
				if (list_blog.getLastVisiblePosition() == (list_blog.getCount() - 1)) {
					btn_top.setVisibility(View.VISIBLE);
				}

				// 判断滚动到顶部
				if (list_blog.getFirstVisiblePosition() == 0) {

					btn_top.setVisibility(View.GONE);
				} else {
					btn_top.setVisibility(View.VISIBLE);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Only a drag sets the flag, so onScroll changes the button only while a finger is
				// moving the list.
				scrollFlag = true;
				break;
			// 当用户由于之前划动屏幕并抬起手指，滚动尚未结束时
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (scrollFlag) {// 滑动状态判断
				// 如果列表没满屏，不显示底部按钮
				if (ScreenUtil.getScreenViewBottomHeight(list_blog) < ScreenUtil
						.getScreenHeight(getActivity()))
					return;

				// For example, a first visible row going from 3 to 5 shows the button, and going
				// from 5 to 3 hides it.
				if (firstVisibleItem > lastVisibleItemPosition) {
					// 上滑动
					btn_top.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition) {
					// 下滑动
					btn_top.setVisibility(View.GONE);
				} else {// 不动
					// At the top with no change it returns before storing the position.
					if (firstVisibleItem <= 0)
						return;
					btn_top.setVisibility(View.VISIBLE);
				}
				lastVisibleItemPosition = firstVisibleItem;

			}
		}

	}

	/*
	 * 置顶方法
	 */
	private void setListViewPos(int pos) {
		// Smooth scrolling on API 8 and later; older versions jump straight to the row.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// 此处需要API8以上版本
			list_blog.smoothScrollToPosition(pos);
		} else {
			list_blog.setSelection(pos);
		}
	}

	/**
	 * Builds a fresh spinner dialog that the back key can't dismiss; only the parse step's cancel
	 * closes it.
	 */
	class ProgressRunnable implements Runnable {
		@Override
		public void run() {
			m_pDialog = new ProgressDialog(getActivity());
			// 设置进度条风格，风格为圆形，旋转的
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 提示信息
			m_pDialog.setMessage("加载中,请稍候...");
			// 设置ProgressDialog 的进度条是否不明确
			m_pDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			m_pDialog.setCancelable(false);

			m_pDialog.show();
		}
	}

	class Thread_dialog implements Runnable {
		@Override
		public void run() {
			// Queues the progress dialog on the main-thread handler from whichever thread runs
			// this.
			mHandlerdialog.post(mRunnablerdialog);
		}
	}

	/**
	 * position indexes the parallel lists, which are either the lists from the last equal-length
	 * parse or those restored from the snapshot, so it matches the row shown.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

			// 自定义dialog
			final Dialog dialog = new Dialog(getActivity());

			// 自定义dialog显示的样式为内容样式
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去顶部标题

			dialog.setContentView(R.layout.dialog_content);

			// 设置此对话框不可被取消
			dialog.setCancelable(false);

			// 初始化资源
			Button btn_open = (Button) dialog.findViewById(R.id.btn_open);
			Button btn_share = (Button) dialog.findViewById(R.id.btn_share);
			Button btn_close = (Button) dialog.findViewById(R.id.btn_close);

			// Both buttons are made unclickable and given a translucent gray background.
			btn_open.setClickable(false);
			btn_open.setBackgroundColor(Color.argb(100, 150, 150, 150));
			btn_share.setClickable(false);
			btn_share.setBackgroundColor(Color.argb(100, 150, 150, 150));
			ImageView tv_bg_dialog = (ImageView) dialog.findViewById(R.id.tv_bg_dialog);
			TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
			TextView tv_jj_dialog = (TextView) dialog.findViewById(R.id.tv_jj_dialog);
			TextView tv_time_dialog = (TextView) dialog.findViewById(R.id.tv_time_dialog);
			TextView tv_time2_dialog = (TextView) dialog.findViewById(R.id.tv_time2_dialog);
			TextView tv_time3_dialog = (TextView) dialog.findViewById(R.id.tv_time3_dialog);
			TextView tv_hot_dialog = (TextView) dialog.findViewById(R.id.tv_hot_dialog);

			ImageView btn_jl_1 = (ImageView) dialog.findViewById(R.id.btn_jl_1);
			ImageView btn_jl_2 = (ImageView) dialog.findViewById(R.id.btn_jl_2);
			ImageView btn_jl_3 = (ImageView) dialog.findViewById(R.id.btn_jl_3);
			ImageView btn_jl_4 = (ImageView) dialog.findViewById(R.id.btn_jl_4);
			LinearLayout lay_jiangli = (LinearLayout) dialog.findViewById(R.id.lay_jiangli);

			// 取值
			title = sName.get(position);
			comment = sDescripion.get(position);
			url = sJoinActUrl.get(position);
			pic_url = sSmallImgUrl.get(position);
			time_dowm = sTimeDown.get(position);
			// 设置显示值
			tv_dialog.setText(title);
			tv_jj_dialog.setText(comment);
			tv_time_dialog.setText(dtBegin.get(position));
			tv_time2_dialog.setText(dtEnd.get(position));
			tv_time3_dialog.setText(sTimeDown.get(position));

			// sExtChar1 is read as an integer star count; parseInt throws on a non-numeric value.
			String Recommendation_index = sExtChar1.get(position);
			String hot = "";
			
			if ((Recommendation_index != "" & Recommendation_index != null ) & !(Recommendation_index
					.equals(""))) {
				// For "3", hot becomes "⭐ ⭐ ⭐ ", and with the fixed star in the label four stars
				// are shown.
				for (int i = 0; i < Integer.parseInt(Recommendation_index); i++) {
					hot = hot +""+ "⭐" +" ";

				}
			}

			tv_hot_dialog.setText("推荐指数：⭐" + " "+hot);

			def_asyncloadImage(tv_bg_dialog, pic_url);
			// The reward row is hidden when sExtChar6 is "0"; otherwise the four reward images
			// load from sExtChar6 to sExtChar9 at the same index.
			if (sExtChar6.get(position).equals("0") | sExtChar6.get(position) == ""
					| sExtChar6.get(position) == null) {
				lay_jiangli.setVisibility(View.GONE);
			} else {
				lay_jiangli.setVisibility(View.VISIBLE);
				def_asyncloadImage(btn_jl_1, sExtChar6.get(position));
				def_asyncloadImage(btn_jl_2, sExtChar7.get(position));
				def_asyncloadImage(btn_jl_3, sExtChar8.get(position));
				def_asyncloadImage(btn_jl_4, sExtChar9.get(position));
			}
			// 对话框中的按钮添加监听
			btn_open.setOnClickListener(new ButtonOpenListener());

			btn_share.setOnClickListener(new ButtonShareListener());

			btn_close.setOnClickListener(new DismissListener(dialog));

			// The width is set after show, from the current screen width minus 50 pixels.
			dialog.show();
			// 通过LayoutParams设置Dialog的宽度
			Window window = dialog.getWindow();
			Display d = getActivity().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			p.width = d.getWidth() - 50; // 宽度设置为屏幕宽度减50
			window.setAttributes(p); // 设置生效

		}

		class ButtonOpenListener implements View.OnClickListener {// 详情

			@Override
			public void onClick(View v) {
			}
		}

		class ButtonShareListener implements View.OnClickListener {// 分享

			@Override
			public void onClick(View v) {
			}
		}

		/**
		 * As the dialog isn't cancelable, this button is its only way to close.
		 */
		class DismissListener implements View.OnClickListener {// 关闭窗口

			private final Dialog dialog;

			DismissListener(Dialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {

				this.dialog.dismiss();

			}

		}
	}

	/**
	 **************************解析返回数据**************************
	 */
	private Handler mHandler1 = new Handler();
	/**
	 * One shared instance is posted by every loading thread; mHandler1 is created with the
	 * fragment, on the thread that creates it.
	 */
	private Runnable mRunnable1 = new ParseResultRunnable();

	/**
	 * Runs on the main thread, turning the decoded text into the lists and, when they agree in
	 * length, into a new adapter.
	 */
	class ParseResultRunnable implements Runnable {
		@Override
		public void run() {
			if (fanhuishuju != "" && !fanhuishuju.equalsIgnoreCase("")) {
				// Each key is cut with a limit of 40, which lets def_getCenterTexts collect up to
				// 41 values.
				sName = def_getCenterTexts(fanhuishuju, "\"sName\":\"", "\",", 40);
				dtBegin = def_getCenterTexts(fanhuishuju, "\"dtBegin\":\"", "\",", 40);
				dtEnd = def_getCenterTexts(fanhuishuju, "\"dtEnd\":\"", "\",", 40);
				sJoinActUrl = def_getCenterTexts(fanhuishuju, "\"sJoinActUrl\":\"", "\",", 40);
				sDescripion = def_getCenterTexts(fanhuishuju, "\"sDescripion\":\"", "\",", 40);
				sSmallImgUrl = def_getCenterTexts(fanhuishuju, "\"sBigImgUrl\":\"", "\",", 40);
				sExtChar1 = def_getCenterTexts(fanhuishuju, "\"sExtChar1\":\"", "\",", 40);

				sExtChar6 = def_getCenterTexts(fanhuishuju, "\"sExtChar6\":\"", "\",", 40);
				sExtChar7 = def_getCenterTexts(fanhuishuju, "\"sExtChar7\":\"", "\",", 40);
				sExtChar8 = def_getCenterTexts(fanhuishuju, "\"sExtChar8\":\"", "\",", 40);
				sExtChar9 = def_getCenterTexts(fanhuishuju, "\"sExtChar9\":\"", "\",", 40);

				// Both times go through the same yyyy-MM-dd HH:mm:ss pattern, so def_time counts
				// from now to the end time.
				String today_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());// 获取当前系统时间
				// 重新加载时清除旧的剩余时间
				sTimeDown = new ArrayList<String>();
				for (int i = 0; i < dtEnd.size(); i++) {
					sTimeDown.add(def_time(dtEnd.get(i), today_time));
				}

				// The adapter and the dialog index these lists in parallel; if their lengths differ,
				// the old adapter stays, with the lists it shows, and only the progress dialog is
				// closed.
				if (sName.size() != sDescripion.size() | dtBegin.size() != dtEnd.size()
						| sSmallImgUrl.size() != sName.size() | sDescripion.size() != dtBegin.size()
						| sJoinActUrl.size() != sName.size() | sExtChar1.size() != sName.size() | sExtChar6.size() != sName.size()
						| sExtChar7.size() != sName.size() | sExtChar8.size() != sName.size() | sExtChar9.size() != sName.size()) {
					if (shown != null) {// 点击仍用列表所显示的数据
						sName = shown[0]; dtBegin = shown[1]; dtEnd = shown[2]; sJoinActUrl = shown[3]; sDescripion = shown[4]; sSmallImgUrl = shown[5];
						sExtChar1 = shown[6]; sExtChar6 = shown[7]; sExtChar7 = shown[8]; sExtChar8 = shown[9]; sExtChar9 = shown[10]; sTimeDown = shown[11];
					}
					// The dialog is cancelled on both branches, and below for an empty response.
					m_pDialog.cancel();

				} else {
					MyListAdapter adapter1 = new MyListAdapter(getActivity(), 1, sName, sDescripion, dtBegin, dtEnd,
							sTimeDown, sSmallImgUrl);
					list_blog.setAdapter(adapter1);
					// The snapshot is taken only after the adapter is set, so it always holds the
					// lists the screen shows.
					shown = new ArrayList[] { sName, dtBegin, dtEnd, sJoinActUrl, sDescripion, sSmallImgUrl, sExtChar1, sExtChar6, sExtChar7, sExtChar8, sExtChar9, sTimeDown };
					m_pDialog.cancel();
				}
			} else {
				// An empty response leaves the old lists and adapter in place.
				m_pDialog.cancel();
			}
		}
	}

	/**
	 **************************读取URL转化语句**************************
	 */
	class loading_Thread implements Runnable {
		@Override
		public void run() {
			// Cleared first so that a failed download reaches the parse step as empty text.
			fanhuishuju = "";
			// def_new_urlGet returns "" on failure and def_URLDecoder returns "" for empty input,
			// which leads to the parse step's empty branch.
			fanhuishuju = def_URLDecoder(def_new_urlGet(gg_url));
			mHandler1.post(mRunnable1);
		}
	}

	/**
	 * Created with the fragment, so the progress dialog is built on that thread's looper.
	 */
	private Handler mHandlerdialog = new Handler();
	private Runnable mRunnablerdialog = new ProgressRunnable();

	/**
	 * 获得剩余时间
	 * 
	 * 
	 * */
	public String def_time(String date_1, String date_2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String re = "未知";
		try {
			Date d1 = df.parse(date_1);
			Date d2 = df.parse(date_2);
			long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
			// Whole days first, then the remaining hours and minutes. An end time three days after
			// now gives 259,200,000 ms, so 3 days, shown as "3天"; five hours later gives "5小时";
			// a past time gives "已结束"; an unparsable time leaves "未知".
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
			// Only the largest nonzero unit is shown: one day and five hours gives "1天"; thirty
			// seconds left gives zero minutes and so "已结束".
			if (days > 0) {
				re = "" + days + "天";
			} else if (hours > 0) {
				re = "" + hours + "小时";
			} else if (minutes > 0) {
				re = "" + minutes + "分钟";
			} else {
				re = "已结束";
			}
		} catch (Exception e) {
		}
		return re;
	}

	/**
	 **************************获取网页内容**************************
	 */
	public String def_new_urlGet(String address) {
		String result = "";
		try {
			StringBuffer sb = new StringBuffer();
			System.out.println("访问地址:" + address);
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// Redirects are off so the 302 response's Location and Set-Cookie headers can be read
			// here.
			connection.setInstanceFollowRedirects(false);
			connection.addRequestProperty("Accept-Charset", "UTF-8;");
			connection.addRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
			connection.addRequestProperty("Referer", "http://www.referer.example/");
			connection.connect();

			// Only a 302 is followed; any other status is read as it comes.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				// 获取302跳转地址
				String header = connection.getHeaderField("Location");
				// 获取cookie
				String cookie = connection.getHeaderField("Set-Cookie");

				url = new URL(header);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Cookie", cookie);
				connection.addRequestProperty("Accept-Charset", "UTF-8;");
				connection.addRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
				connection.addRequestProperty("Referer", "http://www.referer.example/");
				connection.connect();
				System.out.println("跳转地址:" + header);

			}
			InputStream in = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(in, "GBK");
			BufferedReader br = new BufferedReader(isr);
			String str = "";
			// readLine drops line terminators, so the lines are joined with nothing between them.
			while (null != (str = br.readLine())) {
				sb.append(str);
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

	/**
	 * Null or empty input gives ""; any encoding failure also gives "".
	 */
	public String def_URLEncoded(String value) {
		String re = "";
		if (value != null && !value.equals("")) {
			try {
				re = URLEncoder.encode(new String(value.getBytes(), "UTF-8"), "UTF-8");
			} catch (Exception e) {
				re = "";
			}
		}
		return re;
	}

	public String def_URLDecoder(String value) {
		String re = "";
		// Null or empty input gives "", as does an encoding failure.
		if (value != null && !value.equals("")) {
			try {
				// A "+" becomes a space and percent escapes are read as UTF-8; a "%" that starts no
				// escape is kept as it is.
				re = URLDecoder.decode(new String(value.getBytes(), "UTF-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 **************************取中间文本**************************
	 */
	public static ArrayList def_getCenterTexts(String text, String qian, String hou, int size) {

		ArrayList list = new ArrayList();
		int i = 0;// 循环次数
		while (text.indexOf(qian) != -1) {

			text = text.substring(text.indexOf(qian) + qian.length());

			list.add(text.substring(0, text.indexOf(hou)));
			i = i + 1;
			if (i > size & size != 0) {
				break;
			}
		}

		return list;
	}

	/**
	 * Returns the text between the first qian and the hou that follows it.
	 */
	public static String def_getCenterText(String text, String qian, String hou) {
		text = text.substring(text.indexOf(qian) + qian.length());
		return text.substring(0, text.indexOf(hou));
	}

	/*-----------------------------------------------------------------------------------*/
	public String def_getDate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// MONTH is zero-based, so January gives 0 and 1 is added; HOUR_OF_DAY is on a 24-hour
		// clock, and no field is zero-padded.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String mtime = "" + year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
		return mtime;
	}

	/**************************** 从网络加载图片 ******************************/
	public static Bitmap getLocalOrNetBitmap(String url) {
		Bitmap bitmap = null;
		if (url != null) {
			// try-with-resources closes the network stream even when reading fails.
			try (InputStream in = new BufferedInputStream(new URL(url).openStream(), 2 * 1024)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(out, 2 * 1024);
				byte[] buf = new byte[1024];
				int length = 0;
				while ((length = in.read(buf)) != -1) {
					bos.write(buf, 0, length);
				}
				bos.flush();
				byte[] data = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**************************** 异步加载图片 ******************************/
	private void def_asyncloadImage(ImageView image, String uri) {
		// 因为加载图片是耗时操作，所以用异步线程加载，加载完成以后再用hander更新ImageVIew
		Handler handler = new GrayImageHandler(image, uri);
		Runnable runnable = new ImageLoadRunnable(uri, handler);
		new Thread(runnable).start();
	}

	/************************* 图片加载线程 ***********************************/
	class ImageLoadRunnable implements Runnable {
		private final String uri;
		private final Handler handler;

		ImageLoadRunnable(String uri, Handler handler) {
			this.uri = uri;
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				// A null address sends no message, so the ImageView keeps its current image.
				if (uri != null) {
					// 将URL转换相应的Bitmap对象
					Bitmap bitmap = getLocalOrNetBitmap(uri);
					// 更新到ImageView里
					Message msg = new Message();
					// 1 is the only code GrayImageHandler acts on.
					msg.what = 1;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**************************** 异步更新Imagview ******************************/
	// ImageView 图片更新处理，以灰度显示
	class GrayImageHandler extends Handler {
		private final ImageView imageView;
		private final String uri;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				// A failed load gives a null bitmap, which leaves the image unchanged.
				if (imageView != null && uri != null && bitmap != null)// 图片加载成功则更新
				{
					imageView.setImageBitmap(convert2Gray(bitmap));
				}
			}
		}

		GrayImageHandler(ImageView imageView, String uri) {
			this.imageView = imageView;
			this.uri = uri;
		}
	}

	/**
	 * Saturation 0 removes all color; the source is drawn onto a new ARGB_8888 bitmap of the same
	 * size, leaving the original unchanged.
	 */
	private Bitmap convert2Gray(Bitmap bitmap) {
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
		Paint paint = new Paint();
		paint.setColorFilter(matrixColorFilter);
		Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(grayBitmap);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return grayBitmap;
	}

	/**************************** 保存和读取 ******************************/
	public void def_save(String RecordSd, String contentToWrite) {

		File file = new File(RecordSd);
		// 文件不存在或可写时写入内容
		if (!file.exists() || file.canWrite()) {
			BufferedWriter bw;

			try {
				bw = new BufferedWriter(new FileWriter(RecordSd));
				bw.write(contentToWrite);
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String def_read(String RecordSd) {
		File file = new File(RecordSd);
		char[] buff = new char[512];
		BufferedReader br;
		StringBuilder builder = new StringBuilder();
		// 读取文件内容
		if (file.canWrite()) {
			try {
				br = new BufferedReader(new FileReader(RecordSd));
				int count;
				while ((count = br.read(buff)) != -1) {
					builder.append(buff, 0, count);
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
	/**************************** 保存和读取 ******************************/

	private String m_File = "mnt/sdcard/RM/";

	/**
	 * Shows a custom layout 300 pixels above the bottom, with background alpha 180 of 255; the
	 * text is set after show on the same view the toast holds.
	 */
	public void toast2(String text) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) view.findViewById(R.id.tl));
		layout.getBackground().setAlpha(180);// 透明度
		tv = (TextView) layout.findViewById(R.id.tv);
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.BOTTOM, 0, 300);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		tv.setText(text);
	}
}
