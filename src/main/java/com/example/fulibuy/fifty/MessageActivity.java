/*
 * Lists the signed-in user's messages. init_view reads the saved "auth" token, binds a
 * MessageAdapter to datalist, and starts init_getReadMess. That method fetches the messages with
 * the token, adds one Message per array element to datalist and then refreshes the adapter. A
 * shared DialogUtil progress dialog stays up until a callback closes it.
 */
package com.example.fulibuy.fifty;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fulibuy.adapter.MessageAdapter;
import com.example.fulibuy.model.Message;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.SegmentTabLayout;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends FragmentActivity{
	private SegmentTabLayout tabLayout;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private String auth;
	private View mDecorView;
	private Context mContext;//上下文
	private ListView list_message;
	/**
	 * Shared with the adapter, which reads from it; each successful fetch only appends, and
	 * nothing here clears it.
	 */
	private List<Message> datalist=new ArrayList<Message>();
	private MessageAdapter adapter;
	private final String[] mTitles = {"未读消息", "已读消息"};
	private ViewPager vp;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_message_list);
		mContext=this;
		init_view();
	}
	/*
	 * 初始化控件
	 */
	private void init_view() {
		// With no saved token the default "" is sent, and the server's "n" reply text is then
		// shown as a toast.
		auth=mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		list_message=(ListView) findViewById(R.id.list_message);
		adapter=new MessageAdapter(datalist, mContext);
		list_message.setAdapter(adapter);
		init_getReadMess();
	}
	/*
	 * 获取已读消息
	 */
	private void init_getReadMess() {
		DialogUtil.DialogShow(mContext);
		RequestParams params=new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/meMsg", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("消息", response+"");
				try {
					String ok=response.getString("ok");
					// Any "ok" other than "n" counts as success and "data" is read as an array.
					if(!"n".equals(ok)){
						JSONArray res=response.getJSONArray("data");
						// Each element needs "content", "mid" and "create_time"; a missing one
						// throws, leaving earlier items in datalist but skipping
						// notifyDataSetChanged.
						for(int i=0;i<res.length();i++){//获取数据
							Message bean=new Message();
							bean.setContent(res.getJSONObject(i).getString("content"));
							bean.setMid(res.getJSONObject(i).getString("mid"));
							bean.setTime(res.getJSONObject(i).getString("create_time"));
							datalist.add(bean);
						}
						adapter.notifyDataSetChanged();
					}else
						Toast.makeText(mContext, response.getString("info"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a caught JSONException, because it sits outside the try
				// block.
				DialogUtil.DialogDismiss();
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
				// Runs after success or failure, so the dialog closes whichever path ran.
				DialogUtil.DialogDismiss();
			}
		});
	}
	/*
	 * 返回
	 */
	public void back(View v){
		finish();
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
