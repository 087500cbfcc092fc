/*
 * A personal-center screen that reads a saved auth token from the "user" preferences and shows
 * either logged-out placeholders or the server's profile data. When logged in, it chains a profile
 * request and then a sign-in-status request to fill the views. Taps open other activities; most
 * require login and otherwise open the login screen. Logout posts to the server, clears the
 * preferences, broadcasts an exit action and calls a static home callback. init_View rebuilds the
 * screen and runs on creation, on every resume and whenever the registered receiver gets a login,
 * logout or refresh broadcast.
 */
package com.example.fulibuy.fifty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.utils.BaseFragment;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "CutPasteId" })
public class PersonalFragment extends BaseFragment implements View.OnClickListener {
	// Root of the inflated layout; init_View looks up every child in it, so it must be set before
	// init_View runs.
	private View view;
	// Host activity captured in onAttach and used as the Context for preferences, toasts, intents
	// and receiver registration.
	private Activity mActivity;
	private RelativeLayout exitload, layout_chongzhi;
	private RelativeLayout layout_fukazone, layout_fugourecord,
			layout_zerozone, layout_account, layout_address,
			layout_shaidanrecord, layout_winrecord, layout_onkeyadd,
			layout_qiandao;
	private RelativeLayout layout_helpcenter, layout_phonenumber, layout_redpack;
	private SharedPreferences preferences;
	private ImageView image_tips, image_editinfo, image_setting,image_dengji;
	private TextView text_username, text_numberfubi, text_numberfufen,
			text_numberrebpack, text_fubi;
	private ImageLoader imageLoader;
	private ImageView image_logo;
	private SharedPreferences.Editor editor;
	// Filled from the getUser response; username and nowMobile are later handed to the name-edit
	// and phone-binding screens. The auth field is shadowed by the parameter of the two request
	// methods.
	private String uid, username, auth, nowUid, nowUsername, nowMobile;
	private static final String TAG = "PersonnalFragment";
	private TextView  text_signstatus;
	private LinearLayout layout_myfudai;
	// Decides whether taps open features or the login screen. init_View resets it from the saved
	// auth before any click can happen, so the initial true is overwritten.
	private boolean isLoggedIn=true;
	// Profile values copied from the "data" object of the getUser response; they stay null until a
	// successful response arrives.
	String avatar,memberid,wxopenid,flg_fuyuan,level,email,qqbound,flg_score,flg_exeper,openid,wxbound,packet_count;
	public static PersonalFragment newInstance() {
		return new PersonalFragment();
	}

