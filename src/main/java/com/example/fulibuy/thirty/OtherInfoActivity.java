/*
 * Shows another user's profile screen for the id passed in the "fid" extra. onCreate reads that
 * id, inflates the layout and calls init_view, which builds three tab fragments for the same id,
 * hooks them to a ViewPager through MyPagerAdapter and a SlidingTabLayout, and then starts the
 * profile request. The request's callback fills the header: it shows the name and avatar, and sets
 * a level badge chosen from the "division" value. If the server answers "n", it shows the server's
 * message instead.
 */
package com.example.fulibuy.thirty;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.fragment.OtherInfoFragment1;
import com.example.fulibuy.fragment.OtherInfoFragment2;
import com.example.fulibuy.fragment.OtherInfoFragment3;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SlidingTabLayout;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfoActivity extends FragmentActivity implements OnTabSelectListener{

    /**
     * User id from the launching intent; it is given to every tab fragment and sent as the "uid"
     * request parameter, and it is null if the extra is absent.
     */
    private String fid;
    /**
     * Set to this in init_view so the anonymous response handler, where this means the handler,
     * can still build its Toast.
     */
    private Context context;
    private TextView text_name;
    private ImageView image_logo,image_dengji;
    /**
     * Page order for the pager; index i here pairs with mTitles[i], so the two must stay the same
     * length and order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private final String[] mTitles = {"福购记录", "中奖记录", "TA的晒单"};
    private MyPagerAdapter mAdapter;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws, so this line
        // has to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fid = getIntent().getStringExtra("fid");
        setContentView(R.layout.luckybag);
        init_view();
    }

    private void init_view() {
        context = this;
        imageLoader=ImageLoader.getInstance();
        text_name = (TextView) findViewById(R.id.text_name);
        image_logo = (ImageView) findViewById(R.id.image_logo);
        image_dengji = (ImageView) findViewById(R.id.image_dengji);
        // The order of these three adds is the tab order, matching "福购记录", "中奖记录", "TA的晒单" in
        // mTitles.
        mFragments.add(OtherInfoFragment1.getInstance(context,fid));
        mFragments.add(OtherInfoFragment2.getInstance(context,fid));
        mFragments.add(OtherInfoFragment3.getInstance(context,fid));
        View decorView = getWindow().getDecorView();
        ViewPager vp = (ViewPager) ViewFindUtils.find(decorView, R.id.vp_otherinfo);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);

        SlidingTabLayout tabLayout = (SlidingTabLayout) ViewFindUtils.find(decorView, R.id.tl_otherinfo);
        tabLayout.setViewPager(vp);
        tabLayout.setOnTabSelectListener(this);
        vp.setCurrentItem(0);
        // Runs last because its callback writes into text_name, image_logo and image_dengji, which
        // must already be looked up.
        init_getInfo();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void init_getInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", fid);
        client.post("https://m.shop.example/Wap/Single/uidDetail", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.i("ta的福袋",response+"");
                try {
                    // getString throws if "ok" is missing, which lands in the catch below; any
                    // value other than "n" is handled as success.
                    String ok = response.getString("ok");
                    if ("n".equals(ok)) {
                        Toast.makeText(context,response.getString("info"),Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject res = response.getJSONObject("data");
                        text_name.setText(res.getString("username"));
                        imageLoader.displayImage(res.getString("avatar"),image_logo);
                        // level badge images by division name
                        String level = res.getString("division");
                        if("福娃".equals(level)){
                            imageLoader.displayImage("drawable://" + R.drawable.v1, image_dengji);
                        }else if("福童".equals(level)){
                            imageLoader.displayImage("drawable://" + R.drawable.v2, image_dengji);
                        }else if("福星".equals(level)){
                            imageLoader.displayImage("drawable://" + R.drawable.v3, image_dengji);
                        }else if("福将".equals(level)){
                            imageLoader.displayImage("drawable://" + R.drawable.v4, image_dengji);
                        }else if("福帅".equals(level)){
                            imageLoader.displayImage("drawable://" + R.drawable.v5, image_dengji);
                        }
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

    public void back(View v) {
        finish();
    }

    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Serves the pages from the outer mFragments and mTitles lists, so getCount is 3 and, for
     * example, position 1 yields the second fragment under the second title.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
