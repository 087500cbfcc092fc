/*
 * Holds app-wide static state. The two tab-switch callbacks are null until assigned and can be
 * read by any caller. A factory builds the image-loading options.
 */
package com.example.fulibuy.utils;

import com.dorvobex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 全局常量：图片加载选项，以及切换主界面标签页的回调（由主界面设置）。
 */
public class Constant {

	/**
	 * 切到"所有商品"标签页，购物车空时"去逛逛"用
	 */
	public static CommodityCallback commodityCallback = null;

	/**
	 * 切到"最新揭晓"标签页，首页"更多"用
	 */
	public static RecentCallback recentCallback = null;

	public interface CommodityCallback {

		public void setCommodity();
	}

	public interface RecentCallback {

		public void setRecent();
	}

	/**
	 * 图片加载选项：加载中、地址为空、加载失败都显示默认图，缓存在内存和磁盘
	 */
	public static DisplayImageOptions init_ImageOption() {
		// Builds a new options object on each call. The same placeholder drawable covers three
		// cases: while loading, when the address is empty, and after a failure.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_image)
				.showImageForEmptyUri(R.drawable.moren_image)
				.showImageOnFail(R.drawable.moren_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
