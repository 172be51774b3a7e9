// Stand-in for the QQ SDK (a share and sign-in service): hands a share to the QQ app by an intent
// and reports the QQ app's answer; with no QQ app, the share fails.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Tencent {

	public static final int REQUEST_QQ_SHARE = 10103;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/to_fri"));
		intent.putExtras(params);
		intent.putExtra("app_id", appId);
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			listener.onError(new UiError(-6, "QQ is not installed", intent.getDataString()));
			return;
		}
		activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data == null ? null : data.getExtras());
		} else {
			listener.onCancel();
		}
		return true;
	}
}
