/*
 * Shows an about screen without a title bar whose version text is the app name followed by the
 * installed package's version name, with a fixed message used when the package info cannot be
 * read.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvobex.R;

public class AboutUsActivity extends Activity {

	private TextView text_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_aboutus);
		init_view();
	}

	/**
	 * Closes the screen; the single View parameter is the signature Android needs for a layout
	 * onClick handler.
	 */
	public void back(View v) {
		finish();
	}

	private void init_view() {
		text_version = (TextView) findViewById(R.id.text_version);
		text_version.setText(getVersion());
	}

	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return this.getString(R.string.app_name) + version;
		} catch (Exception e) {
			e.printStackTrace();
			return this.getString(R.string.can_not_find_version_name);
		}
	}

}
