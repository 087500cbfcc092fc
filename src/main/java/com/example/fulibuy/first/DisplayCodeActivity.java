/*
 * Displays a grid of codes passed in the "codes" string-array extra and paints red any code equal
 * to one of three single codes from the wcode, secondcode and threecode extras. onCreate reads all
 * of these from the launching intent before the adapter is installed, and the adapter indexes
 * codes directly.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvobex.R;

public class DisplayCodeActivity extends Activity {
	private String[] codes;
	private String wcode;
	private String secondcode;
	private String threecode;
	private GridView grid_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsdetail_displaycode);
		codes = getIntent().getStringArrayExtra("codes");
		wcode = getIntent().getStringExtra("wcode");
		secondcode = getIntent().getStringExtra("secondcode");
		threecode = getIntent().getStringExtra("threecode");
		init_view();
	}

	public void back(View v) {
		finish();
	}

	private void init_view() {
		grid_code = (GridView) findViewById(R.id.grid_code);
		grid_code.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh cell view is inflated on every call and convertView is ignored, so no
				// color from an earlier cell carries over.
				View view = LayoutInflater.from(DisplayCodeActivity.this)
						.inflate(R.layout.goodsdetail_displaycode_item, null);
				TextView text_code = (TextView) view
						.findViewById(R.id.text_code);
				text_code.setText(codes[position]);
				text_code.setTag(position);
				// The loop only acts when i equals position, so it amounts to comparing
				// codes[position] with the three codes. A cell whose code equals, say, secondcode
				// is drawn in rgb 255,80,80, and any other cell keeps the layout's color.
				for (int i = 0; i < codes.length; i++) {
					if (i == position) {
						if (wcode.equals(codes[i])
								|| secondcode.equals(codes[i])
								|| threecode.equals(codes[i])) {
							text_code
									.setTextColor(Color.rgb(255, 80,
											80));
						}
					}
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return codes[position];
			}

			@Override
			public int getCount() {
				return codes.length;
			}
		});
	}
}
