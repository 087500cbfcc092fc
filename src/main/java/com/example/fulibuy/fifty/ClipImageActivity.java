/*
 * Crops a picture to a centred square and hands it back as a file. onCreate reads the image from
 * the intent's data Uri, cuts the largest centred square and shows it. Pressing OK saves it as a
 * JPEG in the cache directory and returns the file's Uri with RESULT_OK. The back and cancel
 * buttons only finish, leaving the result unset.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvobex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪头像：从传来的图片（getData）中间截取一块正方形，存成文件，把文件的 Uri 返回（RESULT_OK）
 */
public class ClipImageActivity extends Activity implements OnClickListener {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clip_image);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any open or decode failure leaves bitmap null, so the page closes with a message instead
		// of cropping.
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The side is the shorter edge and the offsets centre the square: a 400x300 image gives
		// side 300 and origin (50, 0).
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.clipViewLayout1)).setImageBitmap(bitmap);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_ok) {
			// The timestamp in the name makes each save a new file rather than overwriting an
			// earlier crop.
			File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				// Returning here skips finish, so the page stays open after a failed save and the
				// user can retry or cancel.
				return;
			}
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(file));
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
