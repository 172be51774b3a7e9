/*
 * Adapts chat messages to list rows, placing each on the left or right side by its chat object
 * value and rendering its text as HTML. Each row view is inflated once and its child views are
 * cached in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 * ChatImageGetter loads each HTML image by starting an ImageLoader thread and waiting for it; the
 * result is passed back through the adapter's shared drawable field.
 */
package com.fenvevel.cn.dnf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class MsgAdapter extends ArrayAdapter<MsgItem> {
	public MsgAdapter(Context context, int msgItemLayoutId, List<MsgItem> msgDatas) {
		super(context, msgItemLayoutId, msgDatas);
	}

	class ViewHolder {
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		TextView left_msg;
		TextView right_msg;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		MsgItem item = getItem(pos);
		ViewHolder holder;
		// A null convertView means no row is available to recycle, so a new one is inflated and
		// its views are cached.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.getContext()).inflate(
					R.layout.list_msg_item, null);
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.left_layout);
			holder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.right_layout);
			holder.left_msg = (TextView) convertView
					.findViewById(R.id.left_msg);
			holder.right_msg = (TextView) convertView
					.findViewById(R.id.right_msg);
			// Lets links inside the HTML text respond to taps.
			holder.left_msg.setMovementMethod(LinkMovementMethod.getInstance());
			holder.right_msg.setMovementMethod(LinkMovementMethod.getInstance());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatImageGetter imgGetter = new ChatImageGetter();
		// 0 为左侧消息，其余为右侧消息
		if (item.getChatObj() == 0) {
			// Both layouts are set on every call, as a recycled row may still show the other side.
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);     
			holder.left_msg.setText(Html.fromHtml(item.getChatInfo(), imgGetter, null));
		} else {
			holder.leftLayout.setVisibility(View.GONE);       
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.right_msg.setText(Html.fromHtml(item.getChatInfo(), imgGetter, null));
		}
		return convertView;
	}
	/**
	 * Written by ImageLoader and read by getDrawable after join, which makes the worker's write
	 * visible to the waiting thread.
	 */
	Drawable drawable = null;

	 class ChatImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			drawable = null; // 加载失败时不显示上一张图片
			// join blocks the calling thread until the download ends, as Html.fromHtml expects the
			// drawable to be returned directly from this call.
			Thread thread = new Thread(new ImageLoader(source));
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		class ImageLoader implements Runnable {
			private final String source;

			ImageLoader(String source) {
				this.source = source;
			}

			@Override
			public void run() {
				try (InputStream in = new URL(source).openStream()) {
					// createFromStream returns null when the data cannot be decoded, and any read
					// error leaves drawable null, so no image is returned.
					drawable = Drawable.createFromStream(in, "");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Html image spans draw at the drawable's bounds, and without bounds the image has
				// zero size. Data that is no image gives no drawable.
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				}
			}
		}
	}
}
