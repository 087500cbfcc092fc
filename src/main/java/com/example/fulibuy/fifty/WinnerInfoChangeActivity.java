/*
 * Shows a prize winner's delivery details and lets them confirm how and where the prize is
 * delivered, with the choice sent to the server. On start the screen loads the user's saved
 * addresses and shows the first one, then loads the allowed delivery types and adds one radio
 * button per type. The loading dialog opened before the address request stays up until the type
 * request ends. The change button opens AddressActivity, and a returned address replaces the shown
 * one without a new request. Confirming posts the order id, chosen type and address id, then
 * broadcasts a refresh action and closes the screen.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.model.AddressList;
import com.example.fulibuy.model.ComfirmType;
import com.example.fulibuy.model.WinRecord;
import com.example.fulibuy.utils.DensityUtil;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnerInfoChangeActivity extends Activity implements OnClickListener{
	private Context context;
	private TextView text_name;
	private TextView text_tel;
	private TextView text_mobile;
	private TextView text_alipay;
	private TextView text_address;
	/**
	 * Holds every address parsed from the list response, but only the entry at index 0 is shown
	 * and used.
	 */
	private List<AddressList> datalist =new ArrayList<AddressList>();
	private String auth;
	/**
	 * The order id, read from the launching intent and sent as "odid" when confirming.
	 */
	private String odid;
	/**
	 * Read from the launching intent and sent as "id" to ask which delivery types this item
	 * allows.
	 */
	private String gid;
	private WinRecord winRecord;
	/**
	 * Starts false so the first init_view fetches the address list. onActivityResult sets it to
	 * true so later init_view calls show the picked address instead.
	 */
	private boolean changed = false;
	private AddressList addressinfo;
	/**
	 * Sent as "aid" on confirm. It comes from the first listed address or from the picked one, and
	 * stays null when the list comes back empty.
	 */
	private String addressid;
	private Button but_ok;
	private Button but_change;
	private int atype = 0;
	/**
	 * One entry per radio button, added in the same order, so a button's tag is its index here.
	 */
	private List<ComfirmType> datatype = new ArrayList<ComfirmType>();
	private RadioGroup radio_way;
	/**
	 * Index into datatype of the tapped button. It stays 0 until a button is tapped, so the first
	 * type is sent by default.
	 */
	private int checked_pos;
	private RadioButton radio_alipay;
	private RadioButton radio_goods;
	private RadioButton radio_fubi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_winrecord_confirm_address);
		odid = getIntent().getStringExtra("odid");
		gid = getIntent().getStringExtra("gid");
		init_view();
	}
	private void init_view(){
		context = this;
		text_name = (TextView)findViewById(R.id.text_name);
		text_tel = (TextView)findViewById(R.id.text_tel);
		text_mobile = (TextView)findViewById(R.id.text_mobile);
		text_alipay = (TextView)findViewById(R.id.text_alipay);
		text_address = (TextView)findViewById(R.id.text_address);
		radio_way = (RadioGroup)findViewById(R.id.radio_way);
		but_ok = (Button)findViewById(R.id.but_ok);
		but_change = (Button)findViewById(R.id.but_change);
		but_ok.setOnClickListener(this);
		but_change.setOnClickListener(this);
		// Session token from the "user" preferences, or an empty string when none is stored.
		auth = getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		// init_view runs again after an address is picked, and this flag picks the branch that
		// needs no network call.
		if(changed){
			init_GetChangedData();
		}else{
			init_GetAddressData();
		}
		
	}
	/**
	 * Fetches the allowed delivery types for gid and builds the radio buttons for them. It is only
	 * called from the address-list success path, which leaves the loading dialog open for this
	 * method to close.
	 */
	private void init_GetConfirmType() {
		RequestParams params = new RequestParams();
		params.put("id", gid);
		HttpUtil.get("https://m.shop.example/Wap/Single/confirmType", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("收货类型", response+"");
				try {
					String ok = response.getString("ok");
					// The server marks a rejected request with ok = "n" and puts the message to
					// show in "info".
					if("n".equals(ok)){
						Toast.makeText(WinnerInfoChangeActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						JSONArray res = response.getJSONArray("data");
						for(int i=0;i<res.length();i++){
							ComfirmType comf = new ComfirmType();
							comf.setText(res.getJSONObject(i).getString("text"));
							comf.setType(res.getJSONObject(i).getInt("type"));
							datatype.add(comf);
							// Each button is sized and spaced in dp through DensityUtil and uses a
							// selector background with the default radio circle hidden.
							RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 40));//控制RadioButton显示的布局
							lp.setMargins(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 3), 0, 0);
							RadioButton rb = new RadioButton(context);
							rb.setSelected(false);
							rb.setGravity(Gravity.CENTER);
							rb.setBackgroundResource(R.drawable.payway_selector);//背景选择器
							rb.setButtonDrawable(android.R.color.transparent);//隐藏默认按钮
							rb.setLayoutParams(lp);
							rb.setTextColor(Color.rgb(102, 102, 102));
							rb.setText(res.getJSONObject(i).getString("text"));
							rb.setTextSize(DensityUtil.dip2px(context, 7));
							// The tag is the loop index i, which matches this type's position in
							// datatype. The click handler below reads it back into checked_pos.
							rb.setTag(i);
							rb.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									checked_pos = (Integer)v.getTag();
								}
							});
							radio_way.addView(rb);
						}
					}
					// Runs after either branch, so the dialog from init_GetAddressData closes
					// whether or not the types were rejected.
					DialogUtil.DialogDismiss();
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				DialogUtil.DialogDismiss();
			}
		});
	}
	
	/**
	 * Shows the loading dialog and posts auth to load the saved address list. Each entry is parsed
	 * into datalist, and the first one fills the text views and addressid.
	 */
	private void init_GetAddressData() {
		DialogUtil.DialogShow(this);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		client.post("https://m.shop.example/Wap/Single/selAddress", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("收货地址列表", response+"");
				try {
					String ok = response.getString("ok");
					// On rejection the dialog is closed here, because the type request that would
					// close it is never made.
					if("n".equals(ok)){
						DialogUtil.DialogDismiss();
						Toast.makeText(WinnerInfoChangeActivity.this, response.getString("info"), Toast.LENGTH_LONG).show();
					}else{
						JSONArray res = response.getJSONArray("data");
						// With an empty list no address is shown and addressid stays unset, but
						// the delivery types are still requested.
						if(res.length()>0){
							for(int i=0;i<res.length();i++){
								AddressList bean = new AddressList();
								bean.setAddress(res.getJSONObject(i).getString("address"));
								bean.setAddressid(res.getJSONObject(i).getString("adressid"));
								bean.setAlipay(res.getJSONObject(i).getString("alipay"));
								bean.setArea(res.getJSONObject(i).getString("area"));
								bean.setAreatext(res.getJSONObject(i).getString("areatext"));
								bean.setCity(res.getJSONObject(i).getString("city"));
								bean.setCreatetime(res.getJSONObject(i).getString("createtime"));
								bean.setDefaultAddress(res.getJSONObject(i).getString("defaultadress"));
								bean.setMobile(res.getJSONObject(i).getString("mobile"));
								bean.setName(res.getJSONObject(i).getString("name"));
								bean.setProvince(res.getJSONObject(i).getString("province"));
								bean.setTrue_name(res.getJSONObject(i).getString("true_name"));
								bean.setZip(res.getJSONObject(i).getString("zip"));
								datalist.add(bean);
							}
							text_name.setText(datalist.get(0).getName());
							text_tel.setText(datalist.get(0).getMobile());
							text_mobile.setText(datalist.get(0).getMobile());
							text_alipay.setText(datalist.get(0).getAlipay());
							text_address.setText(datalist.get(0).getAreatext()+datalist.get(0).getAddress());
							addressid = datalist.get(0).getAddressid();
						}else{
							Toast.makeText(WinnerInfoChangeActivity.this, "没有可用的收货地址", Toast.LENGTH_SHORT).show();
						}				
						// Chained here instead of started in parallel so the single loading dialog
						// covers both requests.
						init_GetConfirmType();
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
				Toast.makeText(WinnerInfoChangeActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			@Override
		    public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(WinnerInfoChangeActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_ok:
			init_ConfirmReceipt();
			break;
		case R.id.but_change:
			Intent i = new Intent();
			i.setClass(context, AddressActivity.class);
			i.putExtra("source", "WinnerInfo");
			i.putExtra("infochange", "0");
			// Request code 0 is not checked on return. onActivityResult accepts any request whose
			// result code is 0 and carries data.
			startActivityForResult(i, 0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with code 0 and a non-null intent is taken. The intent must carry an
		// AddressList under "addressinfo".
		if(resultCode == 0 && data != null){
			addressinfo = (AddressList)data.getSerializableExtra("addressinfo");
			changed = true;
			// With changed now true, this re-binds the views and calls init_GetChangedData. The
			// delivery types and radio buttons already loaded are kept.
			init_view();
		}
	}
	/**
	 * Posts the confirmation. On success it sends the refresh broadcast and finishes; on rejection
	 * it shows the server's message and stays open.
	 */
	private void init_ConfirmReceipt() {
		// Nothing is sent until at least one delivery type has loaded, because checked_pos indexes
		// into datatype.
		if(datatype.isEmpty()){
			return;
		}
		DialogUtil.DialogShow(this);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		params.put("odid", odid);
		// For example, if the server lists two types and the user taps the second button,
		// checked_pos is 1 and the type of datatype.get(1) is sent.
		params.put("atype", datatype.get(checked_pos).getType());
		params.put("aid", addressid);
		client.post("https://m.shop.example/Wap/Single/confirmAddres", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("确认收货地址", response+"");
				try {
					String ok = response.getString("ok");
					if("n".equals(ok)){
						Toast.makeText(WinnerInfoChangeActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						// Tells any registered receiver that the win records changed before this
						// screen closes.
						Intent i = new Intent("COM.EXAMPLE.DORVOBEX.WINRECORD_REFERESH");
						context.sendBroadcast(i);
						finish();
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
				Toast.makeText(WinnerInfoChangeActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			// onFinish runs after success or failure, so the dialog is closed on every outcome.
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.DialogDismiss();
			}
		});
		
	}
	/**
	 * Copies the AddressList returned from AddressActivity into the text views and addressid,
	 * which becomes the "aid" sent on confirm.
	 */
	private void init_GetChangedData() {
		text_name.setText(addressinfo.getName());
		text_tel.setText(addressinfo.getMobile());
		text_mobile.setText(addressinfo.getMobile());
		text_alipay.setText(addressinfo.getAlipay());
		text_address.setText(addressinfo.getAreatext()+addressinfo.getAddress());
		addressid = addressinfo.getAddressid();
		DialogUtil.DialogDismiss();
	}
	/**
	 * Public with a single View parameter, the signature an android:onClick handler needs.
	 */
	public void back(View v){
		finish();
	}
}
