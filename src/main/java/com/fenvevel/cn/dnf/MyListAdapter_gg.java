/*
 * Lists numbered titles with their times, one row per position of two parallel lists. Each row
 * uses the dialog_gg layout and keeps a viewHolder in its tag, so recycled rows skip findViewById.
 */
package com.fenvevel.cn.dnf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyListAdapter_gg extends BaseAdapter {

	private Context context;
	private ArrayList<String> list,time;

	public MyListAdapter_gg(Context context ,ArrayList<String> list,ArrayList<String> time){
		this.context = context;
		this.list = list;
		this.time = time;
	}
	
	@Override
	public int getCount() {
		// Only list sets the count; time needs at least as many entries, or getView throws
		// IndexOutOfBoundsException.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			/* 得到list item 布局文件的View */						
			convertView = LayoutInflater.from(this.context).inflate(R.layout.dialog_gg, null);			
			holder = new viewHolder();
			
			/* 得到布局文件中的子View */
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}
		else{
			holder = (viewHolder) convertView.getTag();
		}
		/* list数据源list的index位置的值 */
		String title = list.get(position);
		String time = this.time.get(position);
		
		// Prefixes a 1-based number and "、", so position 2 with title "abc" shows "3、abc".
		holder.title.setText(position + 1 + "、" + title);
		holder.time.setText(time);
		return convertView;
	}
	
	
	public class viewHolder {
		TextView title;
		TextView time;

	}
}
