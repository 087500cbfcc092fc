/*
 * Callback a banner invokes with the data index of the tapped page.
 */
package com.dorvobex.banner;

/**
 * ConvenientBanner的点击监听，position是数据的下标
 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
