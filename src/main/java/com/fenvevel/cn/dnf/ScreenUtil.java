/*
 * Measures in pixels: the screen's height from the display metrics, and a view's bottom edge as
 * its top y on screen plus its height.
 */
package com.fenvevel.cn.dnf;

import android.content.Context;
import android.view.View;

public class ScreenUtil {

	// 屏幕高度（像素）
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// 控件底边在屏幕上的位置（像素）
	public static int getScreenViewBottomHeight(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1] + view.getHeight();
	}
}
