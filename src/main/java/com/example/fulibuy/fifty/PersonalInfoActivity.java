/*
 * Shows and edits the signed-in member's profile. On creation it reads the saved auth token,
 * fetches the user record and fills the ID, nickname, phone, email, QQ and WeChat rows and the
 * avatar. Taps open the nickname or password screens, start a QQ or WeChat bind, post an unbind,
 * or open a popup to pick a new avatar from the camera or gallery. A picked image is cropped by
 * ClipImageActivity and then uploaded. onActivityResult handles every return: camera, gallery,
 * crop, child screens and QQ login. Each successful change calls init_view again, which shows the
 * loading dialog and fetches the profile anew.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.ImageAbsolutePathUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity implements OnClickListener{

	private TextView text_id,text_nick,text_phonenumber,text_email,text_bindqq,text_bindwx;
	private LoadingDialog dialog;
	private ImageLoader imageLoader;
	private ImageView logo;
	private SharedPreferences.Editor editor;
	/**
	 * auth is read from the "user" preferences in init_view and is sent with every request.
	 * username is filled from the profile response and passed to the nickname screen.
	 */
	private String  auth,username,mobile,email,ID;
	/**
	 * Set from the qqbound and wxbound fields of the profile. onClick uses them to choose between
	 * unbinding and binding.
	 */
	private boolean qqIsBind,wxIsBind;
	private RelativeLayout layout_changename,layout_changepass,layout_qqstate,layout_wxstate;
	//微信
	private IWXAPI api;
	//QQ
	private Tencent mTencent;
	
	
    /**
     * Request codes that onActivityResult switches on. They differ from 1, the code used for the
     * nickname and password screens.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    /**
     * The file the camera writes to. It is kept across recreation through onSaveInstanceState, so
     * the path still matches when the camera returns.
     */
    private File tempFile;
    
    /**
     * Sent as the "type" extra to ClipImageActivity, which reads it.
     */
    private int type=2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_information);
		//创建File对象，用于存储拍照后的图片  
        createCameraTempFile(savedInstanceState);
        
		// Runs after tempFile is set up. init_view is also called again after each successful
		// change, to reload the profile.
		init_view();
	}
	@Override
	public void onBackPressed() {
		// Closes the screen without setting a result, so a caller that used startActivityForResult
		// gets RESULT_CANCELED.
		finish();
	}
	private void init_view() {
		// 加载动画
        dialog = new LoadingDialog(this, R.layout.view_tips_loading);
        // The user cannot dismiss the loading dialog. Only the profile request's success or
        // failure handlers close it, and each init_view call creates a new one.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		imageLoader=ImageLoader.getInstance();
		// A new Tencent instance is created on every init_view call, so each refresh replaces it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		text_id=(TextView)findViewById(R.id.text_id);
		text_nick=(TextView)findViewById(R.id.text_nick);
		text_phonenumber=(TextView)findViewById(R.id.text_phonenumber);
		text_email=(TextView)findViewById(R.id.text_email);
		text_bindqq=(TextView)findViewById(R.id.text_bindqq);
		text_bindwx=(TextView)findViewById(R.id.text_bindwx);
		logo=(ImageView)findViewById(R.id.image_logo);
		layout_changename=(RelativeLayout)findViewById(R.id.layout_changename);
		layout_changepass=(RelativeLayout)findViewById(R.id.layout_changepass);
		layout_qqstate=(RelativeLayout)findViewById(R.id.layout_qqstate);
		layout_wxstate=(RelativeLayout)findViewById(R.id.layout_wxstate);
		// The auth token is read from "user". The editor writes to the separate "otherinfo" file,
		// whose WeChat entries are blanked after an unbind.
		SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences prefer=getSharedPreferences("otherinfo", MODE_PRIVATE);
		editor=prefer.edit();
		//取出保存的auth
		auth=preferences.getString("auth", "");
		// The fetch is asynchronous and the listeners are attached right after it. Taps made
		// before the response arrives see username as null and both bind flags as false.
		init_GetInfo();
		
		layout_changename.setOnClickListener(this);
		layout_changepass.setOnClickListener(this);
		layout_qqstate.setOnClickListener(this);
		layout_wxstate.setOnClickListener(this);
		logo.setOnClickListener(this);
	}
	/**
	 * Sends a GET with auth and fills the views from the "data" object. If ok is "n", it only
	 * shows the server's info message. If a JSONException occurs, views set before the missing
	 * field keep their new text and the rest keep their old text. The loading dialog is dismissed
	 * on every path.
	 */
	private void init_GetInfo() {
		RequestParams params=new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.mall.example/Wap/Single/getUser",params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("个人信息", response+"");
				try {
					String ok=response.getString("ok");
					if("n".equals(ok)){
						Toast.makeText(PersonalInfoActivity.this, response.getString("info"), Toast.LENGTH_LONG).show();
					}else{
						JSONObject res=response.getJSONObject("data");
						username=res.getString("username");
						text_id.setText(res.getString("memberid"));
						text_nick.setText(username);
						// The server sends "0" when no phone is bound. Any other value is shown as
						// the number itself.
						if("0".equals(res.getString("mobile"))){
							text_phonenumber.setText("点击绑定");
						}else{
							text_phonenumber.setText(res.getString("mobile"));
						}
						// Only whether an email exists is shown, never the address.
						if("".equals(res.getString("email"))){
							text_email.setText("邮箱(未绑定)");
						}else{
							text_email.setText("邮箱(已绑定)");
						}
						if("0".equals(res.getString("qqbound"))){
							text_bindqq.setText("QQ绑定(未绑定)");
							qqIsBind=false;
						}else{
							text_bindqq.setText("QQ绑定(已绑定)");
							qqIsBind=true;
						}
						if("0".equals(res.getString("wxbound"))){
							text_bindwx.setText("微信绑定(未绑定)");
							wxIsBind=false;
						}else{
							text_bindwx.setText("微信绑定(已绑定)");
							wxIsBind=true;
						}
						
						// Loads the avatar URL asynchronously into the logo view through the
						// shared ImageLoader.
						imageLoader.displayImage(res.getString("avatar"), logo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(PersonalInfoActivity.this, "服务器连接失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			
			// loopj calls the String overload when the error body is not JSON and this overload
			// when it is. Both close the dialog and show the same toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(PersonalInfoActivity.this, "服务器连接失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	
	public void back(View v) {
		finish();
	}
	@Override
	public void onClick(View v) {
		// Both child screens use request code 1. onActivityResult reloads the profile when one of
		// them returns result code 1.
		switch (v.getId()) {
		case R.id.image_logo:
			//修改头像
			init_PopupWindow();
			break;
		case R.id.layout_changename:
			//修改昵称
			Intent i=new Intent();
			i.setClass(PersonalInfoActivity.this, ChangNameActivity.class);
			// The nickname from the last profile fetch. It is null if that fetch has not finished.
			i.putExtra("username", username);
			startActivityForResult(i, 1);
			break;
		case R.id.layout_changepass:
			//修改密码
			Intent j=new Intent();
			j.setClass(PersonalInfoActivity.this, ChangePassActivity.class);
			startActivityForResult(j, 1);
			break;
		// If QQ is bound, it is unbound with type "qq". Otherwise QQ login starts, and its openid
		// is later posted to boundWays.
		case R.id.layout_qqstate:
			//qq绑定
			if(qqIsBind){
				//解除绑定
				init_RemoveBind("qq");
			}else{
				//绑定
				qqLogin();
			}
			break;
		// For binding, the WeChat API object is created on first use and then reused. If WeChat is
		// not installed, only a toast is shown.
		case R.id.layout_wxstate:
			//微信绑定
			if(wxIsBind){
				//解除绑定
				init_RemoveBind("wx");
			}else{
				//绑定
				if(api == null){
					api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
				}
				if(!api.isWXAppInstalled()){
					Toast.makeText(PersonalInfoActivity.this, "未检测到微信，请先安装微信", Toast.LENGTH_SHORT).show();
				}else{
					// Registers the app before each request, then asks for the snsapi_userinfo
					// scope. WeChat returns the state value with its reply.
					api.registerApp("YOUR_WX_APP_ID");
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					api.sendReq(req);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the shared progress dialog, then starts QQ login. BaseUiListener closes the dialog on
	 * success, cancel and error alike.
	 */
	private void qqLogin() {
		DialogUtil.DialogShow(this);
		mTencent.login(this, "get_user_info", new BaseUiListener());
	}
	
	/**
	 * Posts the QQ openid with type "qq" and auth to boundWays. On success it shows a toast and
	 * reloads the profile through init_view. The failure handler adds nothing to the base class,
	 * and this method opens no dialog of its own.
	 */
	private void init_BoundWays(String openid) {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("type", "qq");
		params.put("qq_openid", openid);
		params.put("auth", auth);
		client.post("https://m.mall.example/Wap/Single/boundWays", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("判断是否存在", response+"");
				
				try {
					String ok=response.getString("ok");
					if("n".equals(ok)){
						//绑定不成功
						Toast.makeText(PersonalInfoActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						//绑定成功
						Toast.makeText(PersonalInfoActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						//刷新页面
						init_view();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
		});
	}
	
	/**
	 * Posts auth and the given type, "qq" or "wx", to unfastening. On success it blanks wx_openid,
	 * wx_accesstoken and wx_unionid in "otherinfo" for either type, shows the server's info
	 * message and reloads the profile.
	 */
	private void init_RemoveBind(String type) {
		DialogUtil.DialogShow(this);
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("auth", auth);
		params.put("type", type);
		client.post("https://m.mall.example/Wap/Single/unfastening", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("解除绑定", response+"");
				try {
					String ok=response.getString("ok");
					if("n".equals(ok)){
						//解绑不成功
						Toast.makeText(PersonalInfoActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{

						//解绑成功
						editor.putString("wx_openid", "");
						editor.putString("wx_accesstoken", "");
						editor.putString("wx_unionid", "");
						// commit writes synchronously, so the blanked values are stored before the
						// reload starts.
						editor.commit();
						Toast.makeText(PersonalInfoActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
						//刷新页面
						init_view();
					}
					DialogUtil.DialogDismiss();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(PersonalInfoActivity.this, "服务器连接失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * Builds a full-screen popup with camera, gallery and cancel buttons, anchored at the bottom
	 * with no offset. Every button dismisses it.
	 */
	private void init_PopupWindow() {
		final PopupWindow popupWindow;
	    View view = LayoutInflater.from(this).inflate(R.layout.popwindow_header, null);
	    TextView btnCamera = (TextView) view.findViewById(R.id.btn_camera);
	    TextView btnPhoto = (TextView) view.findViewById(R.id.btn_photo);
	    TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
	    popupWindow = new PopupWindow(view,
	            LinearLayout.LayoutParams.MATCH_PARENT,
	            LinearLayout.LayoutParams.MATCH_PARENT);
	    View parent = LayoutInflater.from(this).inflate(R.layout.personal_information,
	            null);
	    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	    // 设置拍照监听器
	    btnCamera.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//点击调用相机  
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                //下面这句指定调用相机拍照后的照片存储的路径  
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                // The camera writes the full image to tempFile and returns no data.
                // onActivityResult rebuilds the URI from tempFile.
                startActivityForResult(intent, REQUEST_CAPTURE);
	            // 使popupWindow消失
	        	popupWindow.dismiss();
	        }
	    });
	    // 设置相册监听器
	    btnPhoto.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//激活系统图库，选择一张图片  
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
                //开启一个带有返回值的Activity，请求码为REQUEST_PICK  
                startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
	            // 使popupWindow消失
	        	popupWindow.dismiss();
	        }
	    });
	    // 设置取消按钮监听器
	    btnCancel.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            popupWindow.dismiss();
	        }
	    });
	}
	
	/**
	 * Receives QQ login outcomes. On completion it reads openid from the JSON reply and passes it
	 * to init_BoundWays. All three outcomes close the progress dialog first.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			DialogUtil.DialogDismiss();
			String openid;
			try {
				// The cast expects a JSONObject. If openid is missing, the exception is caught and
				// nothing is bound.
				openid = ((JSONObject)response).getString("openid");
				init_BoundWays(openid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onCancel() {
			DialogUtil.DialogDismiss();
		}
		@Override
		public void onError(UiError error) {
			DialogUtil.DialogDismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BaseUiListener myListener = new BaseUiListener();
		// Passes every result to the QQ SDK first, so its login reply reaches a fresh
		// BaseUiListener. Results with other request codes go on to the checks below.
		Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
		
		// Result code 1 comes from the nickname and password screens and reloads the profile. It
		// is checked apart from the request-code switch.
		if(resultCode==1){
			init_view();
		}
		
		switch (requestCode) {
		//拍照返回  
        case REQUEST_CAPTURE:
            if (resultCode == RESULT_OK) {
                //从相机返回的数据
            	gotoClipActivity(Uri.fromFile(tempFile));
            }
            break;
        case REQUEST_PICK:
            if (resultCode == RESULT_OK) {
            	// The gallery returns the picked image's URI in data. gotoClipActivity ignores a
            	// null URI.
            	Uri uri = data.getData();
            	//从相册返回的数据
            	gotoClipActivity(uri);
            }
            break;
        case REQUEST_CROP_PHOTO:
            if (resultCode == RESULT_OK) {
            	// The cropper returns its output URI. The path is resolved through
            	// ImageAbsolutePathUtil, and that file is uploaded.
            	final Uri uri = data.getData();
            	if (uri == null) {
            		return;
            	}
            	File file = new File(ImageAbsolutePathUtil.getImageAbsolutePath(this, uri));
            	try {
            		//上传
            		init_ChangeLogo(file);
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
            	}
            }
            break;
		default:
			break;
		}
	}
	/**
	 * Uploads the file as the multipart field "file", with auth, to uploadAvater. On success the
	 * profile is reloaded, so the new avatar URL is shown. RequestParams.put throws
	 * FileNotFoundException if the file does not exist, and the caller logs it.
	 */
	private void init_ChangeLogo(File file) throws FileNotFoundException {
		DialogUtil.DialogShow(this);
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("auth", auth);
		params.put("file", file);
		client.post("https://m.mall.example/Wap/Single/uploadAvater", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("上传图片", response+"");
				try {
					String ok=response.getString("ok");
					if("n".equals(ok)){
						Toast.makeText(PersonalInfoActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						init_view();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogUtil.DialogDismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(PersonalInfoActivity.this, "服务器连接失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}
	/**
	 * 创建一个以当前时间为名称的文件
	 */
	private void createCameraTempFile(Bundle savedInstanceState) {
	    // After recreation the saved file is reused, so the camera's output path still matches.
	    // Otherwise a name is made from the current millisecond time under image/ on external
	    // storage, e.g. 1234567890123.jpg.
	    if(savedInstanceState != null && savedInstanceState.containsKey("tempFile")){
	        tempFile = (File) savedInstanceState.getSerializable("tempFile");
	    }else{
	        tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath()+"/image/"), System.currentTimeMillis()+".jpg");
	    }
	}
	/**
	 * 检查目录是否存在，不存在则创建
	 */
	private static String checkDirPath(String dirPath) {
	    // Returns an empty string for null or empty input without touching the file system.
	    if (TextUtils.isEmpty(dirPath)) {
	        return "";
	    }
	    File dir = new File(dirPath);
	    if (!dir.exists()) {
	        dir.mkdirs();
	    }
	    return dirPath;
	}
	/**
	 * 保存拍照用的临时文件
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves the camera target so createCameraTempFile can restore it if the activity is
	    // recreated while the camera is open.
	    outState.putSerializable("tempFile", tempFile);
	}
	/**
	 * 打开截图界面
	 *
	 * @param uri
	 */
	public void gotoClipActivity(Uri uri) {
	    // Nothing is launched for a null URI, e.g. a gallery result with no data.
	    if (uri == null) {
	        return;
	    }
	    Intent intent = new Intent();
	    intent.setClass(PersonalInfoActivity.this, ClipImageActivity.class);
	    intent.putExtra("type", type);  
	    intent.setData(uri);
	    startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}
	/**
	 *
	 * 根据Uri返回文件绝对路径
	 * 兼容了file:///开头的 和 content://开头的情况
	 */
	public static String getRealFilePathFromUri(final Context context, final Uri uri) {
	    if ( null == uri ) return null;
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null )
	        data = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	        data = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	        Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( ImageColumns.DATA );
	                if ( index > -1 ) {
	                    data = cursor.getString( index );
	                }
	            }
	            // Runs for every non-null cursor, whether or not a row was found.
	            cursor.close();
	        }
	    }
	    return data;
	}
}
