/*
 * Drives a three-page phone registration, where the layout id given to the constructor decides
 * which page's widgets init_view binds and which click cases can run. Page one checks the
 * agreement box and the number format, then posts the number. The reply writes mob and the expiry
 * in seconds into registerInfo and, on the first send, calls the static RegisterCallnext to move
 * on. Page two shows that number, runs a TimeCount that locks the resend button, and posts the
 * entered code. Page three checks the two passwords, posts them, stores the returned user fields
 * and finishes RegisterActivity.
 */
package com.example.fulibuy.fifty;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.model.RegisterInfo;
import com.example.fulibuy.utils.RegularExpression;
import com.example.fulibuy.view.LoadingDialog;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "ShowToast" }) 
public class FragmentRegisterFirst extends   Fragment implements  View.OnClickListener{

	// Layout id of this instance. init_view switches on it, so only that page's widgets are
	// non-null and only that page's click cases can fire.
	private int mResource;
	private Button btnNext,btn_secondagain,btn_complete,but_secondnext;
	private CheckBox check_xieyi;
	private TextView text_xieyi,text_secondphone;
	private EditText phonenumber,edit_secondcode,edit_pass_one,edit_pass_two;
	// Static, so one callback is shared by every instance. setRegisterCallnext sets it and
	// onDestroy of any instance clears it, after which successful replies no longer advance the
	// page.
	private static RegisterCallnext	 mCallnext=null;
	private String mob;
	private RegisterInfo registerInfo;
	private LoadingDialog dialog;
	private TimeCount timecount;
	// True until the resend button is pressed. init_GetMessage advances the page only when the
	// flag it receives is true, so a resend refreshes mob and expiry without moving on.
	private boolean isfirst=true;
	// Set by the complete-button case and read later by init_RegisterStept, so both must be filled
	// before that call.
	String pass;
	String repass;
	/**
	 * @param layoutResource
	 *            该Fragment的布局文件
	 * @param info
	 *            注册信息
	 */
	public FragmentRegisterFirst(int layoutResource, RegisterInfo info) {
		this.mResource = layoutResource;
		registerInfo=info;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(mResource, null);
		
		//创建loading对话框
		dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		// Neither back nor an outside touch can cancel the dialog, so it stays until a reply
		// handler dismisses it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		init_view(v);
		return v;
		
	}
	/**
	 * 实例化控件
	 */
	private void init_view(View v) {
		switch (mResource) {
		case R.layout.fragment_register_first:
			btnNext = (Button) v.findViewById(R.id.btn_firstnext);
			check_xieyi=(CheckBox) v.findViewById(R.id.check_xieyi);
			phonenumber=(EditText) v.findViewById(R.id.Edit_phonenumber);
			text_xieyi=(TextView) v.findViewById(R.id.text_xieyi);
			btnNext.setOnClickListener(this);
			text_xieyi.setOnClickListener(this);
			break;
		case R.layout.fragment_register_second:
			text_secondphone=(TextView) v.findViewById(R.id.text_secondphone);
			edit_secondcode=(EditText) v.findViewById(R.id.edit_secondcode);
			but_secondnext=(Button) v.findViewById(R.id.but_secondnext);
			btn_secondagain=(Button) v.findViewById(R.id.btn_secondagain);
			// Reads the number and expiry that init_GetMessage wrote into registerInfo. The
			// countdown is expiry seconds times 1000, so 60 gives 60000 ms, ticking once per
			// second.
			text_secondphone.setText(registerInfo.getMob());
			timecount=new TimeCount(registerInfo.getRsterExpire()*1000, 1000);
			timecount.start();
			but_secondnext.setOnClickListener(this);
			btn_secondagain.setOnClickListener(this);
			break;
		case R.layout.fragment_register_thirty:
			btn_complete=(Button) v.findViewById(R.id.btn_complete);
			edit_pass_one=(EditText) v.findViewById(R.id.edit_pass_one);
			edit_pass_two=(EditText) v.findViewById(R.id.edit_pass_two);
			btn_complete.setOnClickListener(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		//获取验证码按钮
		case R.id.btn_firstnext:
			// The agreement box is checked before the number format, so an unticked box shows the
			// agreement toast even when the number is invalid.
			if (check_xieyi.isChecked()) {
				if (RegularExpression.isMobileNO(phonenumber.getText().toString())) {
					mob=phonenumber.getText().toString().trim();
					// The dialog is shown before the request, and init_GetMessage's handlers
					// dismiss it.
					dialog.show();
					init_GetMessage(mob, isfirst);
				}else {
					Toast.makeText(getActivity(), "您输入的手机号格式不正确，请重新输入", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(getActivity(), "请先阅读并同意一元福利购用户协议", Toast.LENGTH_LONG).show();
			}
			break;
		//注册协议
		case R.id.text_xieyi:
			Intent i=new Intent();
			i.setClass(getActivity(), AgreementActivity.class);
			startActivity(i);
			break;
		//下一步按钮
		case R.id.but_secondnext:
			String code=edit_secondcode.getText().toString().trim();
			// Only an empty trimmed code is refused here; whether the code is correct is decided
			// by the server in init_Verification.
			if ("".equals(code)) {
				Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();	
			}else {
				dialog.show();
				init_Verification();
			}
			break;
		case R.id.btn_secondagain:
			// Marks later sends as resends. The countdown restarts with the expiry already in
			// registerInfo, because the new reply arrives asynchronously and may change it
			// afterwards.
			isfirst=false;
			init_GetMessage(registerInfo.getMob(), isfirst);
			timecount=new TimeCount(registerInfo.getRsterExpire()*1000, 1000);
			timecount.start();
			break;
			
		//第三页，完成按钮
		case R.id.btn_complete:
			 pass = edit_pass_one.getText().toString().trim();
			 repass = edit_pass_two.getText().toString().trim();
			// Checks run in order: empty, mismatch, then length. A trimmed length from 6 to 16
			// passes, so 5 or 17 characters are refused.
			if ("".equals(pass)||"".equals(repass)) {
				Toast.makeText(getActivity(), "请先设置登录密码！", Toast.LENGTH_LONG).show();
			}else if (!pass.equals(repass)) {
				Toast.makeText(getActivity(), "两次输入的密码不相同，请重新输入", Toast.LENGTH_LONG).show();
			}else if (pass.length()<=5||pass.length()>=17) {
				Toast.makeText(getActivity(), "密码长度应大于6位小于16位！", Toast.LENGTH_LONG).show();
			}else {
				init_RegisterStept();
			}
			
			break;
		}
	}
	

	
	
	
	private void init_RegisterStept(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("pasword", pass);
		params.put("repassd", repass);
		client.post("https://m.shop.example/Wap/Single/registerStept", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("用户信息："+response.optString("ok"));
				try {
					String ok=response.getString("ok");
					// A value of "n" for ok means refusal, and info is toasted; any other value is
					// taken as success and data is read.
					if ("n".equals(ok)) {
							Toast.makeText(getActivity(),response.getString("info") , Toast.LENGTH_LONG).show();
					}else {
						JSONObject res=response.getJSONObject("data");
						// Stores the returned user fields in the "user" preferences; the other
						// screens here read auth from that same file.
						SharedPreferences sharedPreferences= getActivity().getSharedPreferences("user", Context.MODE_PRIVATE); 
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putString("uid", res.getString("uid"));
						editor.putString("username", res.getString("username"));
						editor.putString("time", res.getString("time"));
						editor.putString("reg_key", res.getString("reg_key"));
						editor.putString("last_time", res.getString("last_time"));
						editor.putString("user_status", res.getString("user_status"));
						editor.putString("auth", res.getString("auth"));
						editor.commit();
						Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_LONG).show();
						// Broadcasts the load action and closes the host. The cast throws if the
						// fragment is not inside RegisterActivity.
						getActivity().sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.LOAD"));
						RegisterActivity parent=(RegisterActivity) getActivity();
						parent.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

			}
		});
	}
	
	
	//验证码校验
	private void init_Verification(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		System.out.println("注册信息"+registerInfo.getMob()+"--"+edit_secondcode.getText().toString().trim());
		params.put("mob", registerInfo.getMob());
		params.put("sterCode", edit_secondcode.getText().toString().trim());
		client.post("https://m.shop.example/Wap/Single/registerSetps", params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("MessageCode--"+response);
				try {
					String ok=response.getString("ok");
					if ("n".equals(ok)) {
							Toast.makeText(getActivity(),response.getString("info") , Toast.LENGTH_LONG).show();
					}else {
						// A passed code advances to the next page only when a callback is
						// registered.
						if (mCallnext!=null) {
							mCallnext.setRegisternext();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This sits outside the try, so the dialog is dismissed after the refusal path,
				// the success path and a parse error alike.
				if (dialog!=null&& dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dialog.dismiss();
				Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dialog.dismiss();
				Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	//注册接口,获取验证码
	private void init_GetMessage(String mob,final boolean flag){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("mob", mob);
		// Unlike the other two posts, this one passes the activity as the request context.
		client.post(getActivity(),"https://m.shop.example/Wap/Single/register", params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject res;
				System.out.println("短信+"+response);
				try {
					String ok=response.getString("ok");
					if ("n".equals(ok)) {
							Toast.makeText(getActivity(),response.getString("info") , Toast.LENGTH_LONG).show();
					}else {
						res=response.getJSONObject("data");
						// The reply's mob and rsterExpire in seconds overwrite registerInfo, which
						// the second page reads when its view is built.
						registerInfo.setMob(res.getString("mob"));
						registerInfo.setRsterExpire(res.getInt("rsterExpire"));
						// Only a first send advances; the resend case passes false.
						if (flag&&mCallnext!=null) {
							mCallnext.setRegisternext();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog!=null&& dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dialog.dismiss();
				Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dialog.dismiss();
				Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * 获取注册接口，下一步条件
	 */
	
	public   interface RegisterCallnext{
		public void setRegisternext();
	} 
	
	// Replaces any earlier callback. It must be set before a reply arrives for that reply to
	// advance the page.
	public static void setRegisterCallnext(RegisterCallnext callnext){
		mCallnext=callnext;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mCallnext=null;
	}
	
	// Counts down the resend lock. Both callbacks use btn_secondagain, so it only works on the
	// second page's instance.
	class TimeCount extends CountDownTimer 
	{
		 public TimeCount(long millisInFuture, long countDownInterval) 
		 {
			 super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		 }
	 
		 @Override
		 public void onFinish() 
		 {// 计时完毕时触发
			 // When time runs out the button is made clickable again with its normal background.
			 btn_secondagain.setText("重新验证");
			 btn_secondagain.setBackgroundResource(R.drawable.anniu);
			 btn_secondagain.setClickable(true);
		 }
	 
		 @Override
		 public void onTick(long millisUntilFinished) 
		 {// 计时过程显示
			 // Each tick keeps the button disabled and shows whole seconds by integer division, so
			 // 45500 ms shows 45.
			 btn_secondagain.setClickable(false);
			 btn_secondagain.setBackgroundResource(R.drawable.anniu_hui);
			 btn_secondagain.setText("验证码已发送，" + millisUntilFinished / 1000 + "秒后点击重新发送");
		}
	}
}
