/*
 * Full-screen pager over a list of image URLs passed in the launching intent. It opens at a given
 * index and shows a text indicator built from the page number and the total. Each page inflates
 * its own layout, starts an image-loader request and shows a progress bar until the load completes
 * or fails. The page-change listener, plus one explicit call after setCurrentItem, keeps the
 * indicator in step.
 */
package com.dorvobex.photoview;

import java.util.ArrayList;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvobex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片浏览：一页一张图片(image_urls)，从image_index那一页打开
 */
public class ImagePagerActivity extends FragmentActivity {
	/**
	 * Intent extra keys: a serializable ArrayList of URL strings, and the starting page index
	 * (default 0).
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		// A missing list becomes empty, so the pager has no pages and the indicator is given 1 and
		// 0.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.goods)
				.showImageOnFail(R.drawable.goods).cacheInMemory(true)
				.cacheOnDisk(true).build();

		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		mPager.setCurrentItem(pagerPosition);
		// onPageSelected is not raised when the current item stays at 0, so the indicator is set
		// here explicitly. It reads getCurrentItem because ViewPager clamps an out-of-range index.
		showIndicator(mPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Passes a 1-based page number and the total as the string's format arguments.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1,
				urls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, then added once below; destroyItem removes it, so each
			// page view lives only while the pager keeps that page.
			View view = LayoutInflater.from(ImagePagerActivity.this).inflate(
					R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
			// The listener only toggles this page's progress bar; an empty URI and a failed load
			// fall back to the default drawable set in options.
			ImageLoader.getInstance().displayImage(urls.get(position), image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
