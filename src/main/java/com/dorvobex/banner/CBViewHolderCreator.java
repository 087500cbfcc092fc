/*
 * Factory the banner calls for each page it builds, so every page gets a fresh holder.
 */
package com.dorvobex.banner;

/**
 * 创建ConvenientBanner每一页的Holder
 */
public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}
