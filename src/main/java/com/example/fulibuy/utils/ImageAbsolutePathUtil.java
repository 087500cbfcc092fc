/*
 * Turns an image Uri into a file path in three steps. A file Uri gives its path directly.
 * Otherwise the media store's data column is queried. If that yields no existing file, the content
 * is copied into the app cache and the copy's path is returned.
 */
package com.example.fulibuy.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由图片的 Uri 得到文件路径：file:// 直接取路径，content:// 查媒体库；
 * 查不到路径时把内容复制到缓存目录，返回那个文件的路径
 */
public class ImageAbsolutePathUtil {

	public static String getImageAbsolutePath(Context context, Uri uri) {
		// A Uri without a scheme is not taken as a file Uri, since equalsIgnoreCase(null) is
		// false.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// An empty cursor, or a provider without the data column, leaves path null, which
			// sends control to the copy below.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// A failing query is only logged, and the copy fallback still runs.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A media-store path whose file no longer exists is treated the same as no path.
		if (path != null && new File(path).exists()) {
			return path;
		}
		// The current time in the name keeps successive copies apart. A new file is written on
		// every call that reaches this point, so repeated calls add files to the cache.
		File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
