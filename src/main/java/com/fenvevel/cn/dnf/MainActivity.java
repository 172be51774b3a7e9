/*
 * Hosts five tab fragments in one content area. onCreate gives each child of the tab strip a white
 * background that turns light grey when pressed, tags it with its position and sends its clicks to
 * onClick, as it does for the chat and converter buttons. onClick starts ChatActivity or
 * YSActivity for those two button ids and otherwise reads the tag back as the index for showTab,
 * which swaps the fragment and reddens the chosen tab's text.
 */
package com.fenvevel.cn.dnf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main screen: the five tabs 活动, 往期, 资讯, 作品 and 关于, and the buttons to the chat and the word
 * converter.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Array order is the tab order the tags refer to, so the third, fourth and fifth tabs show
	 * Fragment_4, Fragment_6 and Fragment_3; each instance is made once and reused on every
	 * switch.
	 */
	private Fragment[] fragments = { new Fragment_1(), new Fragment_2(), new Fragment_4(), new Fragment_6(),
			new Fragment_3() };
	private LinearLayout main_tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		main_tabs = (LinearLayout) findViewById(R.id.main_tabs);
		for (int i = 0; i < main_tabs.getChildCount(); i++) {
			View tab = main_tabs.getChildAt(i);
			tab.setBackgroundDrawable(DrawableUtil.generateSelector(DrawableUtil.generateDrawable(Color.WHITE, 0),
					DrawableUtil.generateDrawable(Color.LTGRAY, 0)));
			tab.setTag(i);
			tab.setOnClickListener(this);
		}
		findViewById(R.id.btn_chat).setOnClickListener(this);
		findViewById(R.id.btn_ys).setOnClickListener(this);
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat:
			startActivity(new Intent(this, ChatActivity.class));
			break;
		case R.id.btn_ys:
			startActivity(new Intent(this, YSActivity.class));
			break;
		default:
			// Any click other than the two buttons is handled as a tab click.
			showTab((Integer) v.getTag());
			break;
		}
	}

	// 显示第index个标签的页面，当前标签文字标红
	private void showTab(int index) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[index]).commit();
		for (int i = 0; i < main_tabs.getChildCount(); i++) {
			((TextView) main_tabs.getChildAt(i)).setTextColor(i == index ? Color.RED : Color.DKGRAY);
		}
	}
}
