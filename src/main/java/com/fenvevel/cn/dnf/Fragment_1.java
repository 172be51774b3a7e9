/*
 * Shows a refreshable list of online activities taken from a remote script, with a detail dialog
 * for each row. On create, on a pull to refresh and on the refresh button, a worker thread
 * downloads and URL-decodes the script, then posts ParseRunnable to the UI thread. ParseRunnable
 * cuts the text into parallel string lists by key pattern, computes a remaining-time label for
 * each item, and sets the adapter only when all lists have equal length. A row click indexes those
 * same lists by position to fill a dialog; its images load on background threads and come back
 * through a Handler. The file also holds helpers for HTTP, URL coding, text extraction, dates,
 * file input and output, and a custom toast.
 */
package com.fenvevel.cn.dnf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * Plain fields are shared between the UI thread and worker threads; the item lists below are
 * replaced only inside ParseRunnable, which runs on the UI thread.
 */
public class Fragment_1 extends Fragment {

	private View view;

	/**
	 * Source of the activity list; its response is scanned as text for quoted key/value pairs, not
	 * parsed as JSON or script.
	 */
	private String gg_url="https://dnf.qq.com/activityCenter2018/js/Dnf_actListOnline_1.js";
	/**
	 * Decoded response from the latest load, written by loading_Thread on a worker thread and read
	 * afterwards by ParseRunnable on the UI thread. It is never null, since both helpers that
	 * produce it return an empty string on failure.
	 */
	private String fanhuishuju;
	/**
	 * Parallel lists: index i in each one describes the same activity, which lets the adapter and
	 * the item dialog share a row position.
	 */
	ArrayList<String> sName,dtBegin,dtEnd,sJoinActUrl,sDescripion,sSmallImgUrl,sExtChar1,sExtChar6,sExtChar7,sExtChar8,sExtChar9;
	private TextView tv;
    
	 private ListView list_blog;
  	 private SwipeRefreshLayout swipeRefreshLayout;
  	 
  	 private Button btn_shuaxin1,btn_top;

  		private Handler mHandler1;
  		private Runnable mRunnable1;
  		/**
  		 * One remaining-time label per end time, built when a load is parsed and not updated
  		 * afterwards, so the labels age until the next refresh.
  		 */
  		ArrayList<String> sTimeDown=new ArrayList<String>();
  		/**
  		 * Snapshot of the twelve lists last given to the adapter, in the fixed order sName,
  		 * dtBegin, dtEnd, sJoinActUrl, sDescripion, sSmallImgUrl, sExtChar1, sExtChar6 to
  		 * sExtChar9, sTimeDown; it is null until the first parse whose sizes match.
  		 */
  		private ArrayList[] shown;// 列表所显示的数据
  		
  		 //定义进度条
  	    private ProgressDialog m_pDialog;
  	    /**
  	     * Posted on mHandlerdialog to create and show a new progress dialog on the UI thread.
  	     */
  	    private Runnable mRunnablerdialog;
  	    private Handler mHandlerdialog;
  	    /**
  	     * These five fields describe the item whose dialog was opened last; the open and share
  	     * listeners read them when clicked.
  	     */
  	    private String title;//标题
  		private String comment;//摘要
  		private String url;//链接
  		private String pic_url;//图片地址
  		private String time_dowm;//倒计时
  	    
