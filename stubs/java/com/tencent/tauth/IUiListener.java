/*
 * Stands in for the QQ open SDK's com.tencent.tauth.IUiListener: how login and user info answers
 * reach the caller.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
