package com.tencent.tauth;

/** Stand-in for the QQ open SDK's IUiListener: the answer to a QQ sign-in. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
