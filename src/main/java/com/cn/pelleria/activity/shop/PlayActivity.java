/*
 * Plays live camera streams in a swipeable pager, one page per node copied from
 * VideoListActivity.mCurrentNodesList, opening at the "position" extra. init either starts the
 * current page's stream or, when the "isHaveCamera" extra is false, hides the player and shows a
 * text message instead. A non-1 flag, page swipes and startVideo start a stream by server address,
 * port, node id and login credentials; a flag of 1 and loadPlay use the parent and node ids of the
 * "nodeinfo" extra. Swiping stops the previous page's player after 500 ms and starts the new one.
 * mHandler takes the adapter's messages, closing the loading dialog and showing tips. The static
 * PLAY flag, set when another activity returns a result, makes the next onStart restart playback;
 * stop, back and destroy stop the current player.
 */
package com.cn.pelleria.activity.shop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.adapter.CameraViewAdapter;
import com.cn.pelleria.adapter.CameraViewAdapter.Holder;
import com.cn.pelleria.adapter.CameraViewPager;
import com.cn.pelleria.common.SZY;
import com.cn.pelleria.entity.MyNodeinfo;
import com.cn.pelleria.http.SZYLoginLogic;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.LogF;
import com.cn.pelleria.utils.Utils;
import com.cn.pelleria.utils.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

@SuppressLint({ "HandlerLeak", "InlinedApi", "NewApi" })
public class PlayActivity extends BaseActivity {

	
	private static final int DELAY_REQUEST_DATA = 1000;
	public static final int PLAY_ACTIVITY = 2000;
	
    // Static, so shared by every instance; set by onActivityResult and cleared by onStart after
    // one restart.
    public static boolean PLAY = false;
	// 播放翻页控件
    private CameraViewPager mCameraPager;
    // 当前显示视频位置
    private int mCurrentPosition = 0;
    
    private WaitDialog mDialog;

