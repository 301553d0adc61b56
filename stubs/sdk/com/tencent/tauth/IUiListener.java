// Stand-in for the QQ (Tencent Open) SDK: result listener of login, user info and share calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);
	void onError(UiError e);
	void onCancel();
}
