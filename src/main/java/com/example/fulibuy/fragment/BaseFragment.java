package com.example.fulibuy.fragment;

import android.support.v4.app.Fragment;

/**
 * 首页商品列表各标签页（HomeGoodsFragment1-4）的基类。
 */
public class BaseFragment extends Fragment {

}