    private LinearLayout mIndicatorLayout;
    //设置子账户的节点列表链表
    private LinkedList<MyNodeinfo> mCameraNodesList;
    //列表传过来的节点
    private MyNodeinfo mNodeInfo;
    //流程标志
    private int nFlag;
//    给空未开通设备的标题
    String mShopName="";
    private LinearLayout mLayoutPlay;
    private TextView mRefreshTV;
    private TextView mMoneyRankingTV;
    private TextView mPerCustomersTV;
    private TextView mPerOrderTV;
    private TextView mRateTurnOverTV;
    private TextView mTotalCustomersTV;
    private TextView mTotalItemsSalesTV;
    private TextView mTotalOrdersTV;
    private TextView mTotalRankingTV;
    private TextView mTotalTurnOversTV;
    private TextView mTotaltransactionsTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_play);
    	// Defaults are flag 1 and position 0 when the extras are absent.
    	mNodeInfo = (MyNodeinfo) getIntent().getSerializableExtra("nodeinfo");
        nFlag = getIntent().getIntExtra("flag", 1);
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        super.onCreate(savedInstanceState);
    }
    
    /**
	  * 初始化View
	  */
	 
	@SuppressLint({ "HandlerLeak", "NewApi" })
	@Override
	protected void initView() {
	  // 视频播放区域
		mLayoutPlay = (LinearLayout) findViewById(R.id.llayout_playview);
		Display dis = getWindowManager().getDefaultDisplay();
		// Pager height is two thirds of the display height, e.g. 1920 px gives 1280 px.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dis.getHeight()*2/3);
		param.gravity = Gravity.CENTER;
		mCameraPager = new CameraViewPager(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayoutPlay.setLayoutParams(params);
		mLayoutPlay.addView(mCameraPager, param);
		
		mRefreshTV = (TextView) findViewById(R.id.clicktorefresh);
		
		super.initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs only after a result came back, then clears the flag so plain restarts don't replay.
		if (PLAY) {
            loadPlay();
            PLAY = false;
        } 
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopVideo();	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// Creates the dialog once and shows it only if hidden, so repeated calls don't stack dialogs.
	private void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = new WaitDialog(this, "", R.drawable.loading_animation);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Set for any request or result code, so the next onStart reloads the stream.
        PLAY = true;
	}
	
	/**
     * 重新加载播放
     */
    private void loadPlay() {
    	// Restarts with the "nodeinfo" extra's ids whatever page is shown, then scrolls the pager
    	// to mCurrentPosition.
    	View view = mCameraPager.findViewFromObject(mCurrentPosition);
        if (view != null) {
            Holder holder = (Holder) view.getTag();
            int nRet = holder.mPlayView.startPlay(
                    mNodeInfo.getsParentId(),
                    mNodeInfo.getsNodeId());
            // 201 shows the expired-camera tip and 202 the offline tip; other return values show
            // nothing.
            if (nRet == 201) {
                showTips("摄像头到期");
            } else if (nRet == 202) {
                showTips("摄像头不在线");
            }
        }
        mCameraPager.setCurrentItem(mCurrentPosition);
    }
	
	@Override
	protected void init() {
		// The extra defaults to true, so only an explicit false takes the no-camera path.
		if (getIntent().getBooleanExtra("isHaveCamera", true)) {
			showLoadingDialog();
			mRefreshTV.setVisibility(View.GONE);
			mShopName=getIntent().getStringExtra("name");
			setTitle(mNodeInfo.getsNodeName());
			mCameraNodesList =new LinkedList<MyNodeinfo>();
			// Copies the node references into a new list, so later changes to the static list
			// don't change the pages.
			mCameraNodesList.addAll(VideoListActivity.mCurrentNodesList);
			// The adapter gets mHandler, so its status messages reach mHandler.handleMessage,
			// which dismisses the loading dialog.
			CameraViewAdapter viewAdapter = new CameraViewAdapter(mCameraPager, mCameraNodesList, mHandler);
			viewAdapter.setCurrentPosition(mCurrentPosition);
			mCameraPager.setAdapter(viewAdapter);
			mCameraPager.setOnPageChangeListener(mPagerChangeListener);
			// If no page view exists for the position yet, nothing starts here and the dialog
			// stays up.
			View view = mCameraPager.findViewFromObject(mCurrentPosition);
			//给初始位置设置值
			if (view != null) {
				Holder holder = (Holder) view.getTag();
				if (nFlag == 1) {
					int nRet = holder.mPlayView.startPlay(mNodeInfo.getsParentId(), mNodeInfo.getsNodeId());
					if (nRet == 201) {
						showTips("摄像头到期");
					} else if (nRet == 202) {
						showTips("摄像头不在线");
					}
				} else {
					holder.mPlayView.startPlay(
					        SZY.SERVER_IPADDRESS,
					        SZY.SERVER_PORT,
					        mNodeInfo.getsNodeId(),
					        SZYLoginLogic.getInstance().getUserName(),
					        SZYLoginLogic.getInstance().getPassword());
				}
			}
			mCameraPager.setCurrentItem(mCurrentPosition);
		} else {
			// No camera: the refresh text replaces the player and the title falls back to the
			// "name" extra.
			mRefreshTV.setVisibility(View.VISIBLE);
			mShopName=getIntent().getStringExtra("name");
			setTitle(mShopName);
			if (!getIntent().getBooleanExtra("isHaveCamera", true)) {
				mRefreshTV.setText("未开通视频服务");
			} else {
				mRefreshTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SZYLoginLogic.getInstance().setLoginHandler(mLoginHandler);
						SZYLoginLogic.getInstance().szyLogin(SZY.szy_username,SZY.szy_password,Utils.getDeviceKey(PlayActivity.this));
					}
				});
			}
		}
		super.init();
	}
	
	/**
     * 开始视频
     */
    private void startVideo() {
        if (mCameraPager != null) {
            View view = mCameraPager.findViewFromObject(mCurrentPosition);
            if (view != null) {
                final Holder holder = (Holder) view.getTag();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.mPlayView.startPlay(
                                    SZY.SERVER_IPADDRESS,
                                    SZY.SERVER_PORT,
                                    mCameraNodesList.get(mCurrentPosition).getsNodeId(),
                                    SZYLoginLogic.getInstance().getUserName(),
                                    SZYLoginLogic.getInstance().getPassword());
                        }
                    });
            }
        }
        showProgress();
    }
    
    // Returns the day seven days before today as yyyy-MM-dd; Calendar.add rolls back across month
    // and year ends.
    public String getStatetime() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -7);
        return sdf.format(c.getTime());
    }
    
    /**
     * 停止视频
     */
    private void stopVideo() {
        // Stops only the player on the current page; other pages are left as they are.
        if (mCameraPager != null) {
            View view = mCameraPager.findViewFromObject(mCurrentPosition);
            if (view != null) {
                Holder holder = (Holder) view.getTag();
                holder.mPlayView.Stop();
            }
        }
    }

    /**
     * 显示视频缓冲图
     */
    private void showProgress() {
        View view = mCameraPager.findViewFromObject(mCurrentPosition);
        if (view != null) {
            Holder holder = (Holder) view.getTag();
        }
    }

    /**
     * 隐藏视频缓冲图
     */
    private void hideProgress() {
        // Makes the current page's player view visible again.
        View view = mCameraPager.findViewFromObject(mCurrentPosition);
        if (view != null) {
            Holder holder = (Holder) view.getTag();
            holder.mPlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提示信息
     * @param sMsg
     */
    private void showTips(String sMsg) {
        // Reveals the player before the toast so the tip is not shown over a hidden view.
        hideProgress();
        BaseToast.show(PlayActivity.this, sMsg);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Display size after the change, used for the landscape full-screen size.
        WindowManager vm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = vm.getDefaultDisplay().getWidth(); // 设备宽度
        int height = vm.getDefaultDisplay().getHeight(); // 设备高度
        if(mCameraPager!=null){
        	// The pager is detached first because a view can have only one parent; adding it again
        	// while still attached would throw.
        	mLayoutPlay.removeView(mCameraPager);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	mTitleView.setVisibility(View.GONE);
        	mLayoutPlay.setVisibility(View.VISIBLE);
        	if(mCameraPager!= null){
        		// Landscape: the title bar is hidden and both the container and pager take the
        		// full display size.
        		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        		mLayoutPlay.setLayoutParams(layout);
        		ActionBar.LayoutParams  params = new ActionBar.LayoutParams(width, height);
        		mLayoutPlay.addView(mCameraPager,params);
        		mCameraPager.postInvalidate();
        	}
        	
        	
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	 Display dis = getWindowManager().getDefaultDisplay();
        	// Portrait: container and pager are one third of the display height, e.g. 1920 px
        	// gives 640 px.
        	RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dis.getHeight()/3);
        	mLayoutPlay.setLayoutParams(layout);
        	mLayoutPlay.setVisibility(View.VISIBLE);
        	mTitleView.setVisibility(View.VISIBLE);
   	     	if (mCameraPager != null) {
   	     		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dis.getHeight()/3);
   	     		mLayoutPlay.addView(mCameraPager,lParams);
		        mCameraPager.postInvalidate();
        	}
        	
        }
        }
    }
	
    /**
	 * 监听屏幕页面滑动
	 */
    OnPageChangeListener mPagerChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The title follows the selected node's name even when the same page is reselected.
			setTitle(mCameraNodesList.get(arg0).getsNodeName());
			if (arg0 != mCurrentPosition) {
				View view = mCameraPager.findViewFromObject(mCurrentPosition);
	            if (view != null) {
	                final Holder holder = (Holder) view.getTag();

	                // The old page's holder is captured before mCurrentPosition changes, so the
	                // delayed stop hits the old player 500 ms later.
	                mHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        holder.mPlayView.Stop();
	                    }
	                }, 500);
	            }

	            mCurrentPosition = arg0;
	            view = mCameraPager.findViewFromObject(mCurrentPosition);
	            if (view != null) {
	                final Holder holder = (Holder) view.getTag();
	                // Captured as final so the posted start uses the selected node even if another
	                // swipe follows.
	                final int position = arg0;

	                showLoadingDialog();
	                mHandler.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	holder.mPlayView.startPlay(
	                                SZY.SERVER_IPADDRESS,
	                                SZY.SERVER_PORT,
	                                mCameraNodesList.get(position).getsNodeId(),
	                                SZYLoginLogic.getInstance().getUserName(),
	                                SZYLoginLogic.getInstance().getPassword());
	                    }
	                });

	                showProgress();
	            }
			}
		}
	
	};
	
    // Every message first closes the loading dialog; 100 reveals the player and 101 to 103 show
    // the message text as a tip.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mDialog.dismiss();
           
            switch (msg.what) {
            case 100:
            	hideProgress();
            	break;
            case 101:
            	showTips((String) msg.obj);
            	break;
            case 102:
            	showTips((String) msg.obj);
            	break;
            case 103:
            	showTips((String) msg.obj);
            	break;
            }
        }
    };
	
    // Receives the login result: 1 closes this screen and opens VideoListActivity, listed negative
    // codes and 0 show a toast, any other code is ignored; msg.obj is logged as a String.
    private Handler mLoginHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			LogF.d("PlayActivity", (String)msg.obj);
			switch (msg.what) {
			case 1://登录成功
				finish();
				Intent intent = new Intent(PlayActivity.this,VideoListActivity.class);
				startActivity(intent);
				break;
			case 0:
				BaseToast.show(PlayActivity.this, "登录数据异常");
				break;
			case -1://账号/密码错误
				BaseToast.show(PlayActivity.this, "用户密码出错");
				break;
			case -2://用户名不存在
				BaseToast.show(PlayActivity.this, "用户名不存在");
				break;
			case -3://用户已过期
				BaseToast.show(PlayActivity.this, "子账号已过期");
				break;
			case -4://在线人数已达上限
				BaseToast.show(PlayActivity.this, "在线人数已达上限");
				break;
			case -5://摄像头已到期
				BaseToast.show(PlayActivity.this, "摄像头已到期");
				break;
			case -6://服务器维护
				BaseToast.show(PlayActivity.this, "服务器维护");
				break;
			case -7:
				BaseToast.show(PlayActivity.this, "连接服务器超时");
				break;
			case -8:
				BaseToast.show(PlayActivity.this, "获取列表超时");
				break;

			default:
				break;
			}
			
		}
	};
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back stops the current player before finishing and consumes the key so the default
            // handling doesn't run.
            case KeyEvent.KEYCODE_BACK:
            	stopVideo();
            	finish();
            	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onDestroy() {
		// Stops the current page's player again in case onStop did not run first.
		stopVideo();
		super.onDestroy();
	}

}
