/*
 * Screen for posting a review of one prize record. The user types a title and content, adds
 * gallery images through a grid whose last cell is an add button, then submits everything as one
 * multipart POST. The record comes from the "record" extra and the auth token from the "user"
 * preferences. Picker results append file paths to images, which the grid adapter reads directly.
 * A successful reply broadcasts a refresh action and closes the screen.
 */
package com.dorvobex.uploadimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.fulibuy.model.WinRecord;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.ImageAbsolutePathUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单：为一条中奖记录写标题、内容，从相册选图片，提交后等待审核
 */
public class PublishedActivity extends Activity {

	private static final int REQUEST_PICK = 1;
	/**
	 * Cap on grid cells; once it is reached, the add cell is no longer shown.
	 */
	private static final int MAX_IMAGES = 6;

	private WinRecord record;
	private EditText edit_title, edit_content;
	/**
	 * File paths of the chosen images in the order picked; the grid and the upload both read this
	 * list.
	 */
	private List<String> images = new ArrayList<String>();
	private GridAdapter adapter;
	private String auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_winrecord_gosun);
		record = (WinRecord) getIntent().getSerializableExtra("record");
		auth = getSharedPreferences("user", 0).getString("auth", "");
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_content = (EditText) findViewById(R.id.edit_content);
		GridView grid = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the trailing add cell opens the picker, and its position equals the image
				// count. Once MAX_IMAGES images are chosen, getCount stops at MAX_IMAGES, so no
				// cell has that position and picking is closed.
				if (position == images.size()) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
				}
			}
		});
		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init_Send();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty picker results are ignored; the content URI is turned into a file
		// path before it is stored.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			images.add(ImageAbsolutePathUtil.getImageAbsolutePath(this, data.getData()));
			adapter.notifyDataSetChanged();
		}
	}

	//提交晒单
	private void init_Send() {
		String title = edit_title.getText().toString().trim();
		String content = edit_content.getText().toString().trim();
		// Both fields are checked after trimming, so whitespace-only input is rejected.
		if ("".equals(title) || "".equals(content)) {
			Toast.makeText(this, "请填写晒单标题和内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (images.isEmpty()) {
			Toast.makeText(this, "请至少添加一张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		params.put("odid", record.getOdid());
		params.put("gid", record.getGid());
		params.put("title", title);
		params.put("content", content);
		try {
			for (int i = 0; i < images.size(); i++) {
				// Each image becomes its own part, named file0, file1 and so on in pick order. A
				// FileNotFoundException for any path aborts the whole submit before the dialog
				// opens or any request is sent.
				params.put("file" + i, new File(images.get(i)));
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtil.DialogShow(this);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://m.shop.example/Wap/Single/addGoodSun", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("晒单", response + "");
				DialogUtil.DialogDismiss();
				try {
					Toast.makeText(PublishedActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					// The info text is shown whatever "ok" says, and any "ok" value other than "n"
					// counts as success. A reply missing either key throws JSONException, which
					// leaves the screen open.
					if (!"n".equals(response.getString("ok"))) {
						// Receivers registered for this exact action string are notified before
						// the screen closes.
						sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.WINRECORD_REFERESH"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Connection or HTTP failures dismiss the progress dialog and keep the form filled
				// in, so the user can submit again.
				DialogUtil.DialogDismiss();
				Toast.makeText(PublishedActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void back(View v) {
		finish();
	}

	//已选图片，最后一格为添加图片
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the add button until MAX_IMAGES images exist: 2 images give 3
			// cells, and 6 give 6.
			return images.size() < MAX_IMAGES ? images.size() + 1 : MAX_IMAGES;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so the image is set on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(PublishedActivity.this).inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position == images.size()) {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// Decodes at 1/4 of the width and height, so 1/16 of the pixels, to keep
				// thumbnails small.
				o.inSampleSize = 4;
				image.setImageBitmap(BitmapFactory.decodeFile(images.get(position), o));
			}
			return convertView;
		}
	}
}
