/*
 * Decides the first screen at launch. On a first run it shows a three-page swipe guide. Afterwards
 * it either opens FirstActivity or logs in silently with a stored username and password. The
 * Splash flag in AppData becomes true only when the last guide page is tapped, so every launch
 * shows the guide until then. The silent login saves the returned MemberId and a login flag and
 * replaces the task with MainActivity. On failure it goes to LoginActivity, and with no network it
 * goes to FirstActivity.
 */
package com.cn.pelleria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cn.pelleria.R;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;

import java.util.ArrayList;
import java.util.Map;

public class SplashActivity extends Activity {
	private ViewPager mViewPager;
    // 滑动页面集合  
    private ArrayList<View> mPageViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slpash);
		// The flag is stored as a string. Anything other than exactly "true", including the
		// "false" default when it is missing, shows the guide.
		String ISFirst = AppData.getInstance().getString("Splash", "false");
		if ("true".equals(ISFirst)) {
			String username = AppData.getInstance().getString("username", null);
			String password = AppData.getInstance().getString("password", null);
			// If either stored credential is missing, auto-login is skipped and FirstActivity
			// opens.
			if (TextUtils.isEmpty(username)||TextUtils.isEmpty(password)) {
				Intent in = new Intent(SplashActivity.this, FirstActivity.class);
				startActivity(in);
				finish();
			}else {
				login(username, password);
			}
		
			
		}else {
			init();
		}
	}
	
	private void init() {
		
        // The three image pages are built in code. The adapter and the page listener both index
        // this list, so index 2 is the last page.
        mPageViews = new ArrayList<View>();
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(R.drawable.guide_one_bg);
        ImageView iv1 = new ImageView(this);
        iv1.setBackgroundResource(R.drawable.guide_two_bg);
        ImageView iv2 = new ImageView(this);
        iv2.setBackgroundResource(R.drawable.guide_three_bg);
        mPageViews.add(iv);
        mPageViews.add(iv1);
        mPageViews.add(iv2);
        mViewPager = (ViewPager)findViewById(R.id.guidePages);
        // 数据适配器  
        PagerAdapter mPagerAdapter = new GuidePageAdapter();
        // 绑定适配器  
        mViewPager.setAdapter(mPagerAdapter);
        // 绑定回调  
        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }
	
	// 指引页面更改事件监听器，滑到最后一页时点击页面进入  
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The click listener is attached only once the last page (index 2) is selected, so
            // tapping earlier pages does nothing. Tapping the last page records Splash as true so
            // the guide is not shown again.
            if (2 == arg0) {
            	mPageViews.get(arg0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppData.getInstance().setString("Splash", "true");
						Intent in = new Intent(SplashActivity.this, FirstActivity.class);
						startActivity(in);
						finish();
					}
				});
            }
        }
    }
	//数据适配器  
    class GuidePageAdapter extends PagerAdapter {

        // 展示的页面个数  
        @Override
        public int getCount() {
            // The page count follows the list, so adding an image here adds a page. The last-page
            // index checked in onPageSelected would then also need to change.
            return mPageViews.size();
        }

        // 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可  
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // 销毁position位置的界面  
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        // 将要显示的ImageView 加入到ViewGroup中，然后作为返回值返回  
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));

            return mPageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; the pages are rebuilt from mPageViews.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }
    
    private void login(String username, String pwd) {

		// Without a network no request is made, and the user goes to FirstActivity.
		if (!AndroidUtil.isNetworkConnected(this)) {
			BaseToast.show(this, getString(R.string.network_unconnection));
			Intent in = new Intent(SplashActivity.this, FirstActivity.class);
			startActivity(in);
			finish();

		} else {

			VmxParams params = new VmxParams();
			params.put("loginName", username);
			params.put("password", pwd);
			VmatrixHandlerLogic.getInstance(SplashActivity.this).post(
					"http://203.0.113.10/vmatrix/appMember/appLogin.do", params, new VmatrixHandlerLogic.OnOrderHandleListener() {

						@Override
						public void onSuccess(String msg) {

							Map<String, Object> map = GsonTools.getMapData(msg);

							Intent loginIntent = new Intent(SplashActivity.this,
									MainActivity.class);

							// MemberId from the reply is stored as memberid, and LoginStatus is
							// set to true before MainActivity opens.
							String memberID = map.get("MemberId").toString();
							AppData.getInstance().setString("memberid",
									memberID);
							AppData.getInstance().setBoolean("LoginStatus", true);

							// These flags clear the existing task, so back from MainActivity does
							// not return to the splash screen.
							loginIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(loginIntent);
							finish();
						}

						@Override
						public void onFailure(String errorCode, String msg) {
							// Any failure shows the server's message and sends the user to
							// LoginActivity to log in by hand.
							BaseToast.show(SplashActivity.this, msg);
							Intent in = new Intent(SplashActivity.this, LoginActivity.class);
							startActivity(in);
							finish();
						}
					});
		}
	}

}
