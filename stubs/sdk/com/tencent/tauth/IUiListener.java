// Stand-in for the QQ SDK (a share and sign-in service): the listener of a share's result.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
