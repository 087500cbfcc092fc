/*
 * Lists the signed-in user's messages and switches between unread and read mode when a
 * FLAG_MESSAGE broadcast arrives. onCreateView registers the receiver and calls init_view.
 * init_view reads the auth value from the "user" preferences, attaches a new adapter over datalist
 * and runs the loader chosen by flag. The receiver sets flag and calls init_view again.
 */
package com.example.fulibuy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.fulibuy.adapter.MessageAdapter;
import com.example.fulibuy.model.Message;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

//个人信息界面的消息fragment
public class MessageFragment extends Fragment {
	private Context context;
	private ListView list_message;
	private MessageAdapter  adapter;
	private View v;
	/**
	 * true selects init_getUnreadMess and false selects init_getReadMess. It starts as true, so
	 * the first view takes the unread branch.
	 */
	private boolean flag = true;
	private String auth;
	private List<Message>  datalist=new ArrayList<Message>();

	public static MessageFragment getInstance(Context context) {
		MessageFragment sf=new MessageFragment();
		sf.context=context;
		return sf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces any context given to getInstance with the attached activity before init_view
		// reads preferences through it.
		context = getActivity();
		v=inflater.inflate(R.layout.personal_message_list,null);
		registerBroadcastReceiver();
		init_view();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	private void init_view() {
		// Gives an empty string when no auth has been stored, and the request below is still sent
		// with that value.
		auth = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		list_message= (ListView) v.findViewById(R.id.list_message);
		adapter=new MessageAdapter(datalist, context);
		list_message.setAdapter(adapter);
		if (flag){
			init_getUnreadMess();//获取未读消息通知
		}else{
			init_getReadMess();//获取已读消息通知
		}
	}
	//获取已读消息
	private void init_getReadMess() {
		// The progress dialog shown here is dismissed in onFinish and again in onFailure. The
		// success handler only logs the response and leaves datalist unchanged.
		DialogUtil.DialogShow(context);
		RequestParams params=new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.mall.example/Wap/Single/meMsg", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("消息",""+response);

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
	//获取未读消息
	private void init_getUnreadMess() {

	}
	/**
	 * Uses getActivity(), so it must run while the fragment is attached. It is called from
	 * onCreateView and matched by the unregister in onDestroyView.
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.FLAG_MESSAGE");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	//广播监听
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String position = intent.getStringExtra("position");
			if (action.equals("COM.EXAMPLE.DORVOBEX.FLAG_MESSAGE")){//已读/未读消息通知
				// Only the string "0" selects unread; any other value, including a missing extra
				// (null), selects read. Each call to init_view re-reads auth, builds a new adapter
				// and sends the chosen request again.
				if ("0".equals(position)){
					flag = true;
					init_view();
				}else{
					flag = false;
					init_view();
				}
			}
		}
	};
}