  		//控制ListView滑动时显示或隐藏回到顶部按钮
	    private boolean scrollFlag = false;// 标记是否滑动
		/**
		 * Index of the first visible row at the last drag step, compared with the current one to
		 * tell the scroll direction.
		 */
		private int lastVisibleItemPosition = 0;// 标记上次滑动位置
		private String m_File ="mnt/sdcard/RM/";// 默认保存文件夹
	    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init reads its controls from view, so the layout must be inflated and stored before it
        // runs.
        view = inflater.inflate(R.layout.fragment_1, container, false);
        init();
        
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout1);
  		//下拉刷新
  		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_orange_light,android.R.color.holo_green_light);
  		// Registered after init has created mHandlerdialog, so a pull can post the dialog runnable
  		// at once.
  		swipeRegisterListener();
        
        return view;
    }
    private void swipeRegisterListener() {
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
    }

    //显示进度
    class ShowDialogRunnable implements Runnable {
        public void run() {
            // Each run builds a fresh dialog and stores it in m_pDialog, which is the one
            // ParseRunnable later cancels.
            m_pDialog = new ProgressDialog(getActivity());
            // 旋转风格
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_pDialog.setMessage("加载中,请稍候...");
            m_pDialog.setIndeterminate(false);
            // The user cannot cancel it, so only ParseRunnable's cancel() closes it.
            m_pDialog.setCancelable(false);
            m_pDialog.show();
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            longTimeOperation();
        }
    }

    /**
     * The swipe spinner is switched off as soon as the worker thread starts, so the progress
     * dialog is the only indicator while loading. The dialog runnable is queued before the thread
     * starts, and both handlers sit on the main looper, so the dialog exists by the time
     * ParseRunnable runs.
     */
    private void longTimeOperation() {
        // 显示下拉刷新的进度条
        swipeRefreshLayout.setRefreshing(true);
        mHandlerdialog.post(mRunnablerdialog);
    	new Thread(new loading_Thread()).start();
        // 隐藏下拉刷新的进度条
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posts the dialog runnable through the UI handler, so the dialog can be requested from a
     * thread that is not the UI thread.
     */
    class Thread_dialog implements Runnable{

    	public void run() {
    	mHandlerdialog.post(mRunnablerdialog);
    	}
    }
    public void init()
	{
	 //判断默认保存文件夹是否存在，不存在新建一个
    	  File file = new File(m_File);
    	  // mkdir creates only the last path level and does nothing when the parent folder is
    	  // missing.
    	  if ( !file.exists() && !file.isDirectory() )
    	  {
    	  	file.mkdir();
    	  }
    	 btn_shuaxin1= view.findViewById(R.id.btn_shuaxin1);   	  
    	  list_blog= view.findViewById(R.id.list_blogs1);

    	// Both buttons share one listener class, which branches on the view id.
    	btn_shuaxin1.setOnClickListener(new ShowListener2());
    	
    	btn_top=view.findViewById(R.id.btn_top);
    	  btn_top.setOnClickListener(new ShowListener2());
  		
  		registerForContextMenu(list_blog);//长按菜单响应函数,注册上下文菜单
  		list_blog.setOnItemClickListener(new ItemClickListener());// 列表项被单击的监听事件
  		
         	//创建进度条
    	  mHandlerdialog = new Handler();
    	  mRunnablerdialog = new ShowDialogRunnable();
    	  // The dialog is posted before the first load thread starts, which keeps it ahead of
    	  // ParseRunnable in the main queue.
    	  mHandlerdialog.post(mRunnablerdialog);
    	//开启线程访问网络
        mHandler1=new Handler();
        mRunnable1 = new ParseRunnable();
        new Thread(new loading_Thread()).start();
        
        list_blog.setOnScrollListener(new ScrollListener());

	}
    private void setListViewPos(int pos) {
		// smoothScrollToPosition exists from API level 8; older devices jump straight to the row.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			list_blog.smoothScrollToPosition(pos);
		} else {
			list_blog.setSelection(pos);
		}
	}
	
	//线程1
    class loading_Thread implements Runnable{

	        public void run() {
	        	fanhuishuju="";
	        	// def_new_urlGet returns an empty string on any failure and def_URLDecoder maps
	        	// empty input to empty output, so an error reaches ParseRunnable as an empty
	        	// string.
	        	fanhuishuju= def_URLDecoder(def_new_urlGet(gg_url));	        	
	        	mHandler1.post(mRunnable1);// 将获取的进行处理的runnable传进主UI线程的Handler中。
	        }
	    }
    //处理信息
 	class ParseRunnable implements Runnable {

 		 public void run() {
 		// An empty result, from a failed request or an empty body, skips parsing; the else branch
 		// then only closes the dialog.
 		if(fanhuishuju !=""&&!fanhuishuju.equalsIgnoreCase(""))//判断获取的网页内容是否为空
				{
					//获取相应内容
 					sName=def_getCenterTexts(fanhuishuju, "\"sName\":\"", "\",");//标题
 					dtBegin=def_getCenterTexts(fanhuishuju, "\"dtBegin\":\"", "\",");//开始时间
 					dtEnd=def_getCenterTexts(fanhuishuju, "\"dtEnd\":\"", "\",");//结束时间
 					sJoinActUrl=def_getCenterTexts(fanhuishuju, "\"sJoinActUrl\":\"", "\",");//活动链接
 					sDescripion=def_getCenterTexts(fanhuishuju, "\"sDescripion\":\"", "\",");//摘要
 					// The image list is filled from the sBigImgUrl key.
 					sSmallImgUrl=def_getCenterTexts(fanhuishuju, "\"sBigImgUrl\":\"", "\",");//图片地址

 					sExtChar1=def_getCenterTexts(fanhuishuju, "\"sExtChar1\":\"", "\",");//扩展1（推荐指数）
 					sExtChar6=def_getCenterTexts(fanhuishuju, "\"sExtChar6\":\"", "\",");//扩展6(奖励图片1)
 					sExtChar7=def_getCenterTexts(fanhuishuju, "\"sExtChar7\":\"", "\",");//扩展7(奖励图片2)
 					sExtChar8=def_getCenterTexts(fanhuishuju, "\"sExtChar8\":\"", "\",");//扩展8(奖励图片3)
 					sExtChar9=def_getCenterTexts(fanhuishuju, "\"sExtChar9\":\"", "\",");//扩展9（奖励图片4）

 					// The countdown is measured from now to the end time.
 					SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");							
					Date curDate = new Date();//获取当前时间
					String my_time = formatter.format(curDate);
					// A new list is built instead of clearing the old one, so the list held in
					// shown for the current adapter stays intact.
					sTimeDown=new ArrayList<String>();//重新计算倒计时
 					for (int k=0; k<dtEnd.size();k++)
 					{
 						// Each label is the end time minus the current time. Both strings use the
 						// same pattern, so def_time can parse them.
 						sTimeDown.add(def_time(dtEnd.get(k),my_time));
 					}	 					
					// The adapter is only set when the displayed lists and those the dialog reads
					// line up. Otherwise the previous adapter stays, with the lists it shows, and the
					// dialog is just closed.
					if(sName.size()!=sDescripion.size()||dtBegin.size()!=dtEnd.size()||sSmallImgUrl.size()!=sName.size()||sDescripion.size()!=dtBegin.size()
							||sJoinActUrl.size()!=sName.size()||sExtChar1.size()!=sName.size()||sExtChar6.size()!=sName.size()
							||sExtChar7.size()!=sName.size()||sExtChar8.size()!=sName.size()||sExtChar9.size()!=sName.size())
					{
						if (shown != null) {// 点击仍用列表所显示的数据
							// Before the first successful load shown is null, and the mismatched
							// lists stay in place; no adapter is set then, so there are no rows to
							// click.
							sName=shown[0];dtBegin=shown[1];dtEnd=shown[2];sJoinActUrl=shown[3];sDescripion=shown[4];sSmallImgUrl=shown[5];
							sExtChar1=shown[6];sExtChar6=shown[7];sExtChar7=shown[8];sExtChar8=shown[9];sExtChar9=shown[10];sTimeDown=shown[11];
						}
						m_pDialog.cancel();
					}
					else
					{
						// The adapter gets only the lists it displays; the link and reward lists
						// are read by the item dialog by position.
						MyListAdapter myListAdapter = new MyListAdapter(
								getActivity(), 0, sName,sDescripion,dtBegin,dtEnd,sTimeDown,sSmallImgUrl);	
						list_blog.setAdapter(myListAdapter);	
						// The snapshot is taken only together with setAdapter, so shown always
						// matches the rows on screen.
						shown = new ArrayList[] {sName,dtBegin,dtEnd,sJoinActUrl,sDescripion,sSmallImgUrl,sExtChar1,sExtChar6,sExtChar7,sExtChar8,sExtChar9,sTimeDown};
						m_pDialog.cancel();//关闭数据加载进度条
					}
				}
 		else if (m_pDialog != null)
 				{
 					m_pDialog.cancel();//未获取到内容时也关闭进度条
 				}
 	}}
 		//点击事件监听器，供上面按钮调用
    private class ShowListener2 implements View.OnClickListener{    
        public void onClick(View v) { 
             // Refresh shows the dialog and starts a new load like a pull does, but does not touch
             // the swipe spinner.
             switch (v.getId()) {
             case R.id.btn_shuaxin1:
             	//刷新
	           	mHandlerdialog.post(mRunnablerdialog);
 	            new Thread(new loading_Thread()).start();
 	             
                 break;
             case R.id.btn_top:
             	setListViewPos(0);
                 break;

             default:
                 break;
             }
        
        }
}
    //列表滑动监听，控制回到顶部按钮的显示
    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollFlag = false;
                // The bottom check is overridden by the first-row check that follows it, so at
                // rest the button shows exactly when the first visible row is not row 0.
                if (list_blog.getLastVisiblePosition() == list_blog.getCount() - 1) {
                    btn_top.setVisibility(View.VISIBLE);
                }
                if (list_blog.getFirstVisiblePosition() == 0) {
                    btn_top.setVisibility(View.GONE);
                } else {
                    btn_top.setVisibility(View.VISIBLE);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Only a finger drag turns on direction tracking in onScroll; a fling or a stop
                // turns it off.
                scrollFlag = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollFlag = false;
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 列表底部超出屏幕时才根据滑动方向处理
            if (scrollFlag && ScreenUtil.getScreenViewBottomHeight(list_blog) >= ScreenUtil.getScreenHeight(getActivity())) {
                if (firstVisibleItem > lastVisibleItemPosition) {
                    btn_top.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem < lastVisibleItemPosition) {
                    btn_top.setVisibility(View.GONE);
                } else {
                    // If the first row is the same as last time, row 0 changes nothing and leaves
                    // lastVisibleItemPosition as it was; any other row shows the button.
                    if (firstVisibleItem <= 0) {
                        return;
                    }
                    btn_top.setVisibility(View.VISIBLE);
                }
                lastVisibleItemPosition = firstVisibleItem;
            }
        }
    }
 //===ImageLoader异步加载图片===
    class ImageLoader implements Runnable{
//    	异步下载和加载图片

    	private final String uri;
    	/**
    	 * Receives the decoded bitmap. It is created on the UI thread, so its messages are handled
    	 * there.
    	 */
    	private final Handler handler;
    	

    	ImageLoader(String uri, Handler handler) {
    		this.uri = uri;
    		this.handler = handler;
    	}
        @Override
        public void run() {
            // Runs on a worker thread. A message with what = 1 is sent even when decoding gives
            // null, and ImageHandler skips null bitmaps.
            try {
                if (uri != null) {
                	Bitmap bitmap =getLocalOrNetBitmap(uri);
                    Message message = new Message();

                    message.what = 1;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                }

            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
    }
    /**
     * Reads the whole stream into memory and decodes it in one go. Returns null for a null URL,
     * for an I/O failure, or for bytes BitmapFactory cannot decode; try-with-resources closes the
     * input stream.
     */
    public static Bitmap getLocalOrNetBitmap(String url){
        Bitmap bitmap = null;
        if(url!=null){

            try (InputStream im = new BufferedInputStream(new URL(url).openStream(), 2048)) {
            	
            	   ByteArrayOutputStream bos=new ByteArrayOutputStream(); 
					BufferedOutputStream bout=new BufferedOutputStream(bos,2048);
					byte[] buffer=new byte[1024]; 
					int len=0;
					// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
					// stream.
					while((len = im.read(buffer)) != -1){
						bout.write(buffer, 0, len);
					}
					// The flush must come before toByteArray, or bytes still held in the 2048-byte
					// BufferedOutputStream would be missing from data.
					bout.flush();
					byte[] data=bos.toByteArray(); 
				bitmap = BitmapFactory.decodeByteArray( data, 0, data.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}          	
    	  return bitmap;
    }   
    /**
     * Built in def_asyncloadImage on the UI thread, so handleMessage runs there and may touch the
     * ImageView.
     */
    class ImageHandler extends Handler{
    	//    	特指异步下载显示图片用到的Handler
		
		private final ImageView imageView;//显示图片的控件
    	private final String uri;//下载图片的地址
    	
    	ImageHandler(ImageView imageView, String uri){
    		this.imageView = imageView;
    		this.uri = uri;
    	}
    	 
	    @Override    
	    public void handleMessage(Message msg) {
	     super.handleMessage(msg);
	     // Only what = 1, as sent by ImageLoader, is handled; other codes are ignored.
	     if (msg.what==1){    
	      Bitmap bitmap  = (Bitmap)msg.obj; 
	      if (imageView!=null && uri!=null && bitmap!=null) {
	       imageView.setImageBitmap(bitmap);   
	      } 
	     }    
	    } 
    	 
    }  
    /**
     * Each call starts its own thread with its own handler, so results land in the right view
     * whatever order they finish in. A dialog with rewards starts five downloads.
     */
    private void def_asyncloadImage(ImageView btn_sx, String myurl) {
		ImageHandler myHandler = new ImageHandler(btn_sx,myurl);
		
		ImageLoader myLoader = new ImageLoader(myurl, myHandler);//异步下载图片
		new Thread(myLoader).start();
	}
	// 监听列表项目单击
  	class ItemClickListener implements AdapterView.OnItemClickListener {// 列表被单击的事件
  		
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position,
  				long id) {
  			//弹出对话框显示		
  			final Dialog myDialog= new Dialog(getActivity());	// 定义一个Diaog对象
  			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

  			//获取控件
 			/* 指定布局 */
 			myDialog.setContentView(R.layout.dialog_content);
 			myDialog.setCancelable(false);// 防止用户手动取消
 		   final Button btn_open =  myDialog.findViewById(R.id.btn_open);
 		   final Button btn_share = myDialog.findViewById(R.id.btn_share);
 		   final Button btn_close =  myDialog.findViewById(R.id.btn_close);

 		   final ImageView tv_bg_dialog =  myDialog.findViewById(R.id.tv_bg_dialog);
 		   final TextView tv_dialog = myDialog.findViewById(R.id.tv_dialog);
 		   final TextView tv_jj_dialog =  myDialog.findViewById(R.id.tv_jj_dialog);
 		   final TextView tv_time_dialog = myDialog.findViewById(R.id.tv_time_dialog);
 		   final TextView tv_time2_dialog = myDialog.findViewById(R.id.tv_time2_dialog);
 		   final TextView tv_time3_dialog = myDialog.findViewById(R.id.tv_time3_dialog);
 		   final TextView tv_hot_dialog = myDialog.findViewById(R.id.tv_hot_dialog);
 		   final ImageView btn_jl1 = myDialog.findViewById(R.id.btn_jl_1);
 		   final ImageView btn_jl2 = myDialog.findViewById(R.id.btn_jl_2);
 		   final ImageView btn_jl3 = myDialog.findViewById(R.id.btn_jl_3);
 		   final ImageView btn_jl4 = myDialog.findViewById(R.id.btn_jl_4);
 		   final LinearLayout lay_jiangli=myDialog.findViewById(R.id.lay_jiangli);//奖励部分整体
 		   //end获取控件
 		   //获取赋值
  		//获取相应postion的数据
  			title=sName.get(position);//标题
  			comment=sDescripion.get(position);//摘要
  			url=sJoinActUrl.get(position);//链接
  			pic_url=sSmallImgUrl.get(position);//图片地址
  			time_dowm=sTimeDown.get(position);//倒计时			
	 		
  			//赋值
	 		tv_dialog.setText(title);
	 		tv_jj_dialog.setText(comment);
	 		String my_start=dtBegin.get(position);
	 		tv_time_dialog.setText(my_start);
	 		String my_end=dtEnd.get(position);
	 		tv_time2_dialog.setText(my_end);
	 		String my_time=sTimeDown.get(position);
	 		tv_time3_dialog.setText(my_time);

	 		//推荐指数赋值
	 		String tjzs=sExtChar1.get(position);	 		

 			String stars="";
			// An empty rating adds no stars. Otherwise parseInt needs a decimal integer string, or
			// it throws NumberFormatException.
			if(tjzs!=null&tjzs!=""&!tjzs.equals(""))
			{
				for(int n=0;n<Integer.parseInt(tjzs);n++)
				{
					stars=stars+"⭐ ";		
				}		
			}
 	  		// One star is always prefixed, so a rating of "3" shows four stars and an empty rating
 	  		// shows one.
 	  		tv_hot_dialog.setText("推荐指数："+"⭐ "+stars);
            //赋值图片
	 			def_asyncloadImage(tv_bg_dialog ,pic_url);//异步加载图片
	 			
	 	   		String my_jl = sExtChar6.get(position);
	 			// A first reward value of "0" hides the whole reward row; otherwise all four
	 			// reward images load, whatever the other three values are.
	 			if( my_jl.equals("0")|sExtChar6.get(position) =="" |sExtChar6.get(position) ==null)
	 			{	
	 	   			lay_jiangli.setVisibility(View.GONE);	
	 			}
	 			else
	 			{
	 				lay_jiangli.setVisibility(View.VISIBLE);	 				
	 				def_asyncloadImage(btn_jl1 ,sExtChar6.get(position));//异步加载图片1
    				def_asyncloadImage(btn_jl2 ,sExtChar7.get(position));//异步加载图片2
    				def_asyncloadImage(btn_jl3 ,sExtChar8.get(position));//异步加载图片3
    				def_asyncloadImage(btn_jl4 ,sExtChar9.get(position));//异步加载图片4
	 		}
	 			//end
	 		//弹出对话框监听
  			btn_open.setOnClickListener(new OpenClickListener());
  			btn_share.setOnClickListener(new ShareClickListener());
  			// The close listener holds the dialog itself, since back and outside touches cannot
  			// cancel it.
  			btn_close.setOnClickListener(new CloseClickListener(myDialog));
 			myDialog.show();
  			//设置对话框宽度
			Window dialogWindow = myDialog.getWindow();
			Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用   
	        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值   
	        // The width is set in pixels, 40 less than the display width, after show(); the height
	        // keeps its layout value.
	        p.width = d.getWidth() -40; // 宽度设置为屏幕宽度减40      
	        dialogWindow.setAttributes(p);
  		}
  		/**
  		 * Reads the shared item fields when clicked, so it opens the item whose dialog was shown
  		 * last.
  		 */
  		class OpenClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				Intent myint=new Intent(getActivity(), ShowHuodongActivity.class);//启动活动详情页
				myint.putExtra("url", url);//传参数url
				myint.putExtra("title", title);//传参数标题
				myint.putExtra("comment", comment);//传参数摘要
				myint.putExtra("pic_url", pic_url);//传参数图片地址

				startActivity( myint );
			}
  			
  		}
  		class ShareClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				// The message puts the title, summary, remaining-time label and link each on its
				// own line.
				def_share_all(title+"\n"+comment+"\n活动剩余时间："+time_dowm+"\n活动地址："+url);
			}
  			
  		}
  		class CloseClickListener implements View.OnClickListener{
  			Dialog dialog;
  			public CloseClickListener(Dialog dialog) {
  		        this.dialog = dialog;
  		    }
			@Override
			public void onClick(View v) {
				// dismiss is the only way this dialog closes.
				dialog.dismiss();
			}
  			
  		}
  	}
	// 分享文本
	public void def_share_all(String infor) {
		// ACTION_SEND with text/plain; createChooser shows the app picker every time, titled with
		// the same text used as the subject.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		
		String fx="分享";
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, fx);
		shareIntent.putExtra(Intent.EXTRA_TEXT, infor);
		
		startActivity(Intent.createChooser(shareIntent, fx));
	}
