/*
 * Shows winning records as rows of personal_winrecord_list_item. The shared fields (issue, title,
 * time, amounts, code and thumbnail) are always bound, and a FrameLayout slot holds an action
 * panel chosen per record. The constructor's mode picks the panel set: for mode 1 or 2, status_val
 * selects an address button, a logistics summary, or a logistics summary with a confirm-receipt
 * button, while any other mode gets a button that opens PublishedActivity with the whole record.
 * Confirming receipt posts the order id through ConfirmReceive and, on success, sends a broadcast
 * so listeners can reload. Rows are recycled through a ViewHolder, but the panel is inflated again
 * on every bind.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.fifty.WinRecordActivity;
import com.example.fulibuy.fifty.WinnerInfoChangeActivity;
import com.example.fulibuy.model.WinRecord;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.dorvobex.uploadimage.PublishedActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利刮中的夺宝记录
 */
public class WinRecordAdapter extends BaseAdapter {

	/**
	 * Stored by reference; every method indexes it directly.
	 */
	private List<WinRecord> datalist;
	private Context context;
	protected ImageLoader imageLoader;
	/**
	 * Fixed for the adapter's lifetime. Only 1 and 2 take the shipping-status branch; every other
	 * value gets the show-off post button.
	 */
	private int mode;

