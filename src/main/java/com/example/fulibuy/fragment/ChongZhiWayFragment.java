/*
 * Recharge screen that swaps two bodies inside one FrameLayout: an amount grid for online payment
 * and a card number/password form. flag decides which body init_view inflates. The broadcast
 * receiver registered in onCreateView flips flag and rebuilds the body, and onDestroyView
 * unregisters it. Grid taps either set money or switch to free input, and the recharge button
 * sends money and auth to ChongZhiWebActivity. The card form posts to the card-charge endpoint and
 * on success opens ChongZhiResultActivity and finishes the host activity; the buy-card button
 * tries an app link and falls back to a browser URL.
 */
package com.example.fulibuy.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.ChongzhiMoneyAdapter;
import com.example.fulibuy.fifty.ChongZhiResultActivity;
import com.example.fulibuy.fifty.ChongZhiWebActivity;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.FlowRadioGroup;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhiWayFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context context;
	private View v;
	private FrameLayout content;
	private Button but_buycard,btn_chongzhi,btn_chongzhi2;
	private TextView text_info;
	private RelativeLayout layout_info;
	private FlowRadioGroup flowradiogroup;
	private EditText edit_cardnumber,edit_pass;
	private RadioButton rb;
	private int position;
	/**
	 * true builds the amount grid and false the card form; starting true makes the grid the first
	 * body shown.
	 */
	private boolean flag=true;
	/**
	 * Grid labels; the last, empty entry is the free-input cell, detected in onItemClick as
	 * price.length - 1, which is index 4.
	 */
	private String price[]={"10元","20元","50元","100元",""};
	private GridView grid_money;
	private ChongzhiMoneyAdapter adapter_money;
	private EditText edit_money,edit_price;
	/**
	 * Matches the first grid cell, so pressing recharge without tapping the grid sends "10".
	 */
	private String money="10";
	private String auth;
	private CheckBox check_huichao;
	/**
	 * True only while the free-input cell is selected, which makes onClick read edit_money instead
	 * of money.
	 */
	private boolean isinput=false;
	public static ChongZhiWayFragment getInstance(Context context){
		ChongZhiWayFragment sf=new ChongZhiWayFragment();
		sf.context=context;
		return sf;
	}
	 @Override   
	    public void onCreate(Bundle savedInstanceState) {
		
	       super.onCreate(savedInstanceState);
	 }
	 @Override  
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	            Bundle savedInstanceState) {  
	        context = getActivity();
	        v = inflater.inflate(R.layout.personal_chongzhi_content, null);
	        // Registered here and unregistered in onDestroyView, so the receiver is live exactly
	        // while the view exists.
	        registerBroadcastReceiver();
	        init_view();
	        return v;  
	    }
	private void init_view() {
		auth=context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth","");
		content=(FrameLayout)v.findViewById(R.id.content);
		if(flag){
			// Emptying the container first keeps the two bodies from stacking when the receiver
			// rebuilds the view.
			content.removeAllViews();
		View way1 = LayoutInflater.from(context).inflate(
				R.layout.personal_chongzhi_wayone, null);
		text_info=(TextView)way1.findViewById(R.id.text_info);
		layout_info=(RelativeLayout)way1.findViewById(R.id.layout_info);
		btn_chongzhi=(Button)way1.findViewById(R.id.btn_chongzhi);
		check_huichao=(CheckBox)way1.findViewById(R.id.check_huichao);
		grid_money=(GridView)way1.findViewById(R.id.grid_money);
		adapter_money=new ChongzhiMoneyAdapter(context,price);
		grid_money.setAdapter(adapter_money);
		grid_money.setOnItemClickListener(this);
		// The promo text stays hidden until a fixed amount is tapped.
		layout_info.setVisibility(View.GONE);
		btn_chongzhi.setOnClickListener(this);
		content.addView(way1);
		}else{
			content.removeAllViews();
			View way2 = LayoutInflater.from(context).inflate(
					R.layout.personal_chongzhi_waytwo, null);
			but_buycard=(Button)way2.findViewById(R.id.but_buycard);
			btn_chongzhi2=(Button)way2.findViewById(R.id.btn_chongzhi2);
			edit_cardnumber=(EditText)way2.findViewById(R.id.edit_cardnumber);
			edit_pass=(EditText)way2.findViewById(R.id.edit_pass);
			btn_chongzhi2.setOnClickListener(this);
			but_buycard.setOnClickListener(this);
			content.addView(way2);

		}
	}
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.FLAG_CHONGZHI");
		// Registered on the host activity, so it must be unregistered from that same activity in
		// onDestroyView.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chongzhi:
			// The empty-string default for a missing token means nobody is logged in, so the
			// recharge stops here.
			if("".equals(auth)){
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			}else{
				// The checkbox is the only payment method in this body, and leaving it unchecked
				// counts as no method chosen.
				if(check_huichao.isChecked()){
					if(isinput){
						money=edit_money.getText().toString().trim();
							try {
								// An empty or non-numeric entry throws from parseFloat and is
								// reported by the catch as a format error; "0" or "-5" parse but
								// fail this check.
								if(Float.parseFloat(money)<=0){
									Toast.makeText(getActivity(), "输入金额不正确", Toast.LENGTH_SHORT).show();
								}else{
									Intent i=new Intent();
									i.putExtra("money",money);
									i.putExtra("auth",auth);
									i.setClass(context, ChongZhiWebActivity.class);
									startActivity(i);
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(), "金额格式不正确", Toast.LENGTH_SHORT).show();
							}
					}else{
						// Fixed-amount path: money holds the last tapped cell's amount, or the
						// initial "10".
						Intent i=new Intent();
						i.putExtra("money",money);
						i.putExtra("auth",auth);
						i.setClass(context, ChongZhiWebActivity.class);
						startActivity(i);
					}
				}else{
					Toast.makeText(context, "请选择充值方式", Toast.LENGTH_SHORT).show();	
				}
			}
					
			break;
		case R.id.but_buycard:
			// The browser fallback is used only when the app link could not be started.
			boolean ok=StartTaoBao();
			if(!ok){
				Intent intent=new Intent();
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse("https://shop.m.taobao.com/shop/shop_index.htm?spm=0.0.0.0&shop_id=163170152");   
				intent.setData(content_url);    
				startActivity(intent);
			} 
			break;
		case R.id.btn_chongzhi2:
			String number=edit_cardnumber.getText().toString().trim();
			String pass=edit_pass.getText().toString().trim();
			init_Chongzhi(number, pass);
			break;
		default:
			break;
		}
			
	}
	private void init_Chongzhi(String number,String pass) {
		// Shows the shared progress dialog; onFailure and onFinish both dismiss it, and onFinish
		// also covers the success path.
		DialogUtil.DialogShow(getActivity());
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("fkid",number);
		params.put("fkey", pass);
		params.put("auth", auth);
		// Unlike the list fragments, this builds its own client and sends a POST.
		client.post("https://shop.example/wap/Single/fukaCharge", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("充值卡充值结果", ""+response);
				try {
					String ok=response.getString("ok");
					// Only "n" is a failure and shows the server's info text. Any other value
					// counts as a completed charge.
					if("n".equals(ok)){
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						Intent i=new Intent();
						i.setClass(context, ChongZhiResultActivity.class);
						startActivity(i);
						// Finishing the host activity after starting the result screen takes this
						// recharge screen off the back stack.
						getActivity().finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.DialogDismiss();
			}
			
			
		});
		
		
	}
	/**
	 * Returns true if the custom-scheme link started. When no installed app handles it,
	 * startActivity throws ActivityNotFoundException and the catch returns false.
	 */
	public boolean StartTaoBao() {
	    Intent intent = new Intent();
	    boolean tao=false;
	    intent.setData(Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?spm=0.0.0.0&shop_id=163170152"));
	    try {
	        startActivity(intent);
	        tao=true;
	    } catch (Exception e) {
	        //若无法正常跳转，在此进行错误处理
	    	tao=false;
	    }
	    return tao;
	}
	// position "0" shows the online recharge view, anything else the card recharge view
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String position = intent.getStringExtra("position");
			// A missing "position" extra gives null, which "0".equals handles without throwing.
			if (action.equals("COM.EXAMPLE.DORVOBEX.FLAG_CHONGZHI")) {

				if ("0".equals(position)) {
					flag = true;
					// Rebuilding drops whatever was typed in the old body, while money and isinput
					// keep their last values.
					init_view();
				}else {
					flag = false;
					init_view();
				}
			}

		}
	};
	@Override
	 @SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The free-input cell's EditText is looked up inside the tapped cell's view each time.
		if (position == price.length - 1) {
			edit_money=(EditText)view.findViewById(R.id.edit_money);
			edit_money.setFocusable(true);
			edit_money.setFocusableInTouchMode(true);
			// The keyboard is requested only if the field actually took focus.
			if(edit_money.requestFocus())  
				imm.showSoftInput(edit_money, InputMethodManager.SHOW_IMPLICIT);
			adapter_money.changeSelected(position);
			isinput=true;
		} else {
			adapter_money.changeSelected(position);
			isinput=false;
			// Each fixed cell sets money to the number in its label and shows that tier's promo
			// text; for example, index 2 ("50元") sets "50".
			if(position==0){
				money="10";
				layout_info.setVisibility(View.VISIBLE);
				text_info.setText("充值10元获得免费夺取10元福卡一次机会");
			}else if(position==1){
				money="20";
				layout_info.setVisibility(View.VISIBLE);
				text_info.setText("充值20元获得免费夺取26元福卡二次机会");
			}else if(position==2){
				money="50";
				layout_info.setVisibility(View.VISIBLE);
				text_info.setText("充值50元获得免费夺取60元福卡三次机会");
			}else if(position==3){
				money="100";
				layout_info.setVisibility(View.VISIBLE);
				text_info.setText("充值100元获得免费夺取150元福卡五次机会");
			}
			
		}
		
	}
}
