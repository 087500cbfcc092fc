/*
 * Hosts the five bottom-tab pages in one container and switches between them by hiding and showing
 * fragments, creating each one on first use. onTabSelected is the single switch point: the
 * callbacks other screens use to jump to a tab all route through it. The cart fragment reports its
 * item count here for the tab badge. mIndex tracks the shown tab and starts at -1, so the first
 * selection hides nothing.
 */
package com.example.fulibuy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dorvobex.R;
import com.example.fulibuy.fifty.ChongZhiResultActivity;
import com.example.fulibuy.fifty.PersonalFragment;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.first.HomeFragment;
import com.example.fulibuy.fourty.ShopCarFragment;
import com.example.fulibuy.second.CommodityFragment;
import com.example.fulibuy.thirty.RecentFragment;
import com.example.fulibuy.utils.BaseFragment;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.view.MyTabWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 主界面：底部五个标签（首页、所有商品、最新揭晓、购物车、我的），上方显示所选标签的页面
 */
public class MainActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener, ShopCarFragment.CarNumCallBack,
		Constant.CommodityCallback, Constant.RecentCallback,
		GoodsDetailsActivity.ShopCarCallback, PersonalFragment.HomeCallback,
		ChongZhiResultActivity.HomeCallback {

	/**
	 * Tab indices, also used as slots in mFragments.
	 */
	public static final int HOME = 0;
	public static final int COMMODITY = 1;
	public static final int RECENT = 2;
	public static final int SHOPCAR = 3;
	public static final int PERSONAL = 4;

	private MyTabWidget mTabWidget;
	private BaseFragment[] mFragments = new BaseFragment[5];
	private int mIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabwidget);
		// The image loader is set up only if no earlier launch has already initialised it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		mTabWidget.setOnTabSelectedListener(this);
		// 购物车页面启动时就建好（先隐藏），底部的购物车数量从一开始就显示，并随其他页面的加购更新
		mFragments[SHOPCAR] = newFragment(SHOPCAR);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.center_layout, mFragments[SHOPCAR], mFragments[SHOPCAR].getFragmentName())
				.hide(mFragments[SHOPCAR]).commitAllowingStateLoss();
		// Runs after the cart is added, so HOME becomes the shown page while the cart stays
		// hidden.
		onTabSelected(HOME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面销毁时会清掉这些回调，回到主界面时重新设置
		Constant.commodityCallback = this;
		Constant.recentCallback = this;
		GoodsDetailsActivity.setShopCarCallback(this);
		PersonalFragment.setHomeCallback(this);
		ChongZhiResultActivity.setHomeCallback(this);
	}

	@Override
	public void onTabSelected(int index) {
		// Reselecting the current tab does nothing, so repeated jump requests do not build a new
		// transaction.
		if (index == mIndex) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mIndex >= 0) {
			ft.hide(mFragments[mIndex]);
		}
		// A first visit creates the fragment and adds it under its name; later visits only show
		// it, so each page keeps its state while hidden. The cart slot is never null here, because
		// onCreate fills it.
		if (mFragments[index] == null) {
			mFragments[index] = newFragment(index);
			ft.add(R.id.center_layout, mFragments[index],
					mFragments[index].getFragmentName());
		} else {
			ft.show(mFragments[index]);
		}
		// Commits even after state has been saved, accepting that the change may be lost on
		// restore.
		ft.commitAllowingStateLoss();
		mIndex = index;
		mTabWidget.setTabsDisplay(index);
	}

	private BaseFragment newFragment(int index) {
		switch (index) {
		case COMMODITY:
			return CommodityFragment.newInstance();
		case RECENT:
			return RecentFragment.newInstance();
		case SHOPCAR:
			return ShopCarFragment.newInstance();
		case PERSONAL:
			return PersonalFragment.newInstance();
		default:
			return HomeFragment.newInstance();
		}
	}

	@Override
	public void SendCarNumMessage(String carnum) {
		// The badge shows the text exactly as the cart page sends it.
		mTabWidget.setIndicateDisplay(SHOPCAR, carnum);
	}

	@Override
	public void setCommodity() {
		onTabSelected(COMMODITY);
	}

	@Override
	public void setRecent() {
		onTabSelected(RECENT);
	}

	@Override
	public void setShopCar() {
		onTabSelected(SHOPCAR);
	}

	@Override
	public void setHome() {
		onTabSelected(HOME);
	}
}
