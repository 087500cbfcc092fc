/*
 * Binds a list of ShopCar cart entries to list rows, each showing a thumbnail, title, total and
 * remaining counts, a draw-way label, a badge and an editable quantity. Each row control carries
 * its row position as a view tag, and its click or editor handler reads that tag back to find the
 * entry. Each cart action posts the entry's goods id and the auth token read at construction to a
 * server endpoint. On a reply whose "ok" is anything but "n" it sends the
 * ACTION_ADD_OR_DEL_SHOPCAR broadcast; the adapter never edits datalist itself. Tapping the image
 * or title first fetches the goods state, then opens GoodsDetailsActivity.
 */
package com.example.fulibuy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.ShopCar;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.PopoverView;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigInteger;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCaradapter extends BaseAdapter {
	/**
	 * Held by reference and never modified here; getCount, getItem and getView read it on every
	 * call, so a position must stay valid until the next bind.
	 */
	List<ShopCar> datalist;
	private Activity activity;
	protected ImageLoader imageLoader;
	/**
	 * Reassigned on every getView call, so it holds the holder of the row bound most recently; the
	 * editor listener's field initializers read it during that same call.
	 */
	private ViewHolder viewHolder = null;
	private ArrayAdapter<String> adapter;
	/**
	 * Indexed by the entry's way code minus one, so code "1" shows element 0.
	 */
	private static final String[] openway = { "开奖方式一", "开奖方式二","开奖方式三" };
	private int way = 0;
	/**
	 * Read once in the constructor and sent as "auth" with every cart request, so a token stored
	 * later is not seen by this adapter instance.
	 */
	private String auth;
	private SharedPreferences prefer;
	/**
	 * Overwritten with each row's quantity during binding; the editor listener declares its own
	 * local number that shadows it.
	 */
	private int number;
	private boolean onlyonce = true;
	/**
	 * Parent view group in which the draw-way popover is shown.
	 */
	private FrameLayout content ;
	public ShopCaradapter(List<ShopCar> datalist, Activity activity,FrameLayout content) {
		this.datalist = datalist;
		this.activity = activity;
		this.content = content;
		imageLoader = ImageLoader.getInstance();
		prefer = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		auth = prefer.getString("auth", "");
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
		// Row ids are just positions, so an id no longer names the same entry once the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated and its views looked up only when no recycled view is offered;
		// otherwise the holder stored in the view's tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.shopcar_list_item, null);
			viewHolder.btn_delete = (ImageView) convertView
					.findViewById(R.id.btn_delete);
			viewHolder.shopcar_image = (ImageView) convertView
					.findViewById(R.id.shopcar_image);
			viewHolder.shopcar_Title = (TextView) convertView
					.findViewById(R.id.shopcar_Title);
			viewHolder.shopcar_totalnumber = (TextView) convertView
					.findViewById(R.id.shopcar_totalnumber);
			viewHolder.shopcar_remainnumber = (TextView) convertView
					.findViewById(R.id.shopcar_remainnumber);
			viewHolder.text_openway = (TextView) convertView
					.findViewById(R.id.text_openway);
			viewHolder.btn_decrease = (Button) convertView
					.findViewById(R.id.btn_decrease);
			viewHolder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
			viewHolder.edit_number = (EditText) convertView
					.findViewById(R.id.edit_number);
			viewHolder.openways = (TextView) convertView
					.findViewById(R.id.openways);
			viewHolder.image_ten = (ImageView) convertView.findViewById(R.id.image_ten);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, openway);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		imageLoader.displayImage(datalist.get(position).getThumb(),
				viewHolder.shopcar_image, Constant.init_ImageOption());
		viewHolder.shopcar_Title.setText(datalist.get(position).getTitle());
		viewHolder.shopcar_totalnumber.setText(datalist.get(position).getTotal());
		viewHolder.shopcar_remainnumber.setText(datalist.get(position).getRemain());
		// The quantity is written as decimal text, replacing whatever a recycled row showed.
		number = datalist.get(position).getNumber();
		viewHolder.edit_number.setText(new StringBuilder().append(number).toString());
		// Only the codes "1", "2" and "3" set the label; any other value leaves the text the
		// recycled row last had.
		if ("1".equals(datalist.get(position).getWays())) {
			viewHolder.openways.setText(openway[0]);
		}else if ("2".equals(datalist.get(position).getWays())) {
			viewHolder.openways.setText(openway[1]);
		}else if ("3".equals(datalist.get(position).getWays())) {
			viewHolder.openways.setText(openway[2]);
		}
		String ten = datalist.get(position).getIs_ten();
		// Only is_ten equal to "0" hides the badge; any other value, null included, shows it.
		if ("0".equals(ten)) {
			viewHolder.image_ten.setVisibility(View.GONE);
		}else{
			viewHolder.image_ten.setVisibility(View.VISIBLE);
		}
		// Tags are rewritten on every bind so that a recycled view's handlers act on the entry now
		// shown, not the one it showed before.
		viewHolder.btn_add.setTag(position);
		viewHolder.btn_decrease.setTag(position);
		viewHolder.btn_delete.setTag(position);
		viewHolder.openways.setTag(position);
		viewHolder.shopcar_image.setTag(position);
		viewHolder.shopcar_Title.setTag(position);
		viewHolder.openways.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				init_popwindow(v);
			}
		});
		viewHolder.edit_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		viewHolder.edit_number.setTag(position);
		viewHolder.edit_number
				.setOnEditorActionListener(new OnEditorActionListener() {
					// These initializers run once, when the listener is built in this getView
					// call, so pos, ispk, is_ten and pknum are snapshots of the row at bind time;
					// each rebind installs a fresh listener.
					int pos = (Integer) viewHolder.edit_number.getTag();
					private boolean isfirst = true;
					String ispk = ShopCaradapter.this.datalist.get(pos).getIspk();
					String is_ten = ShopCaradapter.this.datalist.get(pos).getIs_ten();
					int pknum = ShopCaradapter.this.datalist.get(pos).getPknum();
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the Done action is handled; any other action returns false so the
						// default editor handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							String text_number = v.getText().toString().trim();
							// empty input falls back to the minimum quantity
							if ("".equals(text_number)) {
								// An entry with ispk "0" falls back to 1, or to 10 when is_ten is
								// not "0"; any other ispk falls back to pknum.
								if ("0".equals(ispk)) {
									if ("0".equals(is_ten)) {
										text_number = "1";
									}else{
										text_number = "10";
									}
								}else{
									text_number = pknum + "";
								}
							}
							// Parsing as BigInteger lets a long digit string exceed int range
							// without overflow; it is capped at Integer.MAX_VALUE, e.g.
							// "99999999999" becomes 2147483647 and is then clamped to remain
							// below.
							int number = new BigInteger(text_number).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
							int remain = Integer.parseInt(ShopCaradapter.this.datalist.get(pos).getRemain());
							LogUtils.i("EdtiText---",number+"-------------"+remain);
							// The upper bound is checked first and wins over the lower one: with
							// remain 50 and is_ten "1", typing 4 sends 10, but with remain 5,
							// typing 8 sends 5 even though that is below 10.
							if ("0".equals(ispk)) {
								if (number > remain) {
									number = remain;
									init_UpdateNumber(pos,number);
								}else {
									if ("0".equals(is_ten)) {
										if (number < 1) {
											number = 1;
										}
										init_UpdateNumber(pos,number);
									}else{
										if (number < 10) {
											number = 10;
											init_UpdateNumber(pos,number);
										}else{
											init_UpdateNumber(pos,number);
										}
									}
								}
								
							}else{
								// A pk entry is clamped into pknum..remain, upper bound first:
								// with pknum 20 and remain 15, typing 30 sends 15, and with remain
								// 40, typing 7 sends 20.
								if (number > remain) {
									number = remain;
									init_UpdateNumber(pos,number);
								}else if(number < pknum){
									number = pknum;
									init_UpdateNumber(pos,number);
								}else{
									init_UpdateNumber(pos,number);
								}
							}
							// Each branch above sends exactly one update, and returning true
							// consumes the Done action.
							handled = true;
						}
						return handled;
					}
				});
		viewHolder.btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception from reading the tag or starting the request is caught and
				// dropped, so a failed tap does nothing.
				try {
					int pos = (Integer) v.getTag();
					init_AddNumber(pos);
				} catch (Exception e) {
				}
			}
		});
		viewHolder.btn_decrease.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int pos = (Integer) v.getTag();
					init_DecreaseNumber(pos);
				} catch (Exception e) {
				}
			}
		});
		viewHolder.btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int pos = (Integer) v.getTag();
					init_DelShopCar(pos);
				} catch (Exception e) {
				}
			}
		});
		viewHolder.shopcar_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the cart buttons, the image and title clicks have no catch, so an
				// exception here propagates.
				int pos = (Integer) v.getTag();
				GotoGoods_details(pos);
			}
		});
		viewHolder.shopcar_Title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				GotoGoods_details(pos);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder{
		private ImageView btn_delete, shopcar_image;
		private TextView shopcar_Title, shopcar_totalnumber, shopcar_remainnumber,
				text_openway;
		private Button btn_decrease, btn_add;
		private EditText edit_number;
		private TextView openways;
		private ImageView image_ten;
	}
	/**
	 * Reads the row position from the tapped label's tag, shows a popover of three choices
	 * anchored at that label's frame inside content, and saves draw way 1, 2 or 3 for the choice
	 * tapped.
	 */
	private void init_popwindow(View v) {
		final int pos = (Integer) v.getTag();
		View popView = LayoutInflater.from(activity).inflate(
				R.layout.shopcar_openway_list, null);
		RelativeLayout openway1 = (RelativeLayout)popView.findViewById(R.id.openway1);
		RelativeLayout openway2 = (RelativeLayout)popView.findViewById(R.id.openway2);
		RelativeLayout openway3 = (RelativeLayout)popView.findViewById(R.id.openway3);
		final PopoverView popoverView = new PopoverView(activity, popView);
		popoverView.setContentSizeForViewInPopover(new Point(200, 260));
		popoverView.showPopoverFromRectInViewGroup(content,
				PopoverView.getFrameForView(v), 15, true);
		openway1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				init_SaveWays(pos,1);
				// Dismissal comes right after the request is started, without waiting for the
				// reply.
				popoverView.dismissPopover(true);
			}
		});
		openway2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				init_SaveWays(pos,2);
				popoverView.dismissPopover(true);
			}
		});
		openway3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				init_SaveWays(pos,3);
				popoverView.dismissPopover(true);
			}
		});
	}
	/**
	 * Shows the shared progress dialog, then posts the goods id, auth token and chosen way as
	 * "sway"; the parameter way shadows the field of the same name.
	 */
	private void init_SaveWays(int pos,int way) {
		DialogUtil.DialogShow(activity);
		AsyncHttpClient client = new AsyncHttpClient();
		String fid = datalist.get(pos).getGoodsid();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		params.put("sway", way);
		client.post(activity, "https://m.shop.example/Wap/Jason/saveWays", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							// A reply with "ok" equal to "n" shows the server's "info" text; any
							// other value counts as success.
							if ("n".equals(ok)) {
								Toast.makeText(activity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(activity, "保存成功",
										Toast.LENGTH_SHORT).show();
								Intent mIntent = new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");// 发送广播
								activity.sendBroadcast(mIntent);
							}
							// The dialog is closed after either branch of the reply check; the
							// failure handler closes it too.
							DialogUtil.DialogDismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						DialogUtil.DialogDismiss();
						Toast.makeText(activity, "保存失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Asks the server to raise this entry's quantity by one; the row text is left unchanged, and
	 * any refresh depends on the broadcast sent on success.
	 */
	private void init_AddNumber(int pos) {
		AsyncHttpClient client = new AsyncHttpClient();
		String fid = datalist.get(pos).getGoodsid();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		client.post(activity, "https://m.shop.example/Wap/Jason/intCartsOne", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(activity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();

							} else {
								Intent mIntent = new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");// 发送广播
								activity.sendBroadcast(mIntent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request only calls the library default here, so the user gets no
					// message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Same request shape as init_AddNumber, posted to the endpoint that lowers the quantity by
	 * one.
	 */
	private void init_DecreaseNumber(int pos) {
		AsyncHttpClient client = new AsyncHttpClient();
		String fid = datalist.get(pos).getGoodsid();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		client.post(activity, "https://m.shop.example/Wap/Jason/decOneCarts", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(activity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();

							} else {
								Intent mIntent = new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");// 发送广播
								activity.sendBroadcast(mIntent);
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

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Same request shape again, posted to the endpoint that removes this entry from the cart.
	 */
	private void init_DelShopCar(int pos) {
		AsyncHttpClient client = new AsyncHttpClient();
		String fid = datalist.get(pos).getGoodsid();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		client.post(activity, "https://m.shop.example/Wap/Jason/delCartsOne", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(activity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();

							} else {
								Intent mIntent = new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");// 发送广播
								activity.sendBroadcast(mIntent);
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

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	/**
	 * Sends the quantity already clamped by the editor listener as "number", together with the
	 * goods id and auth token.
	 */
	private void init_UpdateNumber(int pos, int number) {
		AsyncHttpClient client = new AsyncHttpClient();
		String fid = datalist.get(pos).getGoodsid();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("number", number);
		params.put("auth", auth);
		LogUtils.i("更新购物车---", "TextChanged");
		client.post(activity, "https://m.shop.example/Wap/Jason/updateCarts", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(activity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();

							} else {
								Intent mIntent = new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");// 发送广播
								activity.sendBroadcast(mIntent);
							}
							// Closes the shared progress dialog on reply; this method does not
							// show it itself.
							DialogUtil.DialogDismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						DialogUtil.DialogDismiss();
					}
				});
	}
	/**
	 * Shows the progress dialog and fetches the goods state by id; on any successful HTTP reply it
	 * opens GoodsDetailsActivity with that state and the goods id as extras.
	 */
	private void GotoGoods_details(final int position) {
		DialogUtil.DialogShow(activity);
		String goodsid = new StringBuilder().append(
				datalist.get(position).getGoodsid()).toString();
		RequestParams params = new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// If "data" or "goodState" is missing, the exception is printed and
						// goodstatus stays null, but the detail screen is still opened with a null
						// extra.
						String goodstatus = null;
						try {
							goodstatus = response.getJSONObject("data")
									.getString("goodState");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent i = new Intent();
						i.putExtra("goodstatus", goodstatus);
						i.putExtra("fid", new StringBuilder().append(
								datalist.get(position).getGoodsid()).toString());
						i.setClass(activity, GoodsDetailsActivity.class);
						activity.startActivity(i);
						DialogUtil.DialogDismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// On network failure the dialog is closed and a long toast is shown
						// instead of opening the detail screen.
						DialogUtil.DialogDismiss();
						Toast.makeText(activity, "请检查您的网络！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

}
