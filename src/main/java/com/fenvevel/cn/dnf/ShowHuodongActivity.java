/*
 * Shows a web page in an X5 WebView with a title bar, pull-to-refresh, a load progress bar, QQ
 * sharing and a help dialog. The address comes from the launching Intent's "url" extra or its data
 * Uri. A later Intent reaching onNewIntent is also requested on a worker thread through
 * def_new_urlGet, whose 302 target comes back to the main thread through the shared field
 * fanhuishuju and mHandler1. App-scheme links leave the WebView for other apps, downloads go to
 * the system DownloadManager after a confirmation dialog, and the back key walks web history
 * before a two-press exit.
 */
package com.fenvevel.cn.dnf;

import adrt.ADRTLogCatReader;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.open.utils.HttpUtils;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the back, share and help images all route to onClick,
 * which switches on the clicked view id.
 */
public class ShowHuodongActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webview;
    private ImageView blog_back; // 返回键，点这个ImageView 可以结束本Activity 。
    private ImageView blog_back_share;
    private ImageView blog_back_question;
    private TextView show_blog_web_title; // 页面的标题，默认为带入过来的值
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted through it
     * from loading_Thread run on the UI thread, where the WebView may be touched.
     */
    private Handler mHandler1 = new Handler();
    /**
     * Posted once the worker thread finishes; it loads fanhuishuju only when that value is an http
     * or https address.
     */
    private Runnable mRunnable1 = new PostLoadRunnable();

    private static final String APP_ID = "YOUR_QQ_APP_ID";// QQ互联的Appid 。
    /**
     * Created once in onCreate from APP_ID and the application context, and used for every share
     * made from onClick.
     */
    private Tencent mTencent;

    private String m_File="mnt/sdcard/RM/";

    // 自定义Toast中显示文本的TextView
    private TextView tv;

    private String page_url; // 传过来的网页网址
    private ProgressBar pg1;// 网页加载进度条
    /**
     * Set in onNewIntent just before loading_Thread starts, and read by that thread.
     */
    private String gg_url;// 外部链接打开本页时要请求的地址
    /**
     * Written on the worker thread and read in the posted runnable; def_new_urlGet gives an empty
     * string on failure, which isWebUrl rejects, so nothing loads then.
     */
    private String fanhuishuju;// 请求返回的跳转地址
    /**
     * title, comment and pic_url may be null when the launching Intent lacks those extras; onClick
     * fills in defaults before sharing.
     */
    private String title;// 标题，用来给QQ分享代码里的 title
    private String comment;// 摘要，用来给QQ分享代码里的 summary
    private String pic_url;// 图片网址，给QQ分享当作分享图标用，没有时使用默认值。

    private ShareUiListener mIUiListener;

    // 处理点二次返回键退出。
    boolean isExit;
    /**
     * Clears isExit when the delayed message sent by exit() arrives, two seconds after the first
     * back press.
     */
    Handler mHandler = new ExitResetHandler();

    // 窗口创建时
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui.jin");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_huodong);
        mTencent = Tencent.createInstance(APP_ID,getApplicationContext());
        // These empty defaults are overwritten at once, and getStringExtra returns null for a
        // missing extra, so the fields can still end up null.
        page_url="";
        title="";
        comment="";
        pic_url="";
        Intent i = getIntent(); // 得到传过来的值
        page_url = i.getStringExtra("url");
        title = i.getStringExtra("title"); // title和comment 用于QQ分享。
        comment = i.getStringExtra("comment");
        pic_url = i.getStringExtra("pic_url");
        blog_back = (ImageView) findViewById(R.id.blog_web_back);
        blog_back.setOnClickListener(this);
        blog_back_share = (ImageView) findViewById(R.id.blog_web_back_share);
        blog_back_share.setOnClickListener(this);
        blog_back_question = (ImageView) findViewById(R.id.blog_web_back_question);
        blog_back_question.setOnClickListener(this);
        show_blog_web_title = (TextView) findViewById(R.id.show_blog_web_title);
        // Shows the passed title until onPageFinished replaces it with the page's own title.
        show_blog_web_title.setText(title);
        // 网页下拉刷新控件
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_web_wz);
        // 设置下拉刷新进度条的颜色主题
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // 设置刷新监听器
        swipeRefreshLayout .setOnRefreshListener(new RefreshListener());

        webview = (WebView) findViewById(R.id.blog_web_wenzhang);
        pg1 = (ProgressBar) findViewById(R.id.progressBar1_web);
        // 显示用的WebView组件来自腾讯X5
        webview.getSettings().setJavaScriptEnabled(true);//是否允许JS
        // Lets page scripts open new windows without a user gesture.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport together with overview mode lays pages out at their declared width and
        // then zooms out to fit the screen.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.getSettings().setGeolocationEnabled(true);

        //缩放控件
        webview.getSettings().setBuiltInZoomControls(true);
        //开启DOM存储
        webview.getSettings().setDomStorageEnabled(true);
        //允许file域协议访问文件(file://)
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        //使用加载进度条
        webview.setWebChromeClient(new ProgressChromeClient());
        // Only http and https addresses are loaded, so a missing or other-scheme url extra leaves
        // the view blank until something else loads.
        if (isWebUrl(page_url)) {
            webview.loadUrl(page_url); // 显示的页面，只加载 http/https 地址
        }
        //点击链接时在本WebView中打开，而不是打开浏览器
        webview.setWebViewClient(new HelloWebViewClient());
        // 接收启动的Intent中的参数
        Intent intent =getIntent();
        String scheme = intent.getScheme();
        Uri data = intent.getData();
        System.out.println("======>>> scheme:"+ scheme);

        // 外部通过Uri启动时，加载传入的地址
        if (data != null){
            String url = data.toString();
            // When the launch Intent also carries a web Uri it is loaded after page_url, so this
            // second load replaces the first.
            if (isWebUrl(url)) {
                webview.loadUrl(url);
            }

            // The Uri parts read here are only printed to standard output; none of them changes
            // what gets loaded.
            String host = data.getHost();
            String str =intent.getDataString();
            String id = data.getQueryParameter("d");
            String file = data.getPath();
            String path = data.getEncodedPath();//encoded path
            String queryString = data.getQuery();

            System.out.println("======>>> host:"+ host);
            System.out.println("======>>> dataString:"+ str);
            System.out.println("======>>> id:"+ id);
            System.out.println("======>>> path:"+ file);
            System.out.println("======>>> path1:"+ path);
            System.out.println("======>>> queryString:"+ queryString);
        }

        //设置下载监听器
        webview.setDownloadListener(new DownloadStartListener());
    }

    /**
     * Handles an Intent delivered to this running instance: a web data Uri is loaded directly, and
     * for ACTION_VIEW the same address is also requested in the background so that a 302 target,
     * if any, replaces it afterwards. Any other Intent opens a dialog saying nothing was received.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // 直接加载传进来的地址
        if (intent.getData() != null && isWebUrl(intent.getData().toString())) {
            webview.loadUrl(intent.getData().toString());
        }
        super.onNewIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String url = intent.getData().toString();
            System.out.println("======>>> scheme:"+ url);
            gg_url=url;
            // The network request must stay off the main thread; its result comes back through
            // mHandler1.post(mRunnable1).
            new Thread(new loading_Thread()).start(); // GET 读取302跳转地址
        } else{
            def_note2("","没有获取到");
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.blog_web_back:
                finish(); // 结束此Activity
                break;
            // Defaults are written into the fields themselves, so once filled they persist and a
            // later share reuses them even after the WebView has moved to another page.
            case R.id.blog_web_back_share://先给url、comment、title、pic_url中为空的变量赋默认值，然后分享到QQ
                if(page_url == null || page_url.isEmpty()){page_url = webview.getUrl();}
                if(comment == null || comment.isEmpty()){comment = "点击这里进入";}
                if(title == null || title.isEmpty()){title = webview.getTitle();}
                if(pic_url == null || pic_url.isEmpty()){pic_url = "http://www.app-site.example/img/logo.png";}

                final Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);// 分享的标题
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, comment); // 分享的说明。
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, page_url); // 这条分享消息被好友点击后的跳转url
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, pic_url); // 分享时显示的网络图片url
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "DNF羊毛"); // 手Q客户端顶部，替换“返回”按钮文字
                // The QQ SDK reports the outcome to ShareUiListener, which only shows a toast for
                // each case.
                mTencent.shareToQQ(ShowHuodongActivity.this, params, new ShareUiListener());
                break;
            case R.id.blog_web_back_question: // 常见问题与回答。
                // Built from the current page title and address at click time, followed by fixed
                // question-and-answer text whose markers def_note2 colours red.
                String question =
                        "当前页面：" + webview.getTitle()
                                + "\n" + "当前链接：" + webview.getUrl() + "\n" + "\n" + "1、问：活动页面打开空白，不显示？" + "\n" + "       " + "答：建议分享活动链接到浏览器或QQ上打开，QQ上打开活动链接是支持免密快捷登录的，可以防止钓鱼盗号。" + "\n" + "\n"
                                + "2、问：活动页面无法输入账号密码？" + "\n" + "       " + "答：不建议在页面输入自己的账号密码，可以使用一键登录，官方活动链接都是可以免输账号密码快捷登录的，一定要注意鉴别盗号链接，不要轻易在任何页面输入自己的账号密码。";
                def_note2("常问问题帮助", question);
                break;
        }
    }

    // 两秒后重置二次返回的状态
    class ExitResetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message resets the flag; exit() sends what=0 with a 2000 ms delay.
            isExit = false;
        }
    }

    // 同样重置二次返回的状态
    class ExitDelayHandler extends  Handler{
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Resets isExit on any message, in the same way as ExitResetHandler.
            isExit = false;
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener  {
        /**
         * Called by SwipeRefreshLayout when the user pulls down; delegates to longTimeOperation,
         * which reloads the current page.
         */
        @Override public void onRefresh() {
            longTimeOperation();
        }
    }

    // 下拉刷新时重新加载网页
    private void longTimeOperation() {
        // 开始刷新
        swipeRefreshLayout.setRefreshing(true);
        // 刷新网页
        webview.reload();
        // 取消刷新状态
        swipeRefreshLayout.setRefreshing(false);
    }

    // 取当前日期时间，格式 年/月/日 时:分:秒（24小时制）
    public String def_getDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1; // Calendar.MONTH 从0开始
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // No zero padding is applied: a time of 9 h 5 min 3 s prints as 9:5:3, and the month runs
        // 1 to 12 after the +1.
        return "" + year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
    }

    // 网页加载进度显示在进度条上，加载完成后隐藏
    class ProgressChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
            // newProgress runs from 0 to 100; at 100 the bar is hidden, otherwise it is shown and
            // set, so each new navigation makes it reappear.
            if (newProgress==100){
            pg1.setVisibility(View.GONE);}
            else {
            pg1.setVisibility(View.VISIBLE);
            pg1.setProgress(newProgress);}
        }
    }

    // 点击链接时在本页面打开，指定协议的链接交给其他应用打开
    private class HelloWebViewClient extends WebViewClient {
        /**
         * Returning true tells the WebView the load is handled here; the fall-through path loads
         * the url into this same view, so ordinary links never open an outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null url is left to the WebView's own handling.
            if (url == null) return false;
            try {
                // Listed prefixes are handed to other apps through ACTION_VIEW; any other scheme,
                // including http and https, stays in this WebView.
                if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("dianping://") || url.startsWith("mqqwpa://") || url.startsWith("wtloginmqq://") || url.startsWith("bytedance://") || url.startsWith("jsbridge://") || url.startsWith("intent://")
                ||url.startsWith("dnfgamehelper://")){
                    Intent loadBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (url.startsWith("intent://")) { // intent 链接按其描述打开，只交给可从网页打开的应用
                        loadBrowserIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null);
                        loadBrowserIntent.setSelector(null);
                    }
                    startActivity(loadBrowserIntent);
                    return true;
                }
            } catch (Exception e) {
                // startActivity throws ActivityNotFoundException when no app handles the link, and
                // parseUri throws on a malformed one; returning true keeps the WebView from trying
                // to load the app scheme itself.
                return true;// 没有能打开该链接的应用
            }
            view.loadUrl(url);
            return true;
        }

        @Override // 服务器无响应，或404之类的
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            // Runs a javascript: URL that swaps the page body for a fixed message; errorCode and
            // description are logged nowhere and not shown to the user.
            view.loadUrl("javascript:document.body.innerHTML=\"" +
                    "唉哟~  Page NO FOUND！" +
                    "\"");
            Log.i("==========>>>", "触发错误");
        }

        @Override // 页面加载完成后把标题设为网页标题
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            super.onPageFinished(view, url);
            // Replaces the title passed in the Intent with the loaded page's own title after every
            // finished load.
            show_blog_web_title.setText(view.getTitle());
        }
    }

    // 网页下载监听，确认后交给系统下载管理器下载到 Download 目录
    class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Cuts at the first ? or #, so a url ending in /files/a%20b.apk?v=2 leaves a path
            // ending in /files/a%20b.apk.
            String path = url.split("[?#]")[0]; // 文件名不含查询参数
            int start = path.lastIndexOf("/");
            int end = path.length();
            String fileName;
            // Takes the text after the last slash, a%20b.apk in the example; a url containing no
            // slash gives lastIndexOf -1 and falls back to the placeholder name.
            if (start != -1 && end != -1) {
                start++;
                fileName = path.substring(start, end);
            } else {
                fileName = "未知文件名";
            }
            // The dialog shows the decoded name (a b.apk), but the raw name a%20b.apk is the one
            // saved; setCancelable(false) forces a choice between the two buttons.
            new AlertDialog.Builder(ShowHuodongActivity.this).setIcon(R.drawable.ic_launcher)
                    .setTitle("下载该文件？")
                    .setMessage("文件名称：" + def_URLDecoder(fileName) + "\n保存位置：根目录/" + Environment.DIRECTORY_DOWNLOADS + "/")
                    .setCancelable(false)
                    .setPositiveButton("下载", new DownloadConfirmListener(url, fileName))
                    .setNegativeButton("取消", new DownloadCancelListener())
                    .show();
        }

        /**
         * Captures the url and file name when the dialog is built, so the click handler still has
         * them after onDownloadStart has returned.
         */
        class DownloadConfirmListener implements DialogInterface.OnClickListener {
            private final String url;
            private final String fileName;
            DownloadConfirmListener(String url2, String fileName2) {
                url = url2;
                fileName = fileName2;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DownloadManager runs the transfer as a system service, so the download continues
                // after this activity finishes.
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Saves into the public Download directory on external storage under the undecoded
                // file name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                dm.enqueue(request);
                Toast.makeText(ShowHuodongActivity.this, "已进入下载状态...", 1000).show();
            }
        }

        class DownloadCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ShowHuodongActivity.this, "取消下载...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 重写onKeyDown()方法，监测“返回键”事件：网页能后退则后退，否则二次返回退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when there is none does exit() run the
        // two-press check. Other keys get the default handling.
        boolean b = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview.canGoBack()){
                webview.goBack();
                b = true;
            }else {
                exit();
                b = false;
            }
        }else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    // exit() 用于返回键2次退出
    private void exit() {
        // A first press sets isExit and schedules its reset 2000 ms later through mHandler; a
        // second press before the reset finishes the activity. Presses at 0 s and 1.5 s exit,
        // while presses at 0 s and 2.5 s only show the toast twice.
        if (!isExit) {
            isExit = true;
            toast("再按一次返回主页");
            // 发送一个延时空消息，利用 handleMessage 改变 isExit 状态
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    /*
     * QQ接口请求的回调，按结果弹出提示。
     */
    private class BaseApiListener implements IRequestListener {
        /**
         * Each callback maps one outcome of a QQ SDK request to its own toast; the response and
         * exception objects are never read.
         */
        @Override
        public void onComplete(JSONObject response) {
            toast("success！");
        }

        @Override
        public void onIOException(IOException e) {
            toast("ReaReading and writing failed!");
        }

        @Override
        public void onMalformedURLException(MalformedURLException e) {
            toast("畸形URL异常");
        }

        @Override
        public void onJSONException(JSONException e) {
            toast("json 异常");
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e) {
            toast("连接超时异常");
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e) {
            toast("套接字超时异常");
        }

        @Override
        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
            toast("网络不可用异常");
        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException e) {
            toast("Http状态异常");
        }

        @Override
        public void onUnknowException(Exception e) {
            toast("未知错误！");
        }
    }

    // QQ分享的结果回调
    private class ShareUiListener implements IUiListener {
        /**
         * Each share outcome reported by the QQ SDK maps to one toast; the response and error
         * details are not read.
         */
        @Override
        public void onComplete(Object response) {
            toast("成功分享！");
        }

        @Override
        public void onError(UiError e) {
            toast("分享失败！");
        }
        @Override
        public void onCancel() {
            toast("您取消了分享！");
        }
        public void onWarning(int i) {
            toast("发生未知错误！");
        }
    }

    // 后台请求外部传入的地址，取得302跳转地址后在主线程加载
    class loading_Thread implements Runnable {
        @Override
        public void run() {
            fanhuishuju = "";
            // With returnRedirect true a 302 yields its Location value; any other status yields
            // the page text, which isWebUrl rejects unless it parses as an http or https address.
            fanhuishuju = def_new_urlGet(gg_url,true);
            // Posted to the main-thread handler because the WebView must only be used from the UI
            // thread.
            mHandler1.post(mRunnable1);
        }
    }

    // 只允许 http/https 地址
    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    // 加载请求返回的地址
    class LoadResultRunnable implements Runnable {
        @Override
        public void run() {
            // Same check-and-load step as PostLoadRunnable.
            if (isWebUrl(fanhuishuju)) {
                webview.loadUrl(fanhuishuju);
            }
        }
    }

    // 加载请求返回的地址，由 mRunnable1 使用
    class PostLoadRunnable implements Runnable {
        @Override
        public void run() {
            if (isWebUrl(fanhuishuju)) {
                webview.loadUrl(fanhuishuju);
            }
        }

        // 下载完成与点击下载通知的广播
        class DownloadReceiver extends BroadcastReceiver {
            /**
             * Toasts on the two DownloadManager broadcasts; a BroadcastReceiver only receives them
             * once registered for ACTION_DOWNLOAD_COMPLETE and ACTION_NOTIFICATION_CLICKED.
             */
            private final ShowHuodongActivity activity = ShowHuodongActivity.this;
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Toast.makeText(activity, "下载完成了", Toast.LENGTH_SHORT).show();
                }
                if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                    Toast.makeText(activity, "点击了", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // 取消下载
        class CancelApkDownloadListener implements DialogInterface.OnClickListener {
            /**
             * Only confirms the cancel with a toast; the dialog closes on its own when a button is
             * clicked.
             */
            private final ShowHuodongActivity activity = ShowHuodongActivity.this;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(activity, "取消下载...", Toast.LENGTH_SHORT).show();
            }
        }
        // 安装包下载
        class ApkDownloadListener implements DialogInterface.OnClickListener {
            private final ShowHuodongActivity activity = ShowHuodongActivity.this;
            /**
             * The final fields declared below may still be assigned here, since Java requires only
             * that the constructor assigns them once.
             */
            ApkDownloadListener(String url2, String fileName2) {
                url = url2;
                fileName = fileName2;
            }
            private final String url;
            private final String fileName;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager dm = (DownloadManager) activity.getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Records the package MIME type with the download, so the system treats the
                // finished file as an installable APK.
                request.setMimeType("application/vnd.android.package-archive");//Apk包的MIME类型
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                dm.enqueue(request);
                Toast.makeText(activity, "已进入下载状态...", 1000).show();
            }
        }
    }

    // 开启其他包中的Activity
    public void startActivitySafely(Intent intent) {
        // NEW_TASK lets the target start in its own task; the two catch blocks cover no matching
        // activity and a target this app may not start, and both show the same toast.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast("null");
        } catch (SecurityException e) {
            toast("null");
        }
    }

    // 检测字符串是否以 c 开头或结尾
    // type=1 为首， 其他为尾
    public boolean def_pd(String str, String c, int type) {
        // Type 1 checks that the first occurrence of c sits at index 0; any other type checks that
        // the last occurrence ends exactly at the string's end. Example: "abc.png" with ".png" and
        // type 2 gives lastIndexOf 3, which equals 7 - 4, so true. An empty c makes both checks
        // true.
        boolean b = true;
        if (type == 1) { // 首
            if (str.indexOf(c) != 0) {
                b = false;
            }
        } else { // 尾
            if (str.lastIndexOf(c) != str.length() - c.length()) {
                b = false;
            }
        }
        return b;
    }

    // 取文本中所有 start 与 end 之间的内容，生成数组
    public static Object[] def_getCenterTexts(String str, String start, String end) {
        // Each pass drops everything up to and including the next start marker, then records the
        // text before the following end marker. Example: "[a][b]" with "[" and "]" leaves "a][b]"
        // and adds "a", then leaves "b]" and adds "b", after which no "[" remains. Every start
        // needs a later end, or substring receives -1 and throws; start must be non-empty for the
        // loop to advance.
        ArrayList<String> siz = new ArrayList<String>();
        while (str.indexOf(start) != -1) {
            str = str.substring(str.indexOf(start) + start.length());
            siz.add(str.substring(0, str.indexOf(end)));
        }
        return siz.toArray();
    }

    // 取字符串中间的一条信息返回出单条值
    public static String def_getCenterText(String str, String start, String end) {
        // Uses only the first start marker and the first end after it. If start is absent, indexOf
        // gives -1 and the cut begins at start.length() - 1 rather than failing; a missing end
        // makes substring throw.
        str = str.substring(str.indexOf(start) + start.length());
        return str.substring(0, str.indexOf(end));
    }

    // URL 编码，为空或出错时返回空字符串
    public String def_URLEncoded(String str) {
        String result = "";
        if (str != null && !str.equals("")) {
            try {
                // Uses form encoding, so "a b&c" becomes "a+b%26c"; null or empty input skips
                // encoding and returns "".
                result = URLEncoder.encode(new String(str.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception e) {
                // 编码异常则返回默认值空字符。
            }
        }
        return result;
    }

    // URL 解码，为空或出错时返回空字符串
    public String def_URLDecoder(String str) {
        String result = "";
        if (str != null && !str.equals("")) {
            try {
                // 不成转义的 % 原样保留
                result = URLDecoder.decode(new String(str.getBytes(), "UTF-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // GET 请求网页并返回内容；遇到302时，returnRedirect为true则返回跳转地址，否则带上Cookie请求跳转地址
    public String def_new_urlGet(String url, Boolean returnRedirect) {
        String htm;
        StringBuffer buffer;
        InputStream in;
        InputStreamReader isr;
        BufferedReader br;
        try {
            buffer = new StringBuffer();
            System.out.println("访问地址:" + url);
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            // 不自动跟随跳转，自己处理302
            c.setInstanceFollowRedirects(false);
            c.addRequestProperty("Accept-Charset", "UTF-8;");
            c.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
            c.addRequestProperty("Referer", "http://www.app-site.example/");
            c.connect();

            // Only status 302 is handled; any other status, including other redirect codes, goes
            // straight to reading that response's body.
            if (c.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String jump_url = c.getHeaderField("Location");
                // When several Set-Cookie headers are sent, getHeaderField returns only the last
                // one, and only that value is forwarded.
                String returnCookie = c.getHeaderField("Set-Cookie");

                // returnRedirect is unboxed here, so a null argument throws and the method returns
                // "".
                if (returnRedirect) {
                    System.out.println("获取302跳转地址:" + jump_url);
                    return jump_url;
                }
                // Follows exactly one hop by hand, sending the saved cookie; this second
                // connection keeps the default redirect setting instead of disabling it.
                URL u1 = new URL(jump_url);
                c = (HttpURLConnection) u1.openConnection();
                c.setRequestMethod("GET");
                c.setRequestProperty("Cookie", returnCookie);
                c.addRequestProperty("Accept-Charset", "UTF-8;");
                c.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
                c.addRequestProperty("Referer", "http://www.app-site.example/");
                c.connect();
                System.out.println("跳转地址:" + jump_url);
            }

            in = c.getInputStream();
            isr = new InputStreamReader(in, "utf-8");
            br = new BufferedReader(isr);
            String mLine;
            // readLine drops line terminators, so the returned text is every line joined with no
            // separator.
            while ((mLine = br.readLine()) != null) {
                buffer.append(mLine);
            }
            htm = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a status of 400 or above that makes getInputStream throw,
            // returns an empty string instead of propagating.
            return "";
        }
        try {
            br.close();
            isr.close();
            in.close();
            System.out.println(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htm;
    }

    // 分享content内容到QQ等，通用分享弹窗。
    public void share_all(String content) {
        // Hands plain text to any app that accepts ACTION_SEND through the system chooser, unlike
        // onClick, which shares through the QQ SDK.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "分享");
        i.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(i, "分享"));
    }

    // 自定义布局的Toast，显示在底部
    public void toast(String s) {
        View layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.tl));
        // An alpha of 180 out of 255 leaves the background about 70 percent opaque.
        layout.getBackground().setAlpha(180); // 背景半透明
        tv = (TextView) layout.findViewById(R.id.tv); // 通知的内容
        Toast toast = new Toast(this);
        // Bottom gravity with a y offset of 300 pixels lifts the toast that far above the screen's
        // bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 300); // 第三个参数为距底部的偏移
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        // The text is set after show(), and it still appears because the toast displays this same
        // view object.
        tv.setText(s);
    }

    // 对话框的空按钮事件
    class CancelClickListener implements DialogInterface.OnClickListener {
        /**
         * Clicking any AlertDialog button dismisses the dialog by itself, so these empty listeners
         * simply close it.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
    class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
    class EmptyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) { }
    }

    private class ShowListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            v.getId();
        }
    }

    // 弹出提示框，消息中的“问：”“答：”标红
    public void def_note2(String title,String msg){
        // Both buttons only close the dialog; the message passes through getHighLightKeyWords so
        // each "问：" and "答：" is shown in red.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(getHighLightKeyWords(Color.RED, msg, new String[] {"问：", "答："}));
        builder.setPositiveButton("确认", new OkClickListener());
        builder.setNegativeButton("取消", new CancelClickListener());
        builder.create().show();
    }
    // 把文本中匹配 key 的部分设为指定颜色
    public SpannableString getHighLightKeyWord(int color,String content,String key){
        SpannableString spannableString = new SpannableString(content);
        // key is compiled as a regular expression, so characters such as . or ( in key act as
        // pattern syntax, not as literal text.
        Pattern highLightKeyWordsPattern= Pattern.compile(key);
        Matcher matcher = highLightKeyWordsPattern.matcher(spannableString);
        while(matcher.find()){
            int start = matcher.start();
            int end = matcher.end();
            // Each match gets its own span over exactly the matched characters; the matcher reads
            // the SpannableString as a plain CharSequence.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    // 把文本中匹配任一 key 的部分设为指定颜色
    public SpannableString getHighLightKeyWords(int color,String content,String key[]){
        SpannableString spannableString = new SpannableString(content);
        Pattern highLightKeyWordsPattern;
        int start;
        int end;
        for(int i=0;i<key.length;i++){
            // Keys are applied one after another over the same text; where matches of different
            // keys overlap, their spans simply stack.
            highLightKeyWordsPattern = Pattern.compile(key[i]);
            Matcher matcher = highLightKeyWordsPattern.matcher(spannableString);
            while(matcher.find()){
                start = matcher.start();
                end = matcher.end();
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
