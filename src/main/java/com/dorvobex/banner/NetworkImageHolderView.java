/*
 * One banner page: createView builds the ImageView and the image-loader options, then updateUI
 * loads a URL into it, showing the default drawable while loading, on failure or for an empty URI.
 */
package com.dorvobex.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片的页面：用universal-image-loader加载url
 */
public class NetworkImageHolderView {
	private ImageView imageView;
	private DisplayImageOptions options;

	public NetworkImageHolderView() {
	}

	View createView(Context context, ImageView.ScaleType scaleType,
			int defaultRes) {
		imageView = new ImageView(context);
		imageView.setScaleType(scaleType);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true)
				.cacheOnDisk(true).build();
		return imageView;
	}

	/**
	 * Must follow createView, which sets both imageView and options.
	 */
	void updateUI(String url) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
