/*
 * Lists fuka zone entries as rows showing a recharge amount, a remaining count and an image, with
 * one button whose label and action depend on that count. getView binds each row through a
 * ViewHolder cached on the recycled view and stores the row position on the button. A click with a
 * count of 0 opens ChongZhiActivity; any other count calls GotoGoods_details. That method shows a
 * loading dialog, asks the server for the goods state by gid, and opens GoodsDetailsActivity only
 * on a JSON object reply; each failure path closes the dialog and shows a toast.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.fifty.ChongZhiActivity;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.FukaZone;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参与福卡专区Adapter
 * 
 */
public class FuKaZoneAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied: getCount, getItem and the click handler all read this same
	 * list, so a caller's changes appear after notifyDataSetChanged.
	 */
	List<FukaZone> datalist;
	private Context context;
	/**
	 * Process-wide ImageLoader instance that loads each row's image asynchronously into its
	 * ImageView.
	 */
	protected ImageLoader imageLoader;

	public FuKaZoneAdapter(List<FukaZone> list, Context context) {
		this.datalist = list;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		LogUtils.i("FuKaZoneAdapter", datalist + "");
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
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so the layout is inflated once and
		// its children are cached in a ViewHolder stored as the view's tag; later binds reuse it
		// and skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_fukazone_item, null);
			viewHolder.text_momey = (TextView) convertView
					.findViewById(R.id.text_momey);
			viewHolder.btn_chongzhi=(Button) convertView.findViewById(R.id.btn_chongzhi);
			viewHolder.text_remainnumber = (TextView) convertView
					.findViewById(R.id.text_remainnumber);
			viewHolder.image_fuka=(ImageView) convertView.findViewById(R.id.image_fuka);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int remainnumber=datalist.get(position).getNumber();
		// The label follows the count: 3 gives 马上参与, 0 gives 充值抢福卡.
		if(remainnumber>0){
			viewHolder.btn_chongzhi.setText("马上参与");
		}else{
			viewHolder.btn_chongzhi.setText("充值抢福卡");
		}
		viewHolder.text_momey.setText("￥"+datalist.get(position).getCharge());
		viewHolder.text_remainnumber.setText(datalist.get(position).getNumber()
				+ "次");
		imageLoader.displayImage(datalist.get(position).getImages(), viewHolder.image_fuka, Constant.init_ImageOption());
		// The tag is rewritten on every bind, so a recycled button reports the position it shows
		// now, not the one it was created for.
		viewHolder.btn_chongzhi.setTag(position);
		viewHolder.btn_chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=(Integer) v.getTag();
				// The row is read again at click time, so the choice uses the count in the list
				// when the button is tapped.
				if(datalist.get(pos).getNumber()==0){//充值抢福卡
					Intent i = new Intent();
					i.setClass(context, ChongZhiActivity.class);
					context.startActivity(i);
				}else{
					//跳转商品详情
					GotoGoods_details(pos); 
				}

			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView text_momey;// 充值金额
		private Button btn_chongzhi;
		private TextView text_remainnumber;// 剩余福卡次数
		private ImageView image_fuka;
	}
	
	/**
	 * 商品专区跳转到商品详情
	 * 
	 */
	private void GotoGoods_details(final int position){
		// Every callback below dismisses this dialog, except a JSON object failure inside
		// onSuccess, which dismisses before opening the next screen.
		DialogUtil.DialogShow(context);//显示加载进度框
		String goodsid=datalist.get(position).getGid();
		RequestParams params = new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params, new JsonHttpResponseHandler(){ 
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response); 
                // Stays null if data or goodState is missing; the JSONException is only printed
                // and the details screen still opens with a null goodstatus extra.
                String goodstatus=null;
                try {
					goodstatus=response.getJSONObject("data").getString("goodState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                DialogUtil.DialogDismiss();
                Intent i=new Intent();
                i.putExtra("goodstatus",goodstatus);
                // fid carries the same gid that was sent in the request, and isfuka is set to
                // true.
                i.putExtra("fid", datalist.get(position).getGid()+"");
                i.putExtra("isfuka",true);
				i.setClass(context, GoodsDetailsActivity.class);
				context.startActivity(i);
            }
			// The text, object and array failure overloads share one body, so the dialog closes
			// and the toast appears whatever form the error body takes.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			// A JSON array reply only closes the dialog; no screen is opened and no message is
			// shown.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				DialogUtil.DialogDismiss();
			}
	  });
	}

}
