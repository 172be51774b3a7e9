/*
 * Builds rounded-rectangle backgrounds in code and pairs two drawables into a selector that shows
 * one while pressed and the other otherwise.
 */
package com.fenvevel.cn.dnf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil
{

	/**
	 * 生成圆角背景动态
	 *
	 * @param color
	 *            背景颜色
	 * @param corner
	 *            圆角幅度
	 */
	public static GradientDrawable generateDrawable(int color, int corner)
	{
		GradientDrawable drawable = new GradientDrawable();
		// 设置形状为矩形
		drawable.setShape(GradientDrawable.RECTANGLE);
		// 设置背景颜色
		drawable.setColor(color);
		// 设置圆角幅度
		drawable.setCornerRadius(corner);
		return drawable;
	}

	/**
	 * 生成一个背景选择器
	 *
	 * @param normalDrawable
	 *            未按时的背景
	 * @param pressedDrawable
	 *            按压时的背景
	 */
	public static StateListDrawable generateSelector(Drawable normalDrawable,
			Drawable pressedDrawable)
	{
		//创建一个选择器
		StateListDrawable selector = new StateListDrawable();
		// 给选择器添加一个状态
		selector.addState(new int[] { android.R.attr.state_pressed },pressedDrawable);
		// An empty state set matches every state, and StateListDrawable uses the first matching
		// entry, so the pressed entry must come first or it would never show.
		selector.addState(new int[] {}, normalDrawable);
		return selector;
	}
}
