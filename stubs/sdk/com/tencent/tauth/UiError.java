/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth): the error a login may answer with.
 * The app reads none of its members.
 */
package com.tencent.tauth;

public class UiError {
}