	public WinRecordAdapter(List<WinRecord> datalist, Context context, int mode) {
		this.datalist = datalist;
		this.context = context;
		this.mode = mode;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only the row's top-level views are cached here. The panel fields are reassigned on each
		// bind because the panel inside layout_content is replaced each time.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_winrecord_list_item, null);
			viewHolder.text_qishu = (TextView) convertView
					.findViewById(R.id.text_qishu);
			viewHolder.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			viewHolder.text_money = (TextView) convertView
					.findViewById(R.id.text_money);
			viewHolder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			viewHolder.text_code = (TextView) convertView
					.findViewById(R.id.text_code);
			viewHolder.text_totalnumber = (TextView) convertView
					.findViewById(R.id.text_number);
			viewHolder.image_logo = (ImageView) convertView
					.findViewById(R.id.image_logo);
			viewHolder.layout_content = (FrameLayout) convertView
					.findViewById(R.id.layout_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Status values other than "0" to "3" match no branch and leave layout_content as it was,
		// so a recycled row keeps its previous panel.
		if (mode==1 ||mode==2) {
			// 发货的时候状态信息分为四种状态：0=待收货地址，1=待物流，2=待确认收货，3=已完成
			String status=  datalist.get(position).getStatus_val();
			// Status "0" means the address is still missing, so the panel offers a button to fill
			// it in.
			if ("0".equals(status)) {
				//获取收货地址
				View view1 = LayoutInflater.from(context).inflate(
						R.layout.personal_winrecord_list_item_btnaddress, null);
				viewHolder.btn_confirm = (Button) view1.findViewById(R.id.btn_confirm);
				viewHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						// The listener captures the final position directly and is created fresh
						// on each bind. The cast on startActivity requires the context to be a
						// WinRecordActivity; any other context throws ClassCastException.
						i.setClass(context, WinnerInfoChangeActivity.class);
						i.putExtra("odid", datalist.get(position).getOdid());
						i.putExtra("gid", datalist.get(position).getGid());
						((WinRecordActivity)context).startActivity(i);
					}
				});
				viewHolder.layout_content.removeAllViews();
				viewHolder.layout_content.addView(view1);
			}else if("1".equals(status)||"3".equals(status)){
				//物流
				View view2 = LayoutInflater.from(context).inflate(
						R.layout.personal_winrecord_list_item_logistics_status, null);
				viewHolder.text_name = (TextView) view2.findViewById(R.id.text_name);
				viewHolder.text_accountnumber = (TextView) view2.findViewById(R.id.text_accountnumber);
				viewHolder.text_status = (TextView) view2.findViewById(R.id.text_status);
				viewHolder.text_way = (TextView) view2.findViewById(R.id.text_way);
				viewHolder.text_company = (TextView) view2.findViewById(R.id.text_company);
				viewHolder.layout_company=(RelativeLayout) view2.findViewById(R.id.layout_company);
				if ("1".equals(status)) {
					viewHolder.layout_company.setVisibility(View.GONE);
				}else{
					viewHolder.layout_company.setVisibility(View.VISIBLE);
				}
				String beizhu=datalist.get(position).getCompany_con();
				// An empty remark is displayed as "无"; any other value is shown as it is.
				if ("".equals(beizhu)) {
					viewHolder.text_company.setText("无");
				}else{
					viewHolder.text_company.setText(beizhu);
				}
				viewHolder.text_name.setText(datalist.get(position).getTrue_name());
				viewHolder.text_accountnumber.setText(datalist.get(position).getTel());
				viewHolder.text_status.setText(datalist.get(position).getOrder_text());
				viewHolder.text_way.setText(datalist.get(position).getReceive_text());
				viewHolder.layout_content.removeAllViews();
				viewHolder.layout_content.addView(view2);
			}  else if ("2".equals(status)) {
				View view3 = LayoutInflater.from(context).inflate(
						R.layout.personal_winrecord_list_item_btnconfirm_logistics, null);
						viewHolder.btn_confirm_logistics = (Button) view3.findViewById(R.id.btn_confirm_logistics);
						viewHolder.text_name = (TextView) view3.findViewById(R.id.text_name);
						viewHolder.text_accountnumber = (TextView) view3.findViewById(R.id.text_accountnumber);
						viewHolder.text_status = (TextView) view3.findViewById(R.id.text_status);
						viewHolder.text_way = (TextView) view3.findViewById(R.id.text_way);
						viewHolder.text_company = (TextView) view3.findViewById(R.id.text_company);
						String beizhu=datalist.get(position).getCompany_con();
						if ("".equals(beizhu)) {
							viewHolder.text_company.setText("无");
						}else{
							viewHolder.text_company.setText(beizhu);
						}
						// The tag carries the row position into the listener, which passes it to
						// ConfirmReceive to find the order id.
						viewHolder.btn_confirm_logistics.setTag(position);
						viewHolder.btn_confirm_logistics.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos=Integer.parseInt(v.getTag().toString());
								ConfirmReceive(pos);
							}
						});
						viewHolder.text_name.setText(datalist.get(position).getTrue_name());
						viewHolder.text_accountnumber.setText(datalist.get(position).getTel());
						viewHolder.text_status.setText(datalist.get(position).getOrder_text());
						viewHolder.text_way.setText(datalist.get(position).getReceive_text());
						viewHolder.layout_content.removeAllViews();
						viewHolder.layout_content.addView(view3);
			} 
		}else {
			//去晒单
			View view1 = LayoutInflater.from(context).inflate(
					R.layout.personal_winrecord_list_item_btnaddress, null);
			// Every mode other than 1 and 2 reuses the address-button layout, relabelled "去晒单",
			// with the position stored as the tag.
			viewHolder.btn_confirm = (Button) view1.findViewById(R.id.btn_confirm);
			viewHolder.btn_confirm.setText("去晒单");
			viewHolder.btn_confirm.setTag(position);
			viewHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
				//晒单
				@Override
				public void onClick(View v) {
					int pos=Integer.parseInt(v.getTag().toString());
					Intent i = new Intent();
					// The whole WinRecord travels as an extra, so PublishedActivity receives the
					// record itself rather than its ids.
					i.putExtra("record", datalist.get(pos));
					i.setClass(context, PublishedActivity.class);
					context.startActivity(i);
				}
			});
			viewHolder.layout_content.removeAllViews();
			viewHolder.layout_content.addView(view1);
		}
		// These shared fields are bound after the panel in every mode. text_money receives
		// total_number and text_totalnumber receives gonumber.
		viewHolder.text_qishu.setText(datalist.get(position).getSqishu());
		viewHolder.text_title.setText(datalist.get(position).getTitle());
		viewHolder.text_time.setText(datalist.get(position).getJxTime_txt());
		viewHolder.text_money.setText(datalist.get(position).getTotal_number());
		viewHolder.text_totalnumber.setText(datalist.get(position).getGonumber());
		viewHolder.text_code.setText(datalist.get(position).getG_user_code());
		
		imageLoader.displayImage(datalist.get(position).getThumb(),viewHolder.image_logo, Constant.init_ImageOption());
		return convertView;
	}
    //确认收货
	private void ConfirmReceive(int pos){
		LogUtils.i("dingdan", datalist.get(pos).getOdid());
		// A new client is created on each confirmation; the request runs asynchronously, and its
		// callbacks use the adapter's context.
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// The order id is sent under the parameter name "id".
		params.put("id", datalist.get(pos).getOdid());
		client.post("https://m.shop.example/Wap/Single/conReceive", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String ok;
				try {
					// A response with no "ok" field raises JSONException, which is only printed,
					// so neither a toast nor a broadcast follows.
					ok = response.getString("ok");
					// "n" marks a refusal and shows the server's "info" text. Any other value
					// counts as success and broadcasts the refresh action.
					if ("n".equals(ok)) {
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						Intent i=new Intent("COM.EXAMPLE.DORVOBEX.WINRECORD_REFERESH");
						context.sendBroadcast(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failed request shows a connection-error toast, and the list is not refreshed.
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The panel fields point into whichever panel was inflated last for this row. Only
	 * layout_content and the shared top-level views stay fixed for the row's lifetime.
	 */
	class ViewHolder {

		private Button btn_confirm;// 确认金额，地址，晒单
		private Button btn_confirm_logistics;// 确认收货
		private TextView text_name;// 收货人名字
		private TextView text_accountnumber;// 收货人账号
		private TextView text_status;// 状态
		private TextView text_way;// 物流方式
		private TextView text_company;// 快递公司
		private RelativeLayout layout_company;//快递公司
		// 头像
		private ImageView image_logo;
		// 期数
		private TextView text_qishu;
		// 标题
		private TextView text_title;
		// 时间
		private TextView text_time;
		// 金额
		private TextView text_money;
		// 总期数
		private TextView text_totalnumber;
		// 幸运号码
		private TextView text_code;

		private FrameLayout layout_content;

	}

}
