/*
 * Runs a chat screen: text typed by the user is added to a list shown through MsgAdapter, sent to
 * NlpClient on a background thread, and the reply is parsed and added back on the UI thread
 * through mHandler1. msg_list is shared by the adapter and by every append, so each change happens
 * on the UI thread and is followed by notifyDataSetChanged. Long-pressing a message offers a copy
 * item. The back key closes the screen only when pressed twice within two seconds.
 */
package com.fenvevel.cn.dnf;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevel.cn.dnf.ai.nlp.TAipNlp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity implements OnClickListener {

	private TextView tv;
	// 聊天消息列表
	List<MsgItem> msg_list;
	boolean isExit;
	TAipNlp NlpClient = new TAipNlp(AppID, AppKey);

	EditText input_box;
	Button send_btn;
	ImageView back_chat;
	ListView listView;
	MsgAdapter msgAdapter;
	// 从下面获得的数据
	private String send_text;
	private String send_session;
	/**
	 * Created on the UI thread with the activity, so runnables posted to it run on the main
	 * thread, where msg_list and the adapter may be changed.
	 */
	private Handler mHandler1 = new Handler();

	public static final String AppID = "YOUR_APP_ID";
	public static final String AppKey = "YOUR_APP_KEY";

	@Override//onCreate
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui.jin");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		init();
		sendData("<b>嗨！<br>我可以和你聊天，我还可以<br>查天气：北京天气/北京明天的天气<br>做菜：西红柿炒鸡蛋怎么做？</b>",0);
		sendData("我是 微信公众号【游戏活动汇总】小助手(绿豆芽)，你叫什么",0);
	}//onCreate


	void init() {
		back_chat = (ImageView) findViewById(R.id.back_chat);
		listView = (ListView) findViewById(R.id.msg_list_view);
		input_box = (EditText) findViewById(R.id.input_box);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		back_chat.setOnClickListener(this);
		// 注册ListView的ContextMenu
		registerForContextMenu(listView);

		msg_list = new ArrayList<MsgItem>();
		msgAdapter = new MsgAdapter(getBaseContext(), R.id.msg_list_view,
				msg_list);
		listView.setAdapter(msgAdapter);

	}//init

	/**
	 * chat_type is 0 for assistant messages and 1 for the user's own, as the calls here use it;
	 * must run on the UI thread because it changes the adapter's list.
	 */
	void sendData(String data, int chat_type) {
		MsgItem item = new MsgItem(data, chat_type);
		msg_list.add(item);
		msgAdapter.notifyDataSetChanged();
		// 设置选中项（最后一项）
        listView.setSelection(msg_list.size());
	}//sendData


	// 转成unicode编码
	public static String stringToUnicode(String cn) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cn.length(); i++) {
			char c = cn.charAt(i);
			sb.append("\\u" + Integer.toHexString(c));
		}
		return sb.toString();
	}

	// 转成汉字字符
	public static String unicodeToString(String cn) {

		StringBuffer sb1 = new StringBuffer();

		String[] strarry = cn.split("\\\\u");
		Log.i("============>>>>>", "Unicode数量：" + strarry.length);
		for (int i = 1; i < strarry.length; i++) {
			int data = Integer.parseInt(strarry[i], 16);
			sb1.append((char) data);
		}
		return !sb1.toString().equals("") ? sb1.toString() : cn;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_chat:
			finish();
			break;
		case R.id.send_btn:
			send_text = input_box.getText().toString();
			if (!send_text.equals("")) {
				// The session is the current time in whole seconds, so each send uses a new value.
				send_session = "" + new Date().getTime() / 1000;
				sendData(send_text, 1);
				input_box.setText("");
				// The request runs off the UI thread; Thread_chat copies the text and session when
				// it is constructed here.
				new Thread(new Thread_chat()).start();
			}
			break;
		}
	}//onClick

	class Thread_chat implements Runnable{
		// Taken on the UI thread when the message is sent, so a later send changes neither.
		private final String text = send_text, session = send_session;

		@Override
		public void run(){
			// Each send gets its own reply; a failed request leaves "" and the offline message is shown.
			ReplyRunnable reply = new ReplyRunnable();
			try {
				reply.fanhuishuju =NlpClient.nlpTextchat(session, text );
			} catch (Exception e) {
				Log.i("============>>>>>", "错误：" + e);

			}
			mHandler1.post(reply);
		}

	}

	class ReplyRunnable implements Runnable {
		private String fanhuishuju = "";

		@Override////run
		public void run() {
			// 处理抓取到的数据。
			
			try {
				// The reply must be a JSON object whose "data" field is itself a JSON string
				// holding "answer". optString gives "" for a missing key, and parsing "" throws,
				// so after any parse failure fanhuishuju keeps what it held at that point, and
				// that text is shown below.
				JSONObject jsonObject1 = new JSONObject(fanhuishuju);
				
				String data = jsonObject1.optString("data");
				JSONObject jsonObject2 = new JSONObject(data);

				// answer
				fanhuishuju = jsonObject2.optString("answer");
                
				fanhuishuju=fanhuishuju.replace("小黄人", " 绿豆芽小助手");
                
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(!fanhuishuju.equals("")){
			sendData(fanhuishuju, 0);}
			else{
				sendData("<b>你好像没网，这可不行呀→_→[抠鼻态]<b>", 0);
			}
			
		}

	}////run

	// 文本的长按复制
	public void def_copy(String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}//def_copy

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exit() and super is not called, so a single press does not close the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(); // 调用双击退出函数
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}//onKeyDown

	/**
	 * Bound to the UI thread; its delayed message clears isExit, which ends the double-press
	 * window.
	 */
	ExitResetHandler mHandler = new ExitResetHandler();

	class ExitResetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			isExit = false;

		}

	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			toast("再按一次返回主页");

			// isExit resets after 2000 ms, so the second press must come within that time to reach
			// finish().
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {

			finish();
		}
	}//exit

	public void startActivitySafely(Intent intent) {
		// A missing target activity or a denied permission is caught here and reported through a
		// toast.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException | SecurityException e) {

			toast("null");
		}

	}//startActivitySafely

	public void toast(String data) {

		View t_layout = getLayoutInflater().inflate(R.layout.toast,
				(ViewGroup) findViewById(R.id.tl));
		// An alpha of 180 out of 255 leaves the background partly transparent.
		t_layout.getBackground().setAlpha(180);
		tv = (TextView) t_layout.findViewById(R.id.tv); // 获得TOAST内部的TEXTVIEW
		Toast t = new Toast(this);
		t.setGravity(Gravity.BOTTOM, 0, 300); // 底部显示，以及整体距屏幕距离。
		t.setDuration(Toast.LENGTH_SHORT); // 显示时间
		t.setView(t_layout); // 设置TOAST提示
		t.show();
		tv.setText(data);// 设置TEXTVIEW显示内容
	}//toast

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the id onContextItemSelected checks for copying.
		menu.add(0, 1, 0, "复制️");
	}//onCreateContextMenu

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取当前选中的项的位置
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();// 转型为AdapterView.AdapterContextMenuInfo
		switch (item.getItemId()) {
		case 1:
			// info.position indexes msg_list directly because the adapter was built over the same
			// list, in the same order.
			def_copy(msg_list.get(info.position).getChatInfo());
			toast("已复制");
			break;

		}
		return super.onContextItemSelected(item);
	}//onContextItemSelected

}//class
