/*
 * Base for the main tab pages: every subclass must supply a name through getFragmentName.
 */
package com.example.fulibuy.utils;

import android.support.v4.app.Fragment;

/**
 * 主界面五个标签页的基类，每页报出自己的名字（宿主用它找页面）。
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();

}