//====计算两个时间的剩余时间，时间格式如：2013-05-12 08:00:00==== 
    public String def_time(String end_time,String start_time){
    	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
        Date d1;
        Date d2;
        long diff;
        // Stays "未知" if either string fails to parse, because the catch leaves result untouched.
        String result = "未知";
		try {
			d1 = sdf.parse(end_time);
			 d2 = sdf.parse(start_time);
			 //毫秒ms   1秒=1000毫秒(ms)  
			  diff = d1.getTime() - d2.getTime();  
		       
		      // 1000*60*60*24 = 86,400,000 ms per day, which fits in an int. Example: "2013-05-20
		      // 12:00:00" minus "2013-05-12 08:00:00" gives 8 days, shown as "8天"; under a day
		      // shows hours, then minutes. Equal or past times give "已结束", and an unparsable
		      // time gives "未知".
		      long days = diff / (1000 * 60 * 60 * 24);  
		 
		      // Hours and minutes are the remainders after whole days and after whole hours.
		      long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);    
		 
		     long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);  

		     // Only the largest nonzero unit is reported. For example, a 90-minute gap of
		     // 5,400,000 ms gives days 0, hours 1 and minutes 30, and shows "1小时".
		     if (days>0)  	    	
		    	 result=""+days+"天";
		     else if(hours>0)
		    	 result=""+hours+"小时";
		     else if(minutes>0)
		    	 result=""+minutes+"分钟";
		     else
		    	 result="已结束";
		} catch (Exception e) {
		} 
    	return result;
    }
    /**
     * 提示信息
     */
	//自定义Toast   
	public void toast2(String message){
        LayoutInflater inflater = getActivity().getLayoutInflater();  
        View toastView = inflater.inflate(R.layout.toast, (ViewGroup) view.findViewById(R.id.tl));
        //toast透明效果
        int transp = 180;
        // An alpha of 180 out of 255 makes the background partly see-through.
        toastView.getBackground().setAlpha(transp);
        tv = (TextView) toastView.findViewById(R.id.tv);
        Toast toast = new Toast(getActivity());
        // The toast appears 300 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 300);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
        tv.setText(message);
    }
    //===========================================Toast提示信息-end

	/**
	 * #########################################
	 * #  URL文件处理模块  #
	 * #########################################
	 */

