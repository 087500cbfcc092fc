package com.example.fulibuy.fragment;

import android.support.v4.app.Fragment;

/**
 * 选择省、市、区的弹出框（AddAddressActivity 只声明了这个字段，选择由它的 city_popwindow 完成）
 */
public class PopCityFragment extends Fragment {
}
