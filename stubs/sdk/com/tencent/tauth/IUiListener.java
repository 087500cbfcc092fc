/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth): the listener a login answers to,
 * as this app's listeners implement it.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