	public PersonalFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_personal, container, false);
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the fragment's view.
		registerBroadcastReceiver();
		imageLoader = ImageLoader.getInstance();
		init_View();
		return view;
	}

	// Sends auth as a request parameter. If "ok" is "n", it shows the server's "info" text;
	// otherwise it copies the data fields. Both paths then start the sign-in request and fill the
	// views from whatever the fields hold.
	private void init_GetInfo(final String auth) {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/getUser", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("个人中心个人信息", "" + response);
				try {
					String ok = response.getString("ok");
					// The server reports failure with ok equal to "n" and puts a readable message
					// in "info".
					if ("n".equals(ok)) {
						Toast.makeText(mActivity, response.getString("info"), Toast.LENGTH_LONG)
								.show();

					} else {
					JSONObject res=response.getJSONObject("data");
					uid=res.getString("uid");
					flg_exeper=res.getString("flg_exeper");
					flg_fuyuan=res.getString("flg_fuyuan");
					memberid=res.getString("memberid");
					avatar=res.getString("avatar");
					flg_score=res.getString("flg_score");
					wxbound=res.getString("wxbound");
					username=res.getString("username");
					level=res.getString("level");
					qqbound=res.getString("qqbound");
					email=res.getString("email");
					packet_count=res.getString("packet_count");
					nowMobile=res.getString("mobile");
					}
					// Runs only if the lines above parsed without a JSONException; a missing key
					// jumps to the catch and skips the sign-in request, though the views below are
					// still updated.
					init_GetSignInRecord(auth);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Maps five level names to badges v1 to v5; for example a level of 福星 shows v3.
				// Any other or null level leaves the badge as it was.
				if("福娃".equals(level)){
					imageLoader.displayImage("drawable://" + R.drawable.v1,image_dengji);
				}else if("福童".equals(level)){
					imageLoader.displayImage("drawable://" + R.drawable.v2,image_dengji);
				}else if("福星".equals(level)){
					imageLoader.displayImage("drawable://" + R.drawable.v3,image_dengji);
				}else if("福将".equals(level)){
					imageLoader.displayImage("drawable://" + R.drawable.v4,image_dengji);
				}else if("福帅".equals(level)){
					imageLoader.displayImage("drawable://" + R.drawable.v5,image_dengji);
				}
				text_username.setText(username);
				text_numberfubi.setText(flg_fuyuan);
				text_numberfufen.setText(flg_score);
				text_numberrebpack.setText(packet_count);
				// The balance label wraps flg_fuyuan; a value of "12" gives 余额：12福币.
				text_fubi.setText("余额：" + flg_fuyuan+"福币");
				// The avatar URL is loaded with the shared display options from
				// Constant.init_ImageOption.
				imageLoader.displayImage(avatar, image_logo,Constant.init_ImageOption());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// On a network failure, the name label keeps the last successfully loaded
				// username, or null if none arrived.
				text_username.setText(username);
				Toast.makeText(mActivity, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	//获取签到记录
	private void init_GetSignInRecord(String auth) {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/signIndex", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("签到记录", "" + response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(mActivity,
										response.getString("info"), Toast.LENGTH_LONG).show();

							} else {
								JSONObject data = response
										.getJSONObject("data");
								// A status of 1 means today's sign-in is done, and any other
								// integer shows it as not done. A missing status throws and leaves
								// the label untouched.
								if(1==data.getInt("status")){
									text_signstatus.setText("每日签到(已签到)");
								}else{
									text_signstatus.setText("每日签到(未签到)");
								}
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
						Toast.makeText(mActivity, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		// mCallback is static and shared by every instance, so after this a new fragment needs
		// setHomeCallback again before logout can reach setHome.
		mCallback=null;
		super.onDestroy();
	}

	// Rebinds all views, rereads the saved auth and reattaches this fragment as the click
	// listener. Each call with a non-empty auth starts both network requests again.
	private void init_View() {
		text_username = (TextView) view.findViewById(R.id.text_name);
		text_numberfubi = (TextView) view.findViewById(R.id.text_numberfubi);
		text_numberfufen = (TextView) view.findViewById(R.id.text_numberfufen);
		text_numberrebpack = (TextView) view
				.findViewById(R.id.text_numberrebpack);
		image_setting = (ImageView) view.findViewById(R.id.image_setting);
		image_dengji=(ImageView) view.findViewById(R.id.image_dengji);
		text_fubi = (TextView) view.findViewById(R.id.text_fubi);
		exitload = (RelativeLayout) view.findViewById(R.id.layout_exitload);
		image_editinfo = (ImageView) view.findViewById(R.id.image_editinfo);
		image_logo = (ImageView) view.findViewById(R.id.image_logo);
		image_tips = (ImageView) view.findViewById(R.id.image_tips);
		layout_fukazone = (RelativeLayout) view.findViewById(R.id.layout_fukazone);
		layout_fugourecord = (RelativeLayout) view
				.findViewById(R.id.layout_fugourecord);
		layout_zerozone = (RelativeLayout) view
				.findViewById(R.id.layout_zoroarea);
		layout_account = (RelativeLayout) view
				.findViewById(R.id.layout_account);
		layout_address = (RelativeLayout) view
				.findViewById(R.id.layout_address);
		layout_phonenumber = (RelativeLayout) view
				.findViewById(R.id.layout_phonenumber);
		layout_myfudai=(LinearLayout) view.findViewById(R.id.layout_myfudai);
		layout_helpcenter=(RelativeLayout) view.findViewById(R.id.layout_helpcenter);
		layout_onkeyadd=(RelativeLayout)view.findViewById(R.id.layout_onkeyadd);
		layout_shaidanrecord=(RelativeLayout) view.findViewById(R.id.layout_shaidanrecord);
		layout_winrecord=(RelativeLayout) view.findViewById(R.id.layout_winrecord);
		layout_redpack=(RelativeLayout) view.findViewById(R.id.layout_redpack);
		layout_qiandao=(RelativeLayout) view.findViewById(R.id.layout_qiandao);
		layout_chongzhi=(RelativeLayout) view.findViewById(R.id.layout_chongzhi);
		text_signstatus=(TextView) view.findViewById(R.id.text_signstatus);
		// Same "user" file that logout clears, so a logout is visible here on the next init_View.
		preferences = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = preferences.edit();
		auth = preferences.getString("auth", "");
		// getString returns the "" default when the key is absent, so both a missing and a blanked
		// token count as logged out.
		if (auth.equals("")) {
			isLoggedIn=false;
			text_username.setText("您还未登录");
			text_numberfubi.setText("0");
			text_numberfufen.setText("0");
			text_numberrebpack.setText("0");
			text_signstatus.setText("每日签到(未签到)");
			text_fubi.setText("余额：0福币");
			imageLoader.displayImage("drawable://" + R.drawable.moren_image,image_logo);
			imageLoader.displayImage("drawable://" + R.drawable.v1,image_dengji);
		} else {
			// The request is asynchronous, so the flag is already true before any response arrives
			// and does not depend on the request succeeding.
			init_GetInfo(auth);
			isLoggedIn=true;
		}

		exitload.setOnClickListener(this);
		image_tips.setOnClickListener(this);
		image_editinfo.setOnClickListener(this);
		image_logo.setOnClickListener(this);
		image_setting.setOnClickListener(this);
		layout_fukazone.setOnClickListener(this);
		layout_fugourecord.setOnClickListener(this);
		layout_zerozone.setOnClickListener(this);
		layout_account.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		layout_myfudai.setOnClickListener(this);
		layout_phonenumber.setOnClickListener(this);
		layout_helpcenter.setOnClickListener(this);
		layout_onkeyadd.setOnClickListener(this);
		layout_shaidanrecord.setOnClickListener(this);
		layout_winrecord.setOnClickListener(this);
		layout_redpack.setOnClickListener(this);
		layout_qiandao.setOnClickListener(this);
		layout_chongzhi.setOnClickListener(this);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_tips:// 消息
			if(isLoggedIn){
				Intent j = new Intent();
				j.setClass(mActivity, MessageActivity.class);
				startActivity(j);
			}else{
				goLogin();
			}
			break;
		case R.id.image_logo:// 用户头像
			if(isLoggedIn){
				Intent i = new Intent();
				i.setClass(mActivity, PersonalInfoActivity.class);
				startActivity(i);
			}else{
				goLogin();
			}
			break;
		case R.id.image_editinfo:// 修改个人资料
			if(isLoggedIn){
				Intent i = new Intent();
				i.setClass(mActivity, ChangNameActivity.class);
				// Passes the current username field, which is null if no profile response has
				// succeeded yet.
				i.putExtra("username", username);
				startActivity(i);
			}else{
				goLogin();
			}
			break;
		case R.id.image_setting:// 设置
			Intent i = new Intent();
			i.setClass(mActivity, SettingActivity.class);
			startActivity(i);
			break;
		case R.id.layout_chongzhi://充值
			if(isLoggedIn){
				Intent i1 = new Intent();
				i1.setClass(mActivity, ChongZhiActivity.class);
				startActivity(i1);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_redpack:
			if(isLoggedIn){
				Intent i2=new Intent();
				i2.setClass(mActivity, BalletActivity.class);
				startActivity(i2);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_fugourecord://福购记录
			if(isLoggedIn){
				Intent i3 = new Intent();
				i3.setClass(mActivity, FuGouRecordActivity.class);
				startActivity(i3);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_winrecord://中奖记录
			if(isLoggedIn){
				Intent i4 = new Intent();
				i4.setClass(mActivity, WinRecordActivity.class);
				startActivity(i4);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_shaidanrecord://晒单记录
			if(isLoggedIn){
				Intent j5 = new Intent();
				j5.setClass(mActivity, SunRecordActivity.class);
				startActivity(j5);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_myfudai://我的福袋
			if(isLoggedIn){
				Intent m = new Intent();
				m.setClass(mActivity, MyFuDaiActivity.class);
				startActivity(m);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_fukazone:// 福卡专区
			if(isLoggedIn){
				Intent h = new Intent();
				h.setClass(mActivity, FuKaZoneActivity.class);
				startActivity(h);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_zoroarea://0元购专区
			if(isLoggedIn){
				Intent zero=new Intent();
				zero.setClass(mActivity, ZeroZoneActivity.class);
				startActivity(zero);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_account:// 账号细节
			if(isLoggedIn){
				Intent account = new Intent();
				account.setClass(mActivity, AccountDetailActivity.class);
				startActivity(account);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_address:// 地址簿
			if(isLoggedIn){
				Intent address = new Intent();
				address.setClass(mActivity, AddressActivity.class);
				// Marks the address screen as opened from here through the "source" extra.
				address.putExtra("source", "Personal");
				startActivity(address);
			}else{
				goLogin();
			}
			
			break;
		case R.id.layout_phonenumber:// 手机绑定和修改页面
			if(isLoggedIn){
				Intent phone = new Intent();
				phone.setClass(mActivity, BindPhoneActivity.class);
				// Sends the mobile number from the last profile response together with a flag
				// extra of "0".
				phone.putExtra("mobile", nowMobile);
				phone.putExtra("flag", "0");
				startActivity(phone);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_qiandao://每日签到
			if(isLoggedIn){
				Intent m2 = new Intent();
				m2.setClass(mActivity, SignInActivity.class);
				startActivity(m2);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_helpcenter:  // 跳转到帮助中心页面
			if(isLoggedIn){
				Intent m1 = new Intent();
				m1.setClass(mActivity, HelpCenterActivity.class);
				startActivity(m1);
			}else{
				goLogin();
			}
			break;
		case R.id.layout_exitload: // 退出登录
			if(isLoggedIn){
				logout();
			}else{
				Toast.makeText(mActivity,"您还未登录",Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 未登录时跳转到登录页面
	 */
	private void goLogin(){
		Intent i = new Intent();
		i.setClass(mActivity, LoginActivity.class);
		startActivity(i);
	}
	

	/**
	 * 退出登录
	 */
	private void logout() {
		// Uses a fresh client and posts with no parameters. Local state is cleared only when the
		// reply's "ok" is not "n".
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://m.shop.example/Wap/Single/loginout", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(mActivity, response.getString("info"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, response.getString("info"),
								Toast.LENGTH_SHORT).show();
						// On commit, Android applies clear() before any puts regardless of call
						// order, so every other key is removed. These eight keys remain with empty
						// values, and the empty auth makes init_View treat the user as logged out.
						editor.putString("uid", "");
						editor.putString("username", "");
						editor.putString("session_id", "");
						editor.putString("password", "");
						editor.putString("reg_key", "");
						editor.putString("last_time", "");
						editor.putString("user_status", "");
						editor.putString("auth", "");
						editor.clear();
						editor.commit();
						LogUtils.i("推出登陆以后",
								"" + preferences.getString("auth", ""));
						// This fragment's own receiver listens for this action, so the broadcast
						// refreshes this screen into the logged-out state along with any other
						// listeners.
						Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.EXITLOAD");
						mActivity.sendBroadcast(mIntent);
							// The static callback may be null if it was never set or was cleared
							// in onDestroy.
							if (mCallback != null) {
								mCallback.setHome();
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		LogUtils.i("个人中心", "onResume");
		// Rebuilding on each resume reflects a login or profile edit made in another activity;
		// when logged in, it also refetches both requests.
		init_View();
		super.onResume();
	}

	// 登录状态变化时刷新界面
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("COM.EXAMPLE.DORVOBEX.EXITLOAD")) {
				init_View();
			}
			if (action.equals("COM.EXAMPLE.DORVOBEX.LOAD")
					|| action.equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")) {
				init_View();
			}
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.EXITLOAD");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.LOAD");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		// 注册广播
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// Static so the host can set it before any instance exists; it is shared by all instances.
	private static HomeCallback mCallback = null;

	public static void setHomeCallback(HomeCallback callback) {
		mCallback = callback;
	}

	// Implemented by the host so this fragment can ask it to switch to the home page after a
	// successful logout.
	public interface HomeCallback {

		public void setHome();
	}

}
