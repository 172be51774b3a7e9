/*
 * Runs an app info page that downloads an announcement page in the background, pulls
 * marker-delimited fields out of it, shows them and offers an update when the page's version
 * number beats the built-in one. loading_Thread fetches gg_url on a worker thread, stores the text
 * in fanhuishuju and posts UpdateCheckRunnable to mHandler1, which parses and touches views on the
 * handler's thread. The same load runs once when the view is created and again when the update row
 * is clicked. That click first posts the spinner and sets dialogShown and tishi, so the parse step
 * closes the spinner and reports "already latest". Other clicks in onClick share through the QQ
 * SDK or the system chooser, open a payment deep link or in-app web pages, or show dialogs. The
 * share actions read M_xiazai and logo2, which stay null until a load has parsed them.
 */
package com.fenvevel.cn.dnf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevel.cn.dnf.Utils.BaseFragment;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Fragment_3 extends BaseFragment implements View.OnClickListener {

	// 后台加载公告数据
	private String fanhuishuju;
	/**
	 * A Handler created at field initialization binds to the constructing thread's looper, and the
	 * worker posts mRunnable1 through it so parsing and view updates leave the network thread.
	 */
	private Handler mHandler1 = new Handler();
	private Runnable mRunnable1 = new UpdateCheckRunnable();

	/**
	 * Only the update row sets this to true; while true, each later UpdateCheckRunnable run
	 * cancels m_pDialog3.
	 */
	private Boolean dialogShown = false;
	//判断加载方式
	private Boolean tishi = false;
	// 载入进度条
	private ProgressDialog m_pDialog3;
	private Handler mHandlerdialog = new Handler();
	private Runnable mRunnablerdialog = new ProgressDialogRunnable();

	//程序常用
	private String m_File = "mnt/sdcard/RM/";
	/**
	 * The body fetched from here must contain the marker pairs checked in UpdateCheckRunnable,
	 * such as 公告发布gg【…】gg, or no field changes.
	 */
	private String gg_url = "https://dz.app.example/web/dnf_fuli_20210522.html";           //公告

	TextView kaiyuan, zhuye, gonggao, jieshao, banben;
	// 横向布局控件
	private LinearLayout l_share, l_share_all, l_dashang, l_update, l_repost;

	/**
	 * These stay null until a load finds their markers, so sharing before then passes null
	 * targetUrl and imageUrl.
	 */
	private String M_gonggao, M_jieshao, M_banben, M_xiazai, logo1, logo2;
	/**
	 * Default text, overwritten when the page carries a 协议声明sm【…】sm block.
	 */
	private String  mianze = "下载使用本软件，即代表你同意如下协议：\n" + "不得私自反编译修改软件，本软件为免费软件，不得私自贩卖。违反本声明协议的用户，需自行承担其相关的法律责任。感谢支持！\n" + "协议内容自安装之日起有效，具有法律效益，若可作为法律依据。";

	private String  zanzhu_list = "示例用户：5元(支付宝_130****0000)";
	/**
	 * Compared numerically with the page's version: a page value of 20210701 exceeds 20210626 and
	 * opens the update dialog, while an equal value does not.
	 */
	private int banben_dangqian = 20210626;

    //QQ分享
	private static final String APP_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent3;
	
	@Override
	public void onClick(View v) {
		// Rows and text views all share this listener, so the view ID alone picks the action.
		switch (v.getId()) {
		case R.id.l_share:
			// The default QQ share type sends a link card, with targetUrl for the click-through
			// and imageUrl for the thumbnail.
			Bundle params = new Bundle();
			params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString("title", "点击免费下载 >>>");
			params.putString("summary",  "(*＞◡❛) 给你分享一个好用的安卓软件，游戏活动汇总，非常有用~");
			params.putString("targetUrl", this.M_xiazai);
			params.putString("imageUrl", logo2);
			params.putString("appName", "示例应用");
			mTencent3.shareToQQ(getActivity(), params, new ShareUiListener());
			break;
		case R.id.l_share_all:
			String txts = "嗨！给你推荐一款好用的手机软件，游戏活动汇总，DNF活动获取羊毛必备！\n"
					+ "下载地址：";
			String download_url = "http://www.app.example";
			// Falls back to the fixed site address when no download address has been parsed yet or
			// the parsed one is empty.
			if (M_xiazai != null && !M_xiazai.equals("")) {
				download_url = M_xiazai;
			}
			txts = txts + download_url;
			share_all(txts);
			break;
		case R.id.l_dashang:
			// Already URL-encoded because it is put into the qrcode query parameter of the deep
			// link below as it stands.
			String H5Code = "https%3A%2F%2Fqr.alipay.com%2FYOUR_ALIPAY_QR_CODE%3F_s%3Dweb-other&_t=1486300416691";
			
			Uri uri = Uri.parse("alipays://platformapi/startapp?saId=10000007&"
					+ "clientVersion=3.7.0.0718&qrcode="+H5Code+"#Intent;"
					+ "scheme=alipays;package=com.eg.android.AlipayGphone;end");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.l_repost:
			// The toast appears first, then ShowHuodongActivity opens the feedback page with the
			// url, title, comment and pic_url extras it reads.
			def_note("意见反馈");
			Intent intent_repost = new Intent(getActivity(), ShowHuodongActivity.class);
			intent_repost.putExtra("url", "https://support.qq.com/products/YOUR_PRODUCT_ID");
			intent_repost.putExtra("title", "意见反馈");
			intent_repost.putExtra("comment", "意见反馈专区，有意见就随时来提...");
			intent_repost.putExtra("pic_url", "http://www.app.example/img/logo.png");
			startActivity(intent_repost);
			break;
		case R.id.kaiyuan:
			startDialog();
			break;
		case R.id.zhuye:
			def_note2("赞助支持", "感谢以下赞助支持的朋友，排名不分先后！\n\n"+zanzhu_list);
			break;
		case R.id.l_update:
			// 先在主线程排队显示进度条，加载结果随后才会关闭它
			mHandlerdialog.post(mRunnablerdialog);
		     // tishi makes a current version produce a toast, while the silent load from
		     // onCreateView leaves it false so nothing is shown when there is no update.
		     dialogShown = true;
		     tishi = true;
		    //创建Runnable对象
	    	Runnable m_loadingRun = new loading_Thread();
	    	//自定义新的线程实现后台运行
	    	new Thread(m_loadingRun).start();
			break;
		default:
			break;
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 载入Fragment布局
		View v = inflater.inflate(R.layout.fragment_3, container, false);

		System.out.println("===============11111实例化实例化实例化实例化11111===========");
		// The instance must exist before any shareToQQ or onActivityResultData call, and is
		// created again each time the view is built.
		mTencent3 = Tencent.createInstance(APP_ID, getActivity().getApplicationContext());
		System.out.println("===============22222实例化实例化实例化实例化22222===========");

		// 文本控件
		kaiyuan = (TextView) v.findViewById(R.id.kaiyuan);
		zhuye = (TextView) v.findViewById(R.id.zhuye);
		gonggao = (TextView) v.findViewById(R.id.gonggao);
		jieshao = (TextView) v.findViewById(R.id.jieshao);
		banben = (TextView) v.findViewById(R.id.banben);
		// 横向布局控件
		l_share = (LinearLayout) v.findViewById(R.id.l_share);
		l_share_all = (LinearLayout) v.findViewById(R.id.l_share_all);
		l_dashang = (LinearLayout) v.findViewById(R.id.l_dashang);
		l_update = (LinearLayout) v.findViewById(R.id.l_update);
		l_repost = (LinearLayout) v.findViewById(R.id.l_repost);

		// 绑定到监听器
		l_share.setOnClickListener(this);
		l_share_all.setOnClickListener(this);
		l_dashang.setOnClickListener(this);
		l_repost.setOnClickListener(this);
		l_update.setOnClickListener(this);

		// 绑定到监听器
		kaiyuan.setOnClickListener(this);
		zhuye.setOnClickListener(this);

	    //创建Runnable对象
    	Runnable m_loadingRun = new loading_Thread();
    	//自定义新的线程实现后台运行
    	new Thread(m_loadingRun).start();
	    
		// The view is returned while the load thread may still be running; UpdateCheckRunnable
		// checks getActivity() before touching views in case the page was left first.
		return v;

	}

	public void def_note(String note){
		Toast.makeText(getActivity(),note, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Both buttons get empty listeners, so either one just closes the dialog.
	 */
	public void def_note2(String title, String note){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(note);
		builder.setPositiveButton("确认", new ConfirmListener());
		builder.setNegativeButton("取消", new CancelListener());
		builder.create().show();
	}
	
	/**
	 * The key is appended to an already-encoded join link; false means startActivity threw, for
	 * example when no app handles the scheme.
	 */
	public boolean joinQQGroup(String key) {
		      Intent intent = new Intent();
		      intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		      try {
		          startActivity(intent);
		          return true;
		      } catch (Exception e) {
		          return false;
		      }
		  }

	// 分享
		public void share_all(String txts) {
			// ACTION_SEND with text/plain goes through a chooser, so the user picks the target app
			// each time.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			  intent.setType("text/plain");
			  intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			  intent.putExtra(Intent.EXTRA_TEXT, txts);
			  startActivity(Intent.createChooser(intent, "分享"));
		}
		
		//保存数据
		public void def_save(String keylist, String txts)
		{
		    // The file is overwritten with txts in the platform default charset; failures are
		    // shown as toasts rather than thrown.
		    File sdFile = new File(this.m_File, keylist);
		    FileOutputStream fos = null;
		    try
		    {
		      fos = new FileOutputStream(sdFile);
		      fos.write(txts.getBytes());
		    }
		    catch (IOException e)
		    {
		      def_note("write sid 1: " + e);
		    }
		    finally
		    {
		      try
		      {
		        fos.close();
		      }
		      catch (Exception e)
		      {
		        def_note("write sid 2: " + e);
		      }
		    }
		}
		
		/**
		 * available() sizes the buffer for a whole local file, which is decoded as UTF-8; any
		 * exception, such as a missing file, yields "".
		 */
		public String def_read(String keylist)
		{
		  String strresult = "";
		  try
		  {
		    FileInputStream fis = new FileInputStream(this.m_File + keylist);

		    byte[] buffer = new byte[fis.available()];
		    fis.read(buffer);
		    fis.close();
		    strresult = new String(buffer, "UTF-8");
		  }
		  catch (Exception e)
		  {
		    e.printStackTrace();
		  }
		  return strresult;
		}
		
		// 读取TXT_获取中间文本函数
		public static Object[] def_getCenterTexts(String far, String fir, String las) {
			// 中间内容泛型数组
			ArrayList<String> list = new ArrayList<String>();
			// 当首标志符在内容中存在时，运行循环
			while (far.indexOf(fir) != -1) {
				// 删除从头到第一个首标志符的内容
				far = far.substring(far.indexOf(fir) + fir.length());
				// 添加新内容到泛型数组
				list.add(far.substring(0, far.indexOf(las)));
			}
			// Each fir occurrence adds one entry, in order: far "a[1]b[2]" with "[" and "]" cuts
			// to "1]b[2]" and adds "1", then cuts to "2]" and adds "2". A fir with no las after it
			// throws StringIndexOutOfBoundsException.
			return list.toArray();
		}

		// 获取单个中间文本
		public static String def_getCenterText(String far, String fir, String las) {
			// Takes only the first fir and the first las after it: "x公告发布gg【hi】gg" becomes "hi】gg"
			// and then "hi"; a missing las throws.
			far = far.substring(far.indexOf(fir) + fir.length());
			far = far.substring(0, far.indexOf(las));
			return far;
		}
		//获取网页源代码
		public String def_new_urlGet(String url) {
			// Stays "" on any failure, which UpdateCheckRunnable treats as nothing loaded.
			String json = "";
			try {
				StringBuffer sb = new StringBuffer();
				System.out.println("访问地址:" + url);
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setRequestMethod("GET");
				conn.setInstanceFollowRedirects(false);
				// 设置通用的请求属性
				conn.addRequestProperty("Accept-Charset", "UTF-8;");
				conn.addRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
				conn.addRequestProperty("Referer", "http://www.app.example/");
				conn.connect();

				// 302 重定向 做处理
				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					String toUrl = conn.getHeaderField("Location");
					String cookie = conn.getHeaderField("Set-Cookie");
					// 设置通用的请求属性
					u = new URL(toUrl);
					conn = (HttpURLConnection) u.openConnection();

					conn.setRequestMethod("GET");
					conn.setRequestProperty("Cookie", cookie);
					conn.addRequestProperty("Accept-Charset", "UTF-8;");
					conn.addRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
					conn.addRequestProperty("Referer", "http://www.app.example/");
					conn.connect();
					System.out.println("跳转地址:" + toUrl);
				}
				// utf-8编码
				InputStream in = conn.getInputStream();
				// Lines are joined without separators, so page line breaks are lost;
				// loading_Thread later turns "</br>" into "\n" to restore them.
				InputStreamReader reader = new InputStreamReader(in, "utf-8");
				BufferedReader buffer = new BufferedReader(reader);
				String inputLine = null;
				while ((inputLine = buffer.readLine()) != null) {
					sb.append(inputLine);
				}
				json = sb.toString();
				buffer.close();
				reader.close();
				in.close();
				System.out.println(sb.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shows the raw request code, result code and intent in a dialog before the result is
		// handled.
		String result = "" + requestCode + "\n" + resultCode + "\n" + data;
		def_note2("", result);
        // Passes the result to the SDK so ShareUiListener receives the share outcome.
        if (mTencent3 != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new ShareUiListener());
        }
		// On success the returned URI is queried and column 1 of its first row is taken as a local
		// image path for a second QQ share.
		if (resultCode == Activity.RESULT_OK) {
		    Uri uri = data.getData();
		    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
		    Bundle params = new Bundle();
		    params.putString("imageLocalUrl", cursor.getString(1));
		    params.putString("appName", "DNF羊毛");
		    // Uses req_type 5 with imageLocalUrl instead of the default link share type used in
		    // onClick.
		    params.putInt("req_type", 5);
		    mTencent3.shareToQQ(getActivity(), params, new ShareUiListener());
		}
	}
	
	/**
	 * Reports each share outcome as a toast; doComplete is the hook onComplete routes through.
	 */
	private class ShareUiListener implements IUiListener {
		
		@Override
		public void onComplete(Object response) {
			doComplete(response);
		}

		protected void doComplete(Object values) {
			def_note("成功分享！");
		}

		@Override
		public void onError(UiError e) {
			def_note("分享失败：" + e);
		}

		@Override
		public void onCancel() {
			def_note("您取消了分享！");
		}
	}
	
	//在主线程显示进度条
	class Thread_dialog implements Runnable {
	  /**
	   * Posts the spinner to mHandlerdialog so it can be requested from a non-UI thread.
	   */
	  public void run() {
	    mHandlerdialog.post(mRunnablerdialog);
	  }
	}

	//进度条_线程加载
	class ProgressDialogRunnable implements Runnable {
	  public void run() {
		// Builds a new dialog on each run and replaces the m_pDialog3 reference; it is not
		// cancelable, so only UpdateCheckRunnable closes it.
		m_pDialog3 = new ProgressDialog(getActivity());
		m_pDialog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog3.setMessage("加载中,请稍候...");
		m_pDialog3.setIndeterminate(false);
		m_pDialog3.setCancelable(false);
		m_pDialog3.show();
	  }
	}
	
	//自定义新的线程实现后台运行
	class loading_Thread implements Runnable {
	  public void run() {
		  // Runs on the worker thread; the field is written before the post so the handler run
		  // reads the new text.
		  fanhuishuju = "";
		  fanhuishuju = def_new_urlGet(gg_url).replace("</br>", "\n");
		  mHandler1.post(mRunnable1);
	  }
	}
	
	class UpdateCheckRunnable implements Runnable {
		@Override
		public void run() {
			if (getActivity() == null) {
				return; // 加载完成前已离开本页
			}
			// An empty string means the download failed; requiring "title" skips parsing for
			// bodies that do not look like the page.
			if (fanhuishuju != "" && !fanhuishuju.equalsIgnoreCase("")) {
				if (fanhuishuju.indexOf("title") != -1) {
					if(fanhuishuju.indexOf("公告发布gg【")!=-1){
						// Each field is replaced only when its marker is present, so absent
						// markers keep the previous or default values.
						M_gonggao = def_getCenterText(fanhuishuju, "公告发布gg【", "】gg");
						gonggao.setText(""+M_gonggao);
					}
					if(fanhuishuju.indexOf("介绍说明js【")!=-1){
						M_jieshao = def_getCenterText(fanhuishuju, "介绍说明js【", "】js");
						jieshao.setText(""+M_jieshao);
					}
					if(fanhuishuju.indexOf("软件版本bb【")!=-1){
						M_banben = def_getCenterText(fanhuishuju, "软件版本bb【", "】bb");
					}
					if(fanhuishuju.indexOf("下载地址xz【")!=-1){
						M_xiazai = def_getCenterText(fanhuishuju, "下载地址xz【", "】xz");
					}
					if(fanhuishuju.indexOf("协议声明sm【")!=-1){
						mianze = def_getCenterText(fanhuishuju, "协议声明sm【", "】sm");
					}
					if(fanhuishuju.indexOf("logo1【")!=-1){
						logo1 = def_getCenterText(fanhuishuju, "软件logo1【", "】logo1");
					}
					if(fanhuishuju.indexOf("logo2【")!=-1){
						logo2 = def_getCenterText(fanhuishuju, "软件logo2【", "】logo2");
					}
					if(fanhuishuju.indexOf("赞助列表zz【")!=-1){
						zanzhu_list = def_getCenterText(fanhuishuju, "赞助列表zz【", "】zz");
					}
					if (M_banben != null && !M_banben.equals("")) {
						// Integer.valueOf throws NumberFormatException if the page's version text
						// is not all digits.
						if (Integer.valueOf(M_banben) > banben_dangqian) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									getActivity());
							dialog.setIcon(R.drawable.ic_launcher);
							dialog.setTitle("发现新版本：");
		            // 设置是否可以通过点击Back键取消
							dialog.setCancelable(false);
							dialog.setMessage("确认 打开下载地址？\n" + "\n地址：" + M_xiazai);
							// Both choices finish the activity: confirming first opens M_xiazai in
							// a viewer, and cancelling just closes, so an outdated version cannot
							// go on past this dialog.
							dialog.setPositiveButton("确认", new DownloadClickListener());
							dialog.setNegativeButton("取消", new CancelUpdateClickListener());
							dialog.create().show();
						} else if(tishi){
							def_note("已经是最新版，感谢支持...");							
						}
					}
				}
			}
			// Closes the spinner that the update row posted.
			if(dialogShown){
				m_pDialog3.cancel();
			}
		}
		
		/**
		 * Opens the parsed download address and finishes the host activity.
		 */
		class DownloadClickListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(M_xiazai);
				Intent intents = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intents);
				getActivity().finish();
			}
		}

		/**
		 * Declining the update also finishes the host activity.
		 */
		class CancelUpdateClickListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Empty on purpose; AlertDialog buttons dismiss the dialog by themselves.
	 */
	class ConfirmListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	/**
	 * Shows the privacy notice and makes 《隐私政策》 and 《用户协议》 clickable; disagreeing closes the app
	 * and agreeing only closes the dialog.
	 */
	private void startDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// show() comes before setContentView so the window exists and the custom layout replaces
		// the default dialog content.
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		if (window != null) {
			window.setContentView(R.layout.toast_yinsi);
			window.setGravity(Gravity.CENTER);
			TextView tVContent = (TextView) window.findViewById(R.id.tv_content);
			TextView tVCancel = (TextView) window.findViewById(R.id.tv_cancel);
			TextView tVAgree = (TextView) window.findViewById(R.id.tv_agree);
			String content = "     感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。" +
					"为了更好地保障您的个人权益，在您使用我们的产品前，"
			+"请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，\n"+"尤其是:\n"
			+"     1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n"
			+"     2. 约定我们的限制责任、免责条款;\n"
			+"     3.其他以颜色或加粗进行标识的重要条款。\n"
			+"如您对以上协议有任何疑问，可通过人工客服或发邮件至 i@app.example 与我们联系。\n\n"
			+"您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n"
			+"如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务!"
			;
			String privacyPolicy = "《隐私政策》";
			String userAgreement = "《用户协议》";

			// 创建一个 SpannableStringBuilder对象
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(content);
			// Span bounds come from searching the content, so the link covers exactly the
			// bracketed title: start index to start plus its length.
			int indexOfPrivacyPolicy = content.indexOf(privacyPolicy);
			sb.setSpan(new PrivacyPolicySpan(),
					indexOfPrivacyPolicy, indexOfPrivacyPolicy + privacyPolicy.length(),
					0);
			// lastIndexOf picks the final occurrence, which here is the only one in content.
			int indexOfUserAgreement = content.lastIndexOf(userAgreement);
			sb.setSpan(new UserAgreementSpan(),
					indexOfUserAgreement, indexOfUserAgreement + userAgreement.length(),
					0);
			// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
			tVContent.setMovementMethod(LinkMovementMethod.getInstance());
			tVContent.setText(sb, TextView.BufferType.SPANNABLE);

			// Disagreeing stores "0" in FirstOpen.db and finishes the activity, while agreeing
			// only dismisses and writes nothing.
			tVCancel.setOnClickListener(new ExitClickListener(alertDialog));
			tVAgree.setOnClickListener(new DismissClickListener(alertDialog));
		}
	}
	
	class PrivacyPolicySpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			Toast.makeText(getActivity(), "《隐私政策》", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), ShowHuodongActivity.class);
			intent.putExtra("url", "http://www.app.example/agreement/Privacy_policy");
			intent.putExtra("title", "隐私政策");
			intent.putExtra("comment", "我们希望通过本《隐私政策》向您说明，在使用我们的服务时，我们如何收集、使用...");
			intent.putExtra("pic_url", "http://www.app.example/img/logo.png");
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// An opaque blue in ARGB, with the alpha byte at ff, so the link text keeps no
			// transparency.
			ds.setColor(0xff0000ff);
			ds.setUnderlineText(false);    //去掉下划线
		}
	}

	class UserAgreementSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			Toast.makeText(getActivity(), "《用户协议》", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), ShowHuodongActivity.class);
			intent.putExtra("url", "http://www.app.example/agreement/User_agreement");
			intent.putExtra("title", "用户协议");
			intent.putExtra("comment", "请您使用本产品之前，请务必仔细阅读并理解《用户许可使用协议》...");
			intent.putExtra("pic_url", "http://www.app.example/img/logo.png");
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(0xff0000ff);
			ds.setUnderlineText(false);    //去掉下划线
		}
	}

	class ExitClickListener implements View.OnClickListener {

		private final AlertDialog alertDialog;

		ExitClickListener(AlertDialog alertDialog) {
			this.alertDialog = alertDialog;
		}

		@Override
		public void onClick(View view) {
			// Writes through def_save to FirstOpen.db under m_File before cancelling the dialog
			// and finishing the activity.
			def_save("FirstOpen.db", "0");
			alertDialog.cancel();
			getActivity().finish();
		}
	}

	class DismissClickListener implements View.OnClickListener {

		private final AlertDialog alertDialog;

		DismissClickListener(AlertDialog alertDialog) {
			this.alertDialog = alertDialog;
		}

		@Override
		public void onClick(View view) {
			alertDialog.cancel();
		}
	}
}