//===============自动跳转的网页======================
	/**
	 * 自动转向网页提取信息
	 * 
	 * @param get_url
	 *            网址URL
	 */
	public String def_new_urlGet(String get_url) {
		// Stays empty unless the whole body is read, so any exception returns an empty string.
		String result = ""; // 返回信息成功
		// 获取源代码----------------------------------------
		try {
			// 返还HTML数据
			StringBuffer html2 = new StringBuffer();

				System.out.println("访问地址:" + get_url);
				URL url = new URL(get_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// Redirects are not followed automatically, so a 302 can be handled by hand below.
				conn.setInstanceFollowRedirects(false);
				conn.addRequestProperty("Accept-Charset", "UTF-8;"); // 设置字符集
				conn.addRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");// 伪装成Firefox浏览器
				conn.addRequestProperty("Referer", "http://www.appsite.example/");// 设置来源网址
				//如果状态Code为302需要再次访问链接页面提取数据
				conn.connect();
				// Only one 302 hop is followed, with the Set-Cookie value sent back as Cookie.
				// Other status codes go straight to getInputStream, which throws for error codes,
				// and that lands in the catch.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					String location = conn.getHeaderField("Location");
					String cookies = conn.getHeaderField("Set-Cookie");
					conn = (HttpURLConnection) new URL(location).openConnection();
					conn.setRequestMethod("GET");
					
					conn.setRequestProperty("Cookie", cookies);
					conn.addRequestProperty("Accept-Charset", "UTF-8;"); // 设置字符集
					conn.addRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");// 伪装成Firefox浏览器
					conn.addRequestProperty("Referer", "http://www.appsite.example/");// 设置来源网址
					conn.connect();
					System.out.println("跳转地址:" + location);
				}
				InputStream im = conn.getInputStream();
				// BufferedReader按GBK读取网络数据
				BufferedReader reader = new BufferedReader(new InputStreamReader(im, "GBK"));
				String data2 = null;
				// readLine drops line breaks, so the lines are joined with no separator between
				// them.
				while ((data2 = reader.readLine()) != null) {
					// HTML数据网页
					html2.append(data2);
				}
				result = html2.toString();
				reader.close();
				im.close();
				System.out.println(html2.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

/**
 * ===============URLEncoder.encode============================
 * 把字符串转换成ASCII
 */
	public String def_URLEncoded(String stringToEncode) {

		// Returns an empty string for null or empty input and when encoding throws.
		String value = "";
		String fx = "";
		if (stringToEncode == null || stringToEncode.equals(""))// 判定是否为空
		{
			value = "";
		} else {
			try {
				// getBytes() uses the platform default charset before the bytes are read back as
				// UTF-8. URLEncoder then percent-encodes the result and turns a space into '+'.
				value = URLEncoder.encode(new String(stringToEncode.getBytes(), "UTF-8"), "UTF-8");
				fx = value;
			} catch (Exception e) {
				fx = "";
			}
		}
		return fx;
	}

	/**
	 * ===========URLDecoder============= 把字符串ASCII转换成UTF-8
	 */
	public String def_URLDecoder(String stringFromPage) {

		String s = stringFromPage;
		String value = "";
		// Null or empty input gives an empty string, so the result is never null.
		if (s == null || s.equals("")) {
			value = "";
		} else {
			try {
				// Decodes %XX sequences and turns '+' into a space. A '%' not followed by two hex
				// digits is kept as it is.
				value = URLDecoder.decode(new String(s.getBytes(), "UTF-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				value = "";
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * #########################################
	 * #  文字处理模块  #
	 * #########################################
	 */
//================批量提取文本=========================
	/**
	 * @param spin
	 *            原字符串
	 * @param head
	 *            头
	 * @param tail
	 *            尾
	 */
	public static ArrayList def_getCenterTexts(String spin, String head, String tail) {
		ArrayList<String> list = new ArrayList<String>();
		// head must not be empty: indexOf("") is always 0, so the loop would never advance.
		// Example: spin "\"a\":\"x\",\"a\":\"y\"," with head "\"a\":\"" and tail "\"," gives [x,
		// y]. No head yields an empty list.
		while (spin.indexOf(head) != -1) {
			// Cutting spin past each head makes the next search start after the value just taken.
			spin = spin.substring(spin.indexOf(head) + head.length());
			// Each head must be followed by a tail; otherwise indexOf returns -1 and substring
			// throws StringIndexOutOfBoundsException.
			String text = spin.substring(0, spin.indexOf(tail));
			list.add(text);
		}
		return list;
	}

	// 提取头尾之间的第一段文本
	public static String def_getCenterText(String spin, String head, String tail) {
		// Only the first head is used. If head is absent, indexOf gives -1 and the cut starts at
		// head.length() - 1.
		String text = spin.substring(spin.indexOf(head) + head.length());
		// The tail must follow, or substring(0, -1) throws StringIndexOutOfBoundsException.
		String text1 = text.substring(0, text.indexOf(tail));
		return text1;
	}

	/**
	 * #########################################
	 * #  文件处理模块  #
	 * #########################################
	 */
	//时间处理
	public String def_getDate()
	{
		Calendar c= Calendar.getInstance();
		int year   =   c.get(Calendar.YEAR); 
		// Calendar.MONTH counts from 0, and HOUR_OF_DAY is the 24-hour field. For example, March 5
		// at 15:07:09 gives ".../3/5 15:7:9", with no zero padding.
		int   month   =   c.get(Calendar.MONTH) + 1;   
		int   day   =   c.get(Calendar.DAY_OF_MONTH);   
		int   hour   =   c.get(Calendar.HOUR_OF_DAY);   
		   int   minute   =   c.get(Calendar.MINUTE);   
		   int   second   =   c.get(Calendar.SECOND);   
		return year+"/"+month+"/"+day+" "+hour+":"+minute+":"+second;
	}
	/**
	 * 保存文本
	 * 
	 * @param fileName
	 *            文件名称
	 * @param saveText
	 *            保存的文本
	 */
	public void def_save(String fileName, String saveText) {
		// canWrite is false for a file that does not exist, so a missing file is created and an
		// existing one is overwritten only when writable.
		if (!new File(fileName).exists() || new File(fileName).canWrite())// 如果不存在或可写，则
		{
			try {
				// FileWriter without the append flag replaces any earlier contents and writes in
				// the platform default charset.
				BufferedWriter bufWriter = new BufferedWriter(new FileWriter(fileName));// 文件名
				bufWriter.write(saveText);
				bufWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读文本
	 * 
	 * @param fileName
	 *            待读取的文件路径
	 * 
	 * @return 读出的文件内容
	 */
	public String def_read(String fileName) {
		File file = new File(fileName);
		char buffer[] = new char[512];
		StringBuilder sb = new StringBuilder();
		// canWrite is false for a missing file, so a missing file reads as an empty string.
		if (file.canWrite())// 如果可写
		{
			try {
				BufferedReader br = new BufferedReader(new FileReader(fileName));
				int len;
				// Reads in chunks of up to 512 characters, appending only the count that was
				// actually read.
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
}
