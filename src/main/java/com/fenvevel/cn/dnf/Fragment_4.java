/*
 * Shows a pull-to-refresh list of news entries cut out of a remote script. Each load posts a
 * blocking spinner dialog, then fetches and URL-decodes the page on a new thread into fanhuishuju.
 * It then posts ListUpdateRunnable through mHandler1, which cuts titles, paths and dates out of
 * the text and fills the list. Loads start from init, the refresh button and the swipe gesture,
 * each posting DialogRunnable before starting loading_Thread, so the dialog exists when the update
 * cancels it. Tapping an entry opens ShowHuodongActivity, and a scroll listener shows or hides the
 * to-top button; helpers for countdown text, text files, toasts and grayscale image loading sit
 * alongside.
 */
package com.fenvevel.cn.dnf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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

public class Fragment_4 extends Fragment {

        private RelativeLayout tv_bg;
        private View view;
        /**
         * Address of the news index script that every load fetches; its text is cut up by quoted
         * key markers in ListUpdateRunnable.
         */
        private String gg_url = "https://dnf.qq.com/webplat/info/news_version3/119/495/m388/index.js";
        private ListView list_blog;
        private Button btn_shuaxin,btn_top;
        private TextView tv_jj,tv_time,tv;
        private ArrayList<String> blog_list;
        private String[] blog_list_;
        private ArrayList<String> blog_list_time;
	private String url,title;
        private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	private String m_File = "mnt/sdcard/RM/";//文件存储路径
        private Handler mHandlerdialog = new Handler();//加载Handler
	private Runnable mRunnablerdialog = new DialogRunnable();//显示加载提示框
	private ProgressDialog m_pDialog;//加载一个提示框
	/**
	 * Written by loading_Thread on its worker thread and read by ListUpdateRunnable after the post
	 * to mHandler1; each load resets it to "" first.
	 */
	private String fanhuishuju;//存储获取到的数据
	private Handler mHandler1 = new Handler();//列表更新Handler
	private Runnable mRunnable1 = new ListUpdateRunnable();//更新列表
	/**
	 * Replaced on each load by the parsed lists; ItemClickListener reads sTitle and infoPath at
	 * the same position, so both must stay aligned with what the adapter shows.
	 */
	ArrayList<String> sTitle;//title集合
	ArrayList<String> infoPath;//路径集合
	ArrayList<String> dtReleaseDate;//发布时间集合
	/**
	 * Null until the first load whose three counts match; afterwards holds the lists the adapter
	 * was built from, in the order title, path, date, so a mismatched later parse can fall back to
	 * them.
	 */
	private ArrayList[] shown;// 列表所显示的数据
    private SwipeRefreshLayout swipeRefreshLayout;
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold btn_shuaxin, btn_top, list_blogs, tl and swipeRefreshLayout, all
        // looked up from view.
        view = inflater.inflate(R.layout.fragment_2, container, false);
 
        // init already posts the dialog and starts the first load, so the list fills without any
        // user action.
        init();
 
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
 
        return view;
    }
 
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
 
        public void onRefresh() {
            longTimeOperation(); // 下拉刷新操作
        }
    }
 
    /**
     * Starts the same load as the refresh button. The swipe indicator is cleared right after the
     * thread starts, without waiting for the result, so from then on only the dialog shows that
     * loading is under way.
     */
    private void longTimeOperation() {
        swipeRefreshLayout.setRefreshing(true); //显示下拉刷新图标
 
        mHandlerdialog.post(mRunnablerdialog);
	new Thread(new loading_Thread()).start();
 
        swipeRefreshLayout.setRefreshing(false); // 取消显示下拉刷新图标
    }



public void init(){
			// mkdir creates only the last directory level of m_File, so it succeeds only when the
			// parent directory already exists.
			File file = new File(m_File);
			if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
			}
