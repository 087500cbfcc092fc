package com.example.fulibuy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvobex.R;

import java.util.ArrayList;

/**
 * A row of tabs, each an icon above a title, that switches between fragments: setTabData adds
 * every fragment (hidden) to the container, setCurrentTab shows one and hides the others.
 * A tap on a tab tells the listener; setCurrentTab itself does not.
 */
public class CommonTabLayout extends FragmentTabBar {
	private ArrayList<CustomTabEntity> mTabEntitys = new ArrayList<CustomTabEntity>();

	public CommonTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTabLayout);
		mTextSelectColor = a.getColor(R.styleable.CommonTabLayout_cl_textSelectColor, Color.RED);
		mTextUnselectColor = a.getColor(R.styleable.CommonTabLayout_cl_textUnselectColor, Color.DKGRAY);
		mTextsize = a.getDimension(R.styleable.CommonTabLayout_cl_textsize, defaultTextsize());
		a.recycle();
	}

	public void setTabData(ArrayList<CustomTabEntity> tabEntitys, FragmentActivity fa, int containerViewId,
			ArrayList<Fragment> fragments) {
		mTabEntitys = tabEntitys;
		String[] titles = new String[tabEntitys.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = tabEntitys.get(i).getTabTitle();
		}
		setTabs(titles, R.layout.layout_tab_top, fa, containerViewId, fragments);
	}

	@Override
	protected void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			boolean selected = i == mCurrentTab;
			View tab = getChildAt(i);
			((TextView) tab.findViewById(R.id.tv_tab_title)).setTextColor(selected ? mTextSelectColor
					: mTextUnselectColor);
			((ImageView) tab.findViewById(R.id.iv_tab_icon)).setImageResource(selected ? mTabEntitys.get(i)
					.getTabSelectedIcon() : mTabEntitys.get(i).getTabUnselectedIcon());
		}
	}
}
