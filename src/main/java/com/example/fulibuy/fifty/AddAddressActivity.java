/*
 * Shows a form that adds a new address, or edits an existing one when started with flag "1" and an
 * AddressList extra, and posts it to the server. Province, city and district are picked in that
 * order from a full-screen popup list whose entries are fetched by parent id. Each pick stores its
 * id in provinceid, cityid or districtid and clears the levels below it. A valid phone number can
 * request an SMS code, after which TimeCount locks that button for the expiry time the server
 * sends back. The save button posts every field with the stored auth token and, on success,
 * finishes with result code 1.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.CityAdapter;
import com.example.fulibuy.fragment.PopCityFragment;
import com.example.fulibuy.model.AddressList;
import com.example.fulibuy.model.City;
import com.example.fulibuy.model.RegisterInfo;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.utils.RegularExpression;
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

public class AddAddressActivity extends Activity implements OnClickListener{
	/**
	 * Rebuilt each time a popup opens, by initPopupWindowView, which also attaches the item-click
	 * and cover-click listeners to it.
	 */
	private View mPopupWindowView;
	private PopCityFragment cityfragment;
	private RelativeLayout layout_province,layout_city,layout_district,layout_nowaddress;
	private EditText edit_name,edit_mobile,edit_zip,edit_address,edit_alipay,edit_truename,edit_code;
	private Button but_ok,but_getcode;
	private CheckBox check_default;
	private TextView text_province,text_city,text_district,text_nowaddress,text_select;
	private PopupWindow popupWindow;
	private ListView citylist ;
	private FrameLayout layout_cover;
	private LinearLayout content;
	/**
	 * One list shared by every CityAdapter made here. It is cleared and refilled on each popup
	 * load, so an item's position indexes the level currently shown.
	 */
	private List<City> datalist = new ArrayList<City>();
	private TimeCount timeCount;
	private CityAdapter adapter;
	private RegisterInfo info;
	private String auth;
	private String province,city,district;
	/**
	 * provinceid "1" is both the parent id that lists the provinces and the mark that no province
	 * is chosen yet. An empty cityid likewise means no city is chosen.
	 */
	private String provinceid = "1",cityid="",districtid ="";
	/**
	 * The address being edited. It is only read when flag_page is "1", so it may be null in add
	 * mode.
	 */
	private AddressList data;
	private String flag_page;
	/**
	 * Set when the user taps text_select to re-pick the area in edit mode. It decides whether a
	 * save sends the picker ids or the ones stored in data.
	 */
	private boolean changed=false;
	private LinearLayout layout_area;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.personal_add_address);
		// Both extras must be read before init_View, which uses them to choose between the edit
		// and add layouts.
		data = (AddressList) getIntent().getSerializableExtra("data");
		flag_page = getIntent().getStringExtra("flag");
		LogUtils.i("收到的flag",flag_page );
		init_View();
	}
	
	public void back(View v){
		finish();
	}
	
	private void init_View(){
		
		// The auth token saved under "user" is sent with every save. If none is stored, an empty
		// string is sent.
		auth = getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
		content =(LinearLayout)findViewById(R.id.content);
		layout_province = (RelativeLayout)findViewById(R.id.layout_province);
		layout_city = (RelativeLayout)findViewById(R.id.layout_city);
		layout_nowaddress = (RelativeLayout)findViewById(R.id.layout_nowaddress);
		layout_district = (RelativeLayout)findViewById(R.id.layout_district);
		text_province = (TextView)findViewById(R.id.text_province);
		text_city = (TextView)findViewById(R.id.text_city);
		text_district = (TextView)findViewById(R.id.text_district);
		text_nowaddress = (TextView)findViewById(R.id.text_nowaddress);
		text_select = (TextView)findViewById(R.id.text_select);
		text_district = (TextView)findViewById(R.id.text_district);
		edit_name = (EditText)findViewById(R.id.edit_name);
		edit_mobile = (EditText)findViewById(R.id.edit_mobile);
		edit_zip = (EditText)findViewById(R.id.edit_zip);
		edit_address = (EditText)findViewById(R.id.edit_address);
		edit_alipay = (EditText)findViewById(R.id.edit_alipay);
		edit_truename = (EditText)findViewById(R.id.edit_truename);
		edit_code = (EditText)findViewById(R.id.edit_code);
		but_ok = (Button)findViewById(R.id.but_ok);
		but_getcode = (Button)findViewById(R.id.but_getcode);
		check_default = (CheckBox)findViewById(R.id.check_default);
		// Edit mode shows the current area text in place of the pickers and fills the fields from
		// data. The SMS code field stays empty.
		if("1".equals(flag_page)){
			layout_nowaddress.setVisibility(View.VISIBLE);
			layout_province.setVisibility(View.GONE);
			but_ok.setText("修改地址");
			edit_name.setText(data.getName());
			edit_mobile.setText(data.getMobile());
			edit_zip.setText(data.getZip());
			edit_address.setText(data.getAddress());
			edit_alipay.setText(data.getAlipay());
			edit_truename.setText(data.getTrue_name());
			text_nowaddress.setText(data.getAreatext());
		}else{
			layout_nowaddress.setVisibility(View.GONE);
			layout_province.setVisibility(View.VISIBLE);
		}
		layout_province.setOnClickListener(this);
		layout_city.setOnClickListener(this);
		layout_district.setOnClickListener(this);
		but_ok.setOnClickListener(this);
		text_select.setOnClickListener(this);
		but_getcode.setOnClickListener(this);
		
	}
	
	/**
	 * text_select only swaps the area row for the pickers. The pickers keep their order by
	 * refusing the city until provinceid has left its initial "1", and the district until cityid
	 * is non-empty.
	 */
	public void onClick(View v){
		String mobile ;
		switch(v.getId()){
		case R.id.text_select:
			layout_nowaddress.setVisibility(View.GONE);
			layout_province.setVisibility(View.VISIBLE);
			changed = true;
			break;
		case R.id.layout_province:
			// Level 1 with parent id "1" loads the province list.
			initPopupWindow("1", 1);
			popupWindow.showAtLocation(content, Gravity.CENTER,0,0);
			break;
		case R.id.layout_city:
			if("1".equals(provinceid)){
				Toast.makeText(AddAddressActivity.this, "请先选择省", Toast.LENGTH_LONG).show();
			}else{
				initPopupWindow(provinceid, 2);
				popupWindow.showAtLocation(content, Gravity.CENTER,0,0);
			}
			break;
		case R.id.layout_district:
			if("".equals(cityid)){
				Toast.makeText(AddAddressActivity.this, "请先选择市", Toast.LENGTH_LONG).show();
			}
			else{
				initPopupWindow(cityid, 3);
				popupWindow.showAtLocation(content, Gravity.CENTER,0,0);
			}
			break;
		case R.id.but_getcode:
			 // The trimmed number must pass RegularExpression.isMobileNO before any request is
			 // sent.
			 mobile = edit_mobile.getText().toString().trim();
			if (RegularExpression.isMobileNO(mobile))
				init_GetCode(mobile);
			else
				Toast.makeText(this, "请输入正确的手机号格式", Toast.LENGTH_LONG).show();
			break;
		case R.id.but_ok:
			if("1".equals(flag_page)){
				init_ChangeAddress();
			}else{
				init_AddAddress();
			}
			break;
		}
	}
	
	/**
	 * When "ok" is anything other than "n", the returned mob and the expiry seconds under "exipre"
	 * are stored in info and TimeCount starts. On "n", the server's info message is shown instead.
	 */
	private void init_GetCode(String mobile){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mob", mobile);
	
		client.post("https://m.shop.example/Wap/Single/sendsams", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(AddAddressActivity.this,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							} else {
								JSONObject res = response
										.getJSONObject("data");
								info = new RegisterInfo();
								info.setMob(res.getString("mob"));
								info.setRsterExpire(res.getInt("exipre"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// no code has been sent yet, so there is nothing to count down
						if (info != null) {
							// The expiry is in seconds but CountDownTimer takes milliseconds. An
							// expiry of 60 gives a 60000 ms timer that ticks every 1000 ms.
							timeCount = new TimeCount(info.getRsterExpire() * 1000,
									1000);
							timeCount.start();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(AddAddressActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Sends the trimmed form fields plus the ids held by the pickers. default is 1 or 0 from the
	 * checkbox. A reply with "ok" of "n" shows the server's info text and keeps the screen open.
	 */
	private void init_AddAddress(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mobile",edit_mobile.getText().toString().trim());
		params.put("name", edit_name.getText().toString().trim());
		params.put("zip", edit_zip.getText().toString().trim());
		params.put("address", edit_address.getText().toString().trim());
		params.put("true_name",edit_truename.getText().toString().trim());
		params.put("alipay", edit_alipay.getText().toString().trim());
		params.put("smscode", edit_code.getText().toString().trim());
		params.put("auth", auth);
		if(check_default.isChecked())
			params.put("default", 1);
		else
			params.put("default", 0);
		params.put("province", provinceid);
		params.put("city", cityid);
		params.put("area", districtid);
		client.post("https://m.shop.example/Wap/Single/inserAddres", params,new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(AddAddressActivity.this,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(AddAddressActivity.this,
										"添加成功", Toast.LENGTH_LONG).show();
								// Result code 1 lets the calling screen tell that an address was
								// saved before this one closes.
								setResult(1);
								finish();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}
	/**
	 * Sends the same fields as the add request plus adressid from data, so it needs edit mode,
	 * where data is present.
	 */
	private void init_ChangeAddress(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mobile",edit_mobile.getText().toString().trim());
		params.put("name", edit_name.getText().toString().trim());
		params.put("zip", edit_zip.getText().toString().trim());
		params.put("address", edit_address.getText().toString().trim());
		params.put("true_name",edit_truename.getText().toString().trim());
		params.put("alipay", edit_alipay.getText().toString().trim());
		params.put("smscode", edit_code.getText().toString().trim());
		params.put("adressid", data.getAddressid());
		params.put("auth", auth);
		if(check_default.isChecked())
			params.put("default", 1);
		else
			params.put("default", 0);
		// Unless the area was re-picked, the province, city and area stored in data are sent
		// again, so an edit that leaves the area alone keeps it.
		if(changed){
			params.put("province", provinceid);
			params.put("city", cityid);
			params.put("area", districtid);
		}else{
			params.put("province", data.getProvince());
			params.put("city", data.getCity());
			params.put("area", data.getArea());
		}
		LogUtils.i("edit_mobile", edit_mobile.getText().toString().trim());
		LogUtils.i("edit_name", edit_name.getText().toString().trim());
		LogUtils.i("edit_zip", edit_zip.getText().toString().trim());
		LogUtils.i("edit_address", edit_address.getText().toString().trim());
		LogUtils.i("edit_truename",edit_truename.getText().toString().trim());
		LogUtils.i("edit_alipay", edit_alipay.getText().toString().trim());
		LogUtils.i("adressId", data.getAddressid()+"");
		client.post("https://m.shop.example/Wap/Single/saveAdress", params,new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(AddAddressActivity.this,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							} else {
								
								Toast.makeText(AddAddressActivity.this,
										"修改成功", Toast.LENGTH_LONG).show();
								setResult(1);
								finish();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
		
	}
	
	/**
	 * Builds a new full-screen, focusable popup each time it is called. The caller must then show
	 * it with showAtLocation.
	 */
	public void initPopupWindow(String parentId,final int level) {
		initPopupWindowView(parentId, level);
		popupWindow = new PopupWindow(mPopupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable lets touches outside the content dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	/**
	 * Inflates the list layout, binds a fresh CityAdapter to datalist and starts loading the
	 * children of parentId. level (1 province, 2 city, 3 district) decides which id a tap updates.
	 */
	private void initPopupWindowView(String parentId,final int level) {

		mPopupWindowView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.city_popwindow, null);
		layout_cover = (FrameLayout) mPopupWindowView
				.findViewById(R.id.layout_cover);
		citylist = (ListView) mPopupWindowView
				.findViewById(R.id.list_city);
		adapter = new CityAdapter(datalist, this);
		citylist.setAdapter(adapter);
		init_GetCityData(parentId + "");
		// Tapping the cover area around the list closes the popup without changing any choice.
		layout_cover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();

			}
		});
		citylist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a province clears the city and district, shows the city row and hides
				// the district row, so no lower level keeps an id from a different parent.
				if(level == 1){
					provinceid = datalist.get(position).getCid();
					cityid = "";
					districtid = "";
					text_province.setText(datalist.get(position).getName());
					text_city.setText("");
					text_district.setText("");
					layout_city.setVisibility(View.VISIBLE);
					layout_district.setVisibility(View.GONE);
				}else if(level == 2){
					cityid = datalist.get(position).getCid();
					districtid = "";
					text_city.setText(datalist.get(position).getName());
					text_district.setText("");
					layout_district.setVisibility(View.VISIBLE);
				}else if(level == 3){
					districtid = datalist.get(position).getCid();
					text_district.setText(datalist.get(position).getName());
				}
				// The popup closes after any pick. The next level's list loads only when its row
				// is tapped.
				popupWindow.dismiss();
			}

		});
	}

	/**
	 * datalist is cleared at once, so the open popup is empty until the reply arrives. Each entry
	 * in "data" becomes a City with its cid, name, parent_id and zip.
	 */
	private void init_GetCityData(String parentId) {
		datalist.clear();
		RequestParams params = new RequestParams();
		params.put("parentId", parentId);
		HttpUtil.get("https://m.shop.example/Wap/Single/getCityArea", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(AddAddressActivity.this,
										"服务器连接失败，请稍后再试！", Toast.LENGTH_LONG)
										.show();
							} else {
								JSONArray res = response
										.getJSONArray("data");
								for (int i = 0; i < res.length(); i++) {
									City bean = new City();
									bean.setCid(res.getJSONObject(i).getString(
											"cid"));
									bean.setName(res.getJSONObject(i).getString(
											"name"));
									bean.setParentid(res.getJSONObject(i)
											.getString("parent_id"));
									bean.setZip(res.getJSONObject(i)
											.getString("zip"));
									datalist.add(bean);
								}

							}
							// This runs after both branches, so on "n" the emptied list is shown
							// after the toast. A missing key throws JSONException and skips this
							// refresh.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}
	
	
	/**
	 * Counts down the SMS resend wait on but_getcode. It is started only from init_GetCode.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			
			// When the wait ends, the button gets back its normal background and becomes clickable
			// again.
			but_getcode.setText("重新验证");
			but_getcode.setBackgroundResource(R.drawable.anniu);
			but_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick shows whole seconds left by integer division. For example, 4500 ms left
			// shows "4秒".
			but_getcode.setClickable(false);// 防止重复点击
			but_getcode.setBackgroundResource(R.drawable.anniu_hui);
			but_getcode.setText(millisUntilFinished / 1000+"秒");
		}
	}

}