btn_shuaxin = (Button) view.findViewById(R.id.btn_shuaxin);
list_blog = (ListView) view.findViewById(R.id.list_blogs);
// Each button gets its own ShowListener2 instance, which tells the buttons apart by view id.
btn_shuaxin.setOnClickListener(new ShowListener2());//刷新
btn_top = (Button)view.findViewById(R.id.btn_top);
btn_top.setOnClickListener(new ShowListener2());//置顶
registerForContextMenu(list_blog);
list_blog.setOnItemClickListener(new ItemClickListener());//点击事件
// The dialog is queued on the main looper before the load thread starts, which posts there too,
// so ListUpdateRunnable closes the dialog that DialogRunnable created.
mHandlerdialog.post(mRunnablerdialog);
new Thread(new loading_Thread()).start();
list_blog.setOnScrollListener(new ScrollListener());//滑动状态获取

	}


	/**
	 * smoothScrollToPosition is used from API level 8 on; older systems jump straight to the row
	 * with setSelection.
	 */
	private void setListViewPos(int pos) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			list_blog.smoothScrollToPosition(pos);
		} else {
			list_blog.setSelection(pos);
		}
	}//置顶

	////倒计时计算************************************************************
	public String def_time(String end_time, String start_time) {
		String t = "未知";//默认值
		// Turns the gap between two yyyy-MM-dd dates into its largest non-zero unit: an end two
		// days after start gives differ 172,800,000 ms, day 2 and "2天". Both dates parse to
		// midnight, so hour and minute are normally 0; an equal or earlier end gives "已结束", and an
		// unparsable date leaves "未知".
		final long ss = 1000;
		final long mi = ss * 60;
		final long hh = mi * 60;
		final long dd = hh * 24;
		long day;
		long hour;
		long minute;
		long differ;
		try {
			final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			final Date end = df.parse(end_time);//结束
			final Date now = df.parse(start_time);//开始
			differ = end.getTime() - now.getTime();//相差毫秒数
			day = differ / dd;//剩余天数
			hour = (differ - day * dd) / hh;//剩余小时数
			minute = (differ - day * dd - hour * hh) / mi;//剩余分钟数
			if (day > 0) {
				t = day + "天";
			} else if (hour > 0) {
				t = hour + "小时";
			} else if (minute > 0) {
				t = minute + "分钟";
			} else {
				t = "已结束";
			}
		} catch(Exception ex) {
		}	
		return t;
	}
        ////网站源码加载*****************************************
	public String def_new_urlGet(String urlName)
	{
		// Fetches a page as text: automatic redirects are off, so a single 302 is handled by hand
		// below. The body is then read as GBK and its lines are joined with no separator.
		StringBuffer xmlString = new StringBuffer();
		String result = "";  
		try {
			URL url = null;
			HttpURLConnection httpurlc = null;
			InputStream stream = null;
			BufferedReader br = null;
			InputStreamReader in=null;
			String line = "";  
System.out.println("访问地址:"+urlName);
                       //302跳转页面
url = new URL(urlName);
httpurlc = (HttpURLConnection) url.openConnection();
httpurlc.setRequestMethod("GET");
// Turning off automatic redirects is what lets the 302 branch below read the Location and
// Set-Cookie headers.
httpurlc.setInstanceFollowRedirects(false);
httpurlc.addRequestProperty("Accept-Charset", "UTF-8;");
httpurlc.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
httpurlc.addRequestProperty("Referer", "http://www.app-site.example/");
httpurlc.connect();

// Only one temporary redirect is handled here; the second connection passes on the cookie from the
// first response.
if (httpurlc.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) { // 判断是否是302跳转，如果是
   String location = httpurlc.getHeaderField("Location"); // 把新的地址捕捉出来

   String cookie = httpurlc.getHeaderField("Set-Cookie");// 设置cookie
   httpurlc = (HttpURLConnection) new URL(location).openConnection(); // 重新打开URLConnection
   httpurlc.setRequestMethod("GET");
   httpurlc.setRequestProperty("Cookie", cookie);
   httpurlc.addRequestProperty("Accept-Charset", "UTF-8;");
   httpurlc.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
   httpurlc.addRequestProperty("Referer", "http://www.app-site.example/");
   httpurlc.connect();
System.out.println("跳转地址:" + location);
}
//**********************************************
			stream = httpurlc.getInputStream();
			in = new InputStreamReader(stream, "GBK");// 一定要和编码对应  
			br = new BufferedReader(in);
			// readLine drops the line breaks, so the returned text is the body on one line.
			while ((line = br.readLine()) != null) {  
				xmlString.append(line);  
			} 
			// result is set only after the whole body has been read. Any exception on the way returns
			// "", which the list update treats as nothing to show.
			result = xmlString.toString();  
			br.close();  
			in.close();  
			stream.close();
System.out.println(xmlString.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * URL编码 (UTF-8)
	 * 
	 * @param input
	 *            要转码的字符串
	 * @return 返回string
	 */
	public String def_URLEncoded(String input) {
		// Null or empty input returns "" without encoding, and an encoding failure also leaves "".
		if (input == null || input.equals(""))
			return "";
		String output = "";
		try {
			output = URLEncoder.encode(new String(input.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {

		}
		return output;
	}

	/**
	 * Decodes percent escapes and "+" as UTF-8; null or empty input gives "". With the stray-"%"
	 * escape below, "50%off" becomes "50%25off" and decodes back to "50%off" instead of making
	 * URLDecoder throw.
	 */
	public String def_URLDecoder(String input) {
		if (input == null || input.equals(""))
			return "";
		String output = "";
		try {
			// A "%" that starts no escape is kept as it is.
			output = URLDecoder.decode(new String(input.getBytes(), "UTF-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return output;
	}
/**
 * Collects each substring between start and the next end, scanning on from just past every match.
 * The limit check runs after each add, so outCount 40 returns up to 41 items, while outCount 0
 * removes the limit. Each start must be followed by end, else indexOf gives -1 and substring
 * throws.
 */
public static ArrayList def_getCenterTexts(String inputString,String start,
				String end, int outCount) {
			ArrayList lists = new ArrayList();
			int countLen = 0;// 获取的次数
			int countStart = 0;
			int countEnd = 0;
			String text = "";
			String Ttext = inputString;

			while (Ttext.indexOf(start) != -1) {
				countStart = Ttext.indexOf(start) + start.length();
				Ttext = Ttext.substring(countStart);
				countEnd = Ttext.indexOf(end);
				text = Ttext.substring(0, countEnd);
				lists.add(text);
				countLen++;
				if (countLen > outCount) {
					if (outCount == 0) {
						// 为0时不限制获取次数
					} else {
						break;
					}
				}
			}

			return lists;
		}
	
	/**
	 * Returns the text between the first start and the next end after it; end must occur after
	 * start or substring throws.
	 */
	public static String def_getCenterText(String inputString,String start,
			String end) {
			int countStart = 0;
			int countEnd = 0;
			String text = "";
			String Ttext = inputString;

			countStart = Ttext.indexOf(start) + start.length();
			Ttext = Ttext.substring(countStart);
			countEnd = Ttext.indexOf(end);
			text = Ttext.substring(0, countEnd);
			return text;
		}

	/**
	 * Fields are not zero-padded, so 9:05:03 comes out as "9:5:3".
	 */
	public String def_getDate() {
			Calendar now = Calendar.getInstance();
			int nowYear = now.get(Calendar.YEAR);// 获取年
			int nowMonth = now.get(Calendar.MONTH) + 1;// 获取月，Calendar.MONTH 从0开始
			int nowDay = now.get(Calendar.DAY_OF_MONTH);// 获取日
			int nowHour = now.get(Calendar.HOUR_OF_DAY);// 获取时，24小时制
			int nowMinute = now.get(Calendar.MINUTE);// 获取分
			int nowSecond = now.get(Calendar.SECOND);// 获取秒
			String gDate = nowYear + "/" + nowMonth + "/" + nowDay + " "+ nowHour
					+ ":" + nowMinute + ":" + nowSecond;
			return gDate;
		}
//******************************************************

/**
	 * 功能：获得网络图片
	 * 
	 * @param url
	 *            组装路径
	 * @return Bitmap
	 */
	public static Bitmap getLocalOrNetBitmap(String url) {
		// Reads the whole stream into memory before decoding; null comes back for a null url, an
		// IOException, or bytes that BitmapFactory cannot decode.
		Bitmap bitmap = null;
		if (url != null) {
			try (InputStream in = new BufferedInputStream(new URL(url)
						.openStream(), 2048)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(out, 2048);
				byte[] b = new byte[1024];
				int len;
				while ((len = in.read(b)) != -1) {
					bos.write(b,0,len);
				}
				// flush pushes the last buffered bytes into out; without it up to 2048 bytes could
				// be missing from toByteArray.
				bos.flush();
				byte[] data = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;

		}
		return bitmap;
	}
	

	////列表图片异步加载****************************************************
	   
    /**  
     *   
     * @param imageView  
     *            图片显示控件  
     * @param url  
     *            图片URL地址  
     */  
    private void def_asyncloadImage(final ImageView imageView, final String url) { 
        // The handler is built on the calling thread, which must have a Looper; the bitmap is
        // applied on that thread once the download thread sends it.
        final Handler handler = new ImageHandler(imageView, url);   
        final ImageLoaderRunnable imageLoaderRunnable = new ImageLoaderRunnable(url, handler);  
        new Thread(imageLoaderRunnable).start();  
    }  
   //线程   
    class ImageLoaderRunnable implements Runnable {
        private final String uri;  
        private final Handler handler;  
        ImageLoaderRunnable(String url, Handler h) {  
            this.uri = url;  
            this.handler = h;  
        }  
        /**
		 * 开启另外一个线程进行图片加载并通过 Message对象发送到另外创建的Handler,便于UI更新
		 */
		 public void run() {
			 try {
				 // A null uri sends no message, so the ImageView keeps its current image.
				 if (uri != null) {
					 //加载网络图片或本地图片
					 Bitmap bitmap = getLocalOrNetBitmap(uri);
					 //生成消息
					 Message message = new Message();
					 // 1 is the only what code that ImageHandler acts on.
					 message.what = 1;
					 message.obj = bitmap;
					 this.handler.sendMessage(message);
				 }
			 }catch (Exception e) {
				 e.printStackTrace();
			 }
		 }
    }//线程 

    class ImageHandler extends Handler{   
        private final ImageView imageView;  
        private final String uri;  
        ImageHandler(final ImageView view, final String url) {  
            this.imageView = view;  
            this.uri = url;  
        }  
        @Override  
        public void handleMessage(final Message msg) {  
            super.handleMessage(msg);  
            if (msg.what == 1) {  
                Bitmap bitmap = (Bitmap) msg.obj;  
                // A failed download arrives as a null bitmap and is ignored; a good one is shown
                // as a grayscale copy.
                if (this.imageView != null && this.uri != null && bitmap != null) {  
                    this.imageView.setImageBitmap(convert2Gray(bitmap));
                }  
            }  
        }  
    }  
    //*******************************
    private Bitmap convert2Gray(final Bitmap source) {
		// Saturation 0 makes the matrix map every color to gray; drawing the source through it
		// onto a new ARGB_8888 bitmap of the same size leaves the source bitmap unchanged.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				colorMatrix);
		final Paint paint = new Paint();
		paint.setColorFilter(filter);

		final Bitmap tmpBM = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(tmpBM);
		canvas.drawBitmap(source, 0, 0, paint);
return tmpBM;
	}
//*********************************************************************************************************
//文本存储
public void def_save(String savePath, String info) {
			File file = new File(savePath);
			// canWrite is false for a file that does not exist, so a missing file is created and an
			// existing one is overwritten only when writable.
			if (!file.exists() || file.canWrite()) {// 判断文件是否不存在或可写
				try {
					// FileWriter replaces any existing content; write errors are only printed.
					BufferedWriter bufWriter = new BufferedWriter(new FileWriter(savePath));
					bufWriter.write(info);
					bufWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 读取文件
		 * 
		 * @param fileName
		 *            文件名称
		 * @return
		 */
public String def_read(String fileName) {
			File file = new File(fileName);
			StringBuilder sb = new StringBuilder();
			// canWrite is false for a missing file, so a missing or read-only file yields "";
			// otherwise the whole file is read in 512-char chunks.
			if (file.canWrite()) {// 判断文件是否可写
				try {
					BufferedReader br = new BufferedReader(new FileReader(fileName));
					char[] buffer = new char[512];
					int len;
					while ((len = br.read(buffer)) != -1) {
						sb.append(buffer, 0, len);
					}
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return sb.toString();
		}
//**********************************************************************************************************
public void toast2(final String s){
			// getActivity must be non-null here, so this works only while the fragment is
			// attached.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast,
					(ViewGroup) view.findViewById(R.id.tl));// 提示语句
			// Alpha 180 of 255 leaves the toast background partly see-through; the y offset places
			// it 300 pixels above the bottom.
			layout.getBackground().setAlpha(180);
			tv = (TextView) layout.findViewById(R.id.tv);
			Toast toast = new Toast(getActivity());
			toast.setGravity(Gravity.BOTTOM, 0, 300);// 位置
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
			tv.setText(s);
		}
//*********************************************************************************************************
//***********************************加载线程**********************************
class Thread_dialog implements Runnable {
			public void run() {
				// Only posts to mHandlerdialog, so the dialog is built on that handler's thread
				// whatever thread runs this.
				mHandlerdialog.post(mRunnablerdialog);
			}
}
class loading_Thread implements Runnable {
			public void run() {
				// Cleared first, so a failed fetch, which comes back as "", is seen as empty by
				// ListUpdateRunnable.
				fanhuishuju = "";
					fanhuishuju = def_URLDecoder(def_new_urlGet(gg_url));//汉字解析
		// Posting hands the result to mHandler1's thread, where the list and the dialog are
		// touched.
		mHandler1.post(mRunnable1);
			}
}
//*********************************************************************************************************
//刷新、置顶按钮事件
private class ShowListener2 implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// 为按钮绑定点击事件监听器
				switch (v.getId()) {
				case R.id.btn_top:// 置顶
					setListViewPos(0);
					break;
case R.id.btn_shuaxin:// 刷新
					mHandlerdialog.post(mRunnablerdialog);
					new Thread(new loading_Thread()).start();
					break;
				default:
					break;
				}
			}
		}
//*********************************************************************************************************
//列表点击事件*******************************************************
class ItemClickListener implements AdapterView.OnItemClickListener {
@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				// position indexes sTitle and infoPath, which match the adapter either from the
				// latest good parse or from the lists restored out of shown.
				title = sTitle.get(position);
				// infoPath holds a path on the site, so the host is put in front of it.
				url = "https://dnf.qq.com"+infoPath.get(position);

				Intent intent = new Intent(getActivity(), ShowHuodongActivity.class);
				intent.putExtra("url", url);// 传值
				intent.putExtra("title", title);// 传值
				// comment carries the title again, and pic_url is a fixed logo for the next
				// screen.
				intent.putExtra("comment", title);// 传值
				intent.putExtra("pic_url", "http://www.app-site.example/img/logo.png");
				startActivity(intent);
// 启动新的窗口
			}
		}
//*********************************************************************************************************
//置顶监听器
class ScrollListener implements AbsListView.OnScrollListener {
@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops, the second check decides: the button is hidden only when
				// row 0 is first visible and shown at any other position, the bottom included.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 空闲状态
					scrollFlag = false;
					// 判断滚动到底部
					if (list_blog.getLastVisiblePosition() == (list_blog
							.getCount() - 1)) {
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
					scrollFlag = true;
					// 滚动状态
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = false;
					// 惯性滑动状态
					break;
				}
			}
@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only while the finger drags (scrollFlag) and ScreenUtil's bottom height reaches
				// the screen height does direction matter: a larger first visible index shows the
				// button, a smaller one hides it.
				if (scrollFlag
						&& ScreenUtil.getScreenViewBottomHeight(list_blog) >= ScreenUtil
								.getScreenHeight(getActivity())) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						// 上滑
						btn_top.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						// 下滑
						btn_top.setVisibility(View.GONE);
					} else {
						// No change at index 0 returns early; lastVisibleItemPosition is already
						// equal, so nothing is lost.
						if (firstVisibleItem <= 0) {
							return;
						} else {
							btn_top.setVisibility(View.VISIBLE);
						}
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		}
//*********************************************************************************************************
//取得数据显示到列表,主线程加载更新***************************************************
class ListUpdateRunnable implements Runnable {
	public void run() {

	// An empty response leaves the current list unchanged and only closes the dialog.
	if (fanhuishuju == "" || fanhuishuju.equalsIgnoreCase("")) {
						m_pDialog.cancel();
					} else {
					// Each list keeps the text between a quoted key and the next quote-comma pair,
					// up to 41 entries for limit 40; the lists are parsed separately, which is why
					// the counts are compared below.
					sTitle = def_getCenterTexts(fanhuishuju,"\"sTitle\":\"","\",",40);
					infoPath = def_getCenterTexts(fanhuishuju,"\"infoPath\":\"","\",",40);
					dtReleaseDate = def_getCenterTexts(fanhuishuju,"\"dtReleaseDate\":\"","\",",40);
					// The three lists are parsed independently, and a tapped position indexes
					// sTitle and infoPath together. So the adapter is only replaced when all
					// counts match; otherwise the previous list stays, with the lists it shows,
					// and only the dialog is closed.
					if (sTitle.size() == infoPath.size() && infoPath.size() == dtReleaseDate.size() && dtReleaseDate.size() == sTitle.size()) {
						// The adapter shows titles and dates only; infoPath is used just when a
						// row is tapped.
						MyListAdapter_gg myAdapter = new MyListAdapter_gg(getActivity(), sTitle,dtReleaseDate);
						list_blog.setAdapter(myAdapter);
                                            // 适配器
						shown = new ArrayList[] { sTitle, infoPath, dtReleaseDate };
m_pDialog.cancel();
					} else {
						if (shown != null) {// 点击仍用列表所显示的数据
							sTitle = shown[0]; infoPath = shown[1]; dtReleaseDate = shown[2];
						}
						m_pDialog.cancel();// 取消加载提示框
					}

				}
}
}
//*********************************************************************************************************
//加载提示框更新
class DialogRunnable implements Runnable {
public void run() {
// A new dialog is built on each post and stored in m_pDialog for ListUpdateRunnable to cancel. The
// back key cannot dismiss it, so that cancel is the only close in this code. getActivity must be
// non-null when this runs.
m_pDialog = new ProgressDialog(getActivity());
// 设置进度条风格为圆形
m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
// 设置提示文字
m_pDialog.setMessage("加载中,请稍候...");
// 设置ProgressDialog 的进度条是否不明确
m_pDialog.setIndeterminate(false);
// 设置ProgressDialog 是否可以按退回按键取消
m_pDialog.setCancelable(false);
// 让ProgressDialog显示
m_pDialog.show();
}
}
//*********************************************************************************************************
}
