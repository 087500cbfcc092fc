/*
 * Shows the balance string passed in the "fubi" extra, and its recharge button opens
 * ChongZhiActivity. back closes the screen.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvobex.R;

public class FuBiActivity extends Activity {
	private Button btn_chongzhi;
	private TextView text_fubi;
	private String fubi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read before the layout is set. If the extra is absent, fubi stays null and that is what
		// the text view receives.
		fubi=getIntent().getStringExtra("fubi");
		setContentView(R.layout.personal_fudai_fubi);
		
		init_view();
	}
	
	public void back(View v){
		this.finish();
	}

	private void init_view() {
		btn_chongzhi=(Button) findViewById(R.id.btn_chongzhi);
		text_fubi=(TextView) findViewById(R.id.text_fubi);
		
		text_fubi.setText(fubi);
		btn_chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(FuBiActivity.this, ChongZhiActivity.class);
				FuBiActivity.this.startActivity(i);
			}
		});
	}
	

}
