/*
 * Shows one shop's details in two tabs: an introduction list loaded from the shop-detail request,
 * and a comment list fetched the first time the comments tab opens. BaseActivity's initView,
 * initEvents and init hooks build the screen; init needs the list views that initView looks up, so
 * initView must run first. A successful detail response fills the header, the auto-advancing image
 * pager, the introduction adapter and the favourite icon, and supplies the coordinates and ids
 * later clicks use. A background thread and the UI-thread viewHandler share the `what` page index
 * and the `isContinue` pause flag to turn the pager every four seconds.
 */
package com.cn.pelleria.activity.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.activity.leftmenu.RechargeActivity;
import com.cn.pelleria.adapter.ShopDetailCommentAdapter;
import com.cn.pelleria.adapter.ShopDetailIntroductionAdapter;
import com.cn.pelleria.common.SZY;
import com.cn.pelleria.entity.ShopComment;
import com.cn.pelleria.entity.ShopDetailEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.umeng.ShareUtils;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.CommonUtils;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.ImageUtil;
import com.cn.pelleria.utils.WaitDialog;
import com.cn.pelleria.view.CustomScrollView;
import com.cn.pelleria.view.ScrollListview;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ScrollListview mIntroductionLv;
	private ScrollListview mCommentLv;
	private ShopDetailIntroductionAdapter mIntroAdapter;
	private ShopDetailCommentAdapter mCommentAdapter;
	private TextView mIntroducionTab;
	private TextView mCommentTab;

	private LinearLayout mReloadLayout;
	private TextView mReloadView;
	private TextView mEmptyView;

	private CustomScrollView mScrollView;
	private ViewPager mTopPager = null;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private RelativeLayout mContentView;
	private ImageView mTopThumbView;
	private TextView mTagView;
	private TextView mLabelView;
	private TextView mShopTitleView;
	private ImageView mLogoView;
	private TextView mDistanceView;
	private TextView mPerView;
	private ImageView mConlectionView;
	private ImageView mShareView;
	private TextView mLocationView;
	private TextView mContactView;
	private TextView mVideoView;
	private TextView mWriteCommentView;
	private TextView mRechargeView;
	private ImageView mShopIamge;
	private WaitDialog mDialog;

	private View mLoadingLayout;
	private ImageView mLoadingView;
	private AnimationDrawable mAnimationDrawable;

	/**
	 * Index of the pager page the auto-scroll thread sends next. The worker thread advances it and
	 * onPageSelected on the UI thread overwrites it, so it is atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Written by the pager's touch listener on the UI thread and read by the auto-scroll thread.
	 * While it is false the thread sends no page changes.
	 */
	private volatile boolean isContinue = true;
	private static final int TAB_INTRODUCTION = 1;
	private static final int TAB_COMMENT = 2;
	/**
	 * Holds TAB_INTRODUCTION or TAB_COMMENT once initView has run. toComments and toIntroduce do
	 * nothing when asked for the tab already shown.
	 */
	private int mCurrentTab = 0;
	/**
	 * Last vertical scroll position reported by the scroll view. Each tab switch scrolls back to
	 * it, so changing tabs keeps the page where it was.
	 */
	private int mCurrentScrollY = 0;

	private List<ShopComment> mCommentList;
	private ShopDetailEntity mEntity;

	private PopupWindow mPopupWindow;
	private int offset = 0;// 动画图片偏移量
	private int bmpW;
	private Animation mShowActionRight, mHiddenActionRight;
	private Animation mShowActionLeft, mHiddenActionLeft;
	private Context mContext;
	/**
	 * These starting coordinates are what the location screen receives if the detail request has
	 * not succeeded. A successful load replaces them with the shop's latitude and longitude.
	 */
	String mLat = "39.915168";
	String mLng = "116.403875";

	/**
	 * Used as the result code set on back press and as the request code for WriteCommentActivity.
	 * onActivityResult reacts only to this request code.
	 */
	public static final int RESULT_COMMENTS = 1000;
	public static final int REQUEST_TORECHARGE = 1001;
	private int screenW;
	/**
	 * True when the shop is in the member's favourites. It decides the heart icon and whether the
	 * favourite request adds or removes.
	 */
	private boolean isConlection = false;

	/**
	 * The layout is set before super.onCreate, so it is already in place for anything the base
	 * class does with views during creation.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_detail);
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void initView() {
		super.initView();
		mScrollView = (CustomScrollView) findViewById(R.id.find_detail_scrollview);
		mTopThumbView = (ImageView) findViewById(R.id.find_detail_thumb);
		mTagView = (TextView) findViewById(R.id.find_detail_tag);
		mLabelView = (TextView) findViewById(R.id.find_detail_lable);
		mShopTitleView = (TextView) findViewById(R.id.find_detail_title);
		mLogoView = (ImageView) findViewById(R.id.find_detail_logo);
		mDistanceView = (TextView) findViewById(R.id.find_detail_distans);
		mPerView = (TextView) findViewById(R.id.find_detail_per);

		// The favourite and share icons live in the base class's title bar, so they are looked up
		// on mTitleView and not on the activity layout. Share is hidden here and favourite is
		// shown.
		mConlectionView = (ImageView) mTitleView
				.findViewById(R.id.other_title_right_like);
		mConlectionView.setVisibility(View.VISIBLE);

		mShareView = (ImageView) mTitleView
				.findViewById(R.id.other_title_right_report);
		mShareView.setVisibility(View.GONE);

		mLocationView = (TextView) findViewById(R.id.find_detail_location);
		mContactView = (TextView) findViewById(R.id.find_detail_contact);
		mVideoView = (TextView) findViewById(R.id.find_detail_video);
		mWriteCommentView = (TextView) findViewById(R.id.find_detail_writecomments);
		mRechargeView = (TextView) findViewById(R.id.find_detail_recharge);

		mIntroducionTab = (TextView) findViewById(R.id.find_detail_introduction);
		mCommentTab = (TextView) findViewById(R.id.find_detail_comments);
		mCommentTag = (ImageView) findViewById(R.id.find_detail_comments_tag);

		// The introduction tab is selected first. InitImageView reads mCommentTag, so it has to
		// run after mCommentTag is assigned just above.
		mCurrentTab = TAB_INTRODUCTION;
		mIntroducionTab.setSelected(true);
		InitImageView();

		mIntroductionLv = (ScrollListview) findViewById(R.id.find_detail_introductionlv);
		mCommentLv = (ScrollListview) findViewById(R.id.find_detail_commentlv);
		mContentView = (RelativeLayout) findViewById(R.id.find_detail_content);
		mContentView.setVisibility(View.GONE);
		mCommentLv.setVisibility(View.GONE);

		mEmptyView = (TextView) findViewById(R.id.loading_null);
		mEmptyView.setText(getString(R.string.message_null_friend));
		mReloadLayout = (LinearLayout) findViewById(R.id.loading_reload_layout);
		mReloadLayout.setBackgroundResource(R.color.white);
		mReloadView = (TextView) findViewById(R.id.loading_reload);
		mReloadLayout.setVisibility(View.GONE);
		// Retry only refetches when the comments tab is showing. The introduction is loaded once,
		// from init.
		mReloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentTab == TAB_COMMENT) {
					getCommentsData();
				}
			}
		});
		mShopIamge = (ImageView) findViewById(R.id.shop_iamge);

		// The "Shop" flag stays false until the user taps this image once; that click stores true,
		// so later visits hide it.
		if (!AppData.getInstance().getBoolean("Shop", false)) {
			mShopIamge.setVisibility(View.VISIBLE);
		} else {
			mShopIamge.setVisibility(View.GONE);
		}

		// The frame animation keeps running until the detail request succeeds or fails and hides
		// this layout.
		mLoadingLayout = findViewById(R.id.loading_layout);
		mLoadingView = (ImageView) mLoadingLayout
				.findViewById(R.id.selection_detail_loading);
		mAnimationDrawable = (AnimationDrawable) mLoadingView.getDrawable();
		mAnimationDrawable.start();
		mLoadingLayout.setVisibility(View.VISIBLE);
		initAnimations();
	}

	protected void initEvents() {
		super.initEvents();

		mLocationView.setOnClickListener(this);
		mContactView.setOnClickListener(this);
		mVideoView.setOnClickListener(this);
		mWriteCommentView.setOnClickListener(this);
		mRechargeView.setOnClickListener(this);

		mIntroducionTab.setOnClickListener(this);
		mCommentTab.setOnClickListener(this);

		mConlectionView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mShopIamge.setOnClickListener(this);
		// Records every scroll position so the tab switches can restore it.
		mScrollView
				.setScrollViewListener(new CustomScrollView.ScrollViewListener() {

					@Override
					public void onScrollChanged(CustomScrollView scrollView,
							int x, int y, int oldx, int oldy) {
						mCurrentScrollY = y;
					}
				});
	}

	/**
	 * The result is set before super.onBackPressed finishes the activity, so the caller always
	 * receives RESULT_COMMENTS when the user backs out.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_COMMENTS);
		super.onBackPressed();
	}

	/**
	 * Both adapters start with a null list and get their data when the responses arrive. The
	 * mIntroductionLv and mCommentLv assigned in initView must already exist here.
	 */
	@Override
	protected void init() {
		super.init();
		mIntroAdapter = new ShopDetailIntroductionAdapter(this, null);
		mIntroductionLv.setAdapter(mIntroAdapter);
		mCommentAdapter = new ShopDetailCommentAdapter(this, null);
		mCommentLv.setAdapter(mCommentAdapter);
		getIntroduceData();
	}

	private void initAnimations() {
		mShowActionRight = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_in_right);
		mShowActionLeft = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_in_left);
		mHiddenActionLeft = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_out_left);
		mHiddenActionRight = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_out_right);
	}

	/**
	 * Requests the shop detail for the "ShopID" intent extra. It sends empty coordinates and the
	 * stored member id, or an empty string when none is stored, which the response uses to report
	 * favourite and comment state.
	 */
	private void getIntroduceData() {
		String memberID = AppData.getInstance().getString(
				"memberid", "");
		VmxParams params = new VmxParams();
		params.put("shopId", getIntent().getStringExtra("ShopID"));
		params.put("longitude", "");
		params.put("latitude", "");
		params.put("memberId", memberID);
		VmatrixHandlerLogic.getInstance(this).post(
				"http://203.0.113.10/vmatrix/appShop/findShopDetail.do", params,
				new VmatrixHandlerLogic.OnOrderHandleListener() {
					@Override
					public void onSuccess(final String msg) {
						// A null parse result skips every update below.
						mEntity = GsonTools.getResult(msg,
								ShopDetailEntity.class);
						if (mEntity != null) {

							List<ShopDetailEntity.ShopImgList> imgsList = mEntity
									.getShopImgListTop();
							initViewPager(imgsList);

							mLogoView.setTag(mEntity.getBrandLogo());
							ImageUtil.setThumbnailView(mEntity.getBrandLogo(),
									new ImageUtil.ImageCallback() {
										@Override
										public void loadImage(
												ImageView imgView, Bitmap bitmap) {
											imgView.setImageBitmap(bitmap);
										}
									}, R.drawable.deafult_shop_logo, mLogoView,
									mContext, false,
									CommonUtils.px2dip(mContext, 120),
									CommonUtils.px2dip(mContext, 120));
							mLabelView.setText(mEntity.getKeyword());
							mShopTitleView.setText(mEntity.getShopName());

							mPerView.setText(getString(R.string.common_yuan,
									mEntity.getPrice()));

							mLocationView.setText(mEntity.getShopAddress());
							mContactView.setText(mEntity.getShopTele());

							setTitle(mEntity.getShopName());
							mIntroAdapter.setList(mEntity.getShopImgListDown());
							// A missing isCollection keeps the current flag. "0" means not a
							// favourite, and any other value means it is one.
							if (mEntity.getIsCollection() != null) {
								isConlection = !mEntity.getIsCollection()
										.equals("0");
							}
							if (isConlection) {
								mConlectionView
										.setImageResource(R.drawable.icon_liked);
							} else {
								mConlectionView
										.setImageResource(R.drawable.icon_like);
							}
							// The write-comment button is hidden when isComment is "1" and shown
							// for any other value, including null.
							mWriteCommentView.setVisibility("1"
									.equals(mEntity.getIsComment()) ? View.GONE
									: View.VISIBLE);

							mLoadingLayout.setVisibility(View.GONE);
							mContentView.setVisibility(View.VISIBLE);
							// The map screen opened by the location click uses these values.
							mLat = mEntity.getLatitude();
							mLng = mEntity.getLongitude();
						}
					}

					// On failure the spinner is hidden and the server message is toasted. The
					// content view stays hidden.
					@Override
					public void onFailure(String errorCode, final String msg) {
						System.out.println(msg);
						mLoadingLayout.setVisibility(View.GONE);
						BaseToast.show(ShopDetailActivity.this, msg);
					}
				});
	}

	/**
	 * Loads the comment list for the shop. Success shows either the list or the empty message;
	 * failure shows the retry button instead of the empty text.
	 */
	private void getCommentsData() {
		VmxParams params = new VmxParams();
		params.put("shopId", getIntent().getStringExtra("ShopID"));
		VmatrixHandlerLogic.getInstance(this).post(
				"http://203.0.113.10/vmatrix/appComment/getShopCommentList.do", params,
				new VmatrixHandlerLogic.OnOrderHandleListener() {
					@Override
					public void onSuccess(final String msg) {
						// The reload layout is hidden first, so a non-empty list leaves only the
						// comment list visible.
						mReloadLayout.setVisibility(View.GONE);
						// Both an empty body and the literal text "null" count as no comments. In
						// that case the empty text is shown without the retry button.
						if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
							mReloadLayout.setVisibility(View.VISIBLE);
							mReloadView.setVisibility(View.GONE);
							mEmptyView.setVisibility(View.VISIBLE);
						} else {
							Gson gson = new Gson();
							mCommentList = gson
									.fromJson(
											msg,
											new TypeToken<ArrayList<ShopComment>>() {
											}.getType());
							// Gson can return null or an empty list. Both are treated like an
							// empty response.
							if (mCommentList == null
									|| mCommentList.size() <= 0) {
								mReloadLayout.setVisibility(View.VISIBLE);
								mReloadView.setVisibility(View.GONE);
								mEmptyView.setVisibility(View.VISIBLE);
							} else {
								mCommentAdapter.setList(mCommentList);
								mCommentAdapter.notifyDataSetChanged();
								mCommentLv.setEmptyView(null);
							}
						}
					}

					// Failure shows the retry button and hides the empty text, so the user can
					// call this method again through mReloadView.
					@Override
					public void onFailure(String errorCode, final String msg) {
						System.out.println(msg);
						mReloadView.setVisibility(View.VISIBLE);
						mReloadLayout.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Shows a bottom sheet that can call the number in mContactView, which the detail load filled
	 * with the shop's phone. When that text is empty, nothing is shown.
	 */
	private void showPopupWindow() {
		LinearLayout menuView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pop_contact_layout, null);
		TextView call = (TextView) menuView.findViewById(R.id.contact_call);
		TextView cancel = (TextView) menuView.findViewById(R.id.contact_cancel);
		final String number = mContactView.getText().toString();
		if (!TextUtils.isEmpty(number)) {
			// Two spans split the text at the number: the label and its trailing space get
			// call_style0, and the number gets call_style1. For "Call 12-34", the length is 10 and
			// the number's length is 5, so the spans cover 0–5 and 5–10.
			SpannableString styledText = new SpannableString(
					getString(R.string.find_detail_call) + " " + number);
			styledText.setSpan(new TextAppearanceSpan(this,
					R.style.call_style0), 0, styledText.length()
					- number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(
					new TextAppearanceSpan(this, R.style.call_style1),
					styledText.length() - number.length(),
					styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			call.setText(styledText, TextView.BufferType.SPANNABLE);
			call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hyphens are removed before dialling, so "12-34" becomes "tel:1234".
					// ACTION_CALL starts the call without showing the dialer.
					String numb = number.replace("-", "");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + numb));
					startActivity(intent);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			// The window is created and configured once, then reused each time this method runs.
			if (mPopupWindow == null) {
				mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(false);
				mPopupWindow.setContentView(menuView);
				mPopupWindow.setAnimationStyle(R.style.popuStyle);
			}
			mPopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			mPopupWindow.update();
			menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Switches to the comments tab and fetches comments only while none are held. The fetch is
	 * asynchronous, so on the first visit the list is still empty below and the empty message
	 * shows until getCommentsData's success callback hides the reload layout.
	 */
	private void toComments() {
		if (mCurrentTab != TAB_COMMENT) {
			if (mCommentList == null || mCommentList.size() == 0) {
				getCommentsData();
			}
			mCommentTab.setSelected(true);
			mIntroducionTab.setSelected(false);

			mIntroductionLv.setVisibility(View.GONE);
			mIntroductionLv.startAnimation(mHiddenActionRight);

			mCommentLv.setVisibility(View.VISIBLE);
			mCommentLv.startAnimation(mShowActionLeft);

			// The indicator slides from offset to half the screen width in 300 ms. With screenW
			// 1080 and bmpW 200, offset is 170, so it moves from x=170 to x=540.
			Animation animation = new TranslateAnimation(offset,
					screenW / 2, 0, 0);// 平移动画
			animation.setFillAfter(true);// 动画终止时停留在最后一帧
			animation.setDuration(300);// 动画持续时间 300毫秒
			mCommentTag.startAnimation(animation);// 开始动画

			mCurrentTab = TAB_COMMENT;
			mScrollView.scrollTo(0, mCurrentScrollY);
			if (mCommentList == null || mCommentList.size() == 0) {
				mReloadLayout.setVisibility(View.VISIBLE);
				mEmptyView
						.setText(getString(R.string.message_null_shopcomment));
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mReloadLayout.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reverses toComments: it shows the introduction list and shows the empty introduction message
	 * only when the detail entity never loaded.
	 */
	private void toIntroduce() {
		if (mCurrentTab != TAB_INTRODUCTION) {
			mCommentTab.setSelected(false);
			mIntroducionTab.setSelected(true);

			mCommentLv.setVisibility(View.GONE);
			mCommentLv.startAnimation(mHiddenActionLeft);

			mIntroductionLv.setVisibility(View.VISIBLE);
			mIntroductionLv.startAnimation(mShowActionRight);

			mCurrentTab = TAB_INTRODUCTION;

			// Using the same numbers, screenW 1080 and offset 170, the indicator slides from x=710
			// back to x=0.
			Animation animation = new TranslateAnimation(screenW / 2 + offset, 0, 0, 0);// 平移动画
			animation.setFillAfter(true);// 动画终止时停留在最后一帧
			animation.setDuration(300);// 动画持续时间 300毫秒
			mCommentTag.startAnimation(animation);// 开始动画

			mScrollView.scrollTo(0, mCurrentScrollY);
			if (mEntity == null) {
				mReloadLayout.setVisibility(View.VISIBLE);
				mEmptyView.setText(getString(R.string.message_null_shopintroduce));
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mReloadLayout.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	private ImageView mCommentTag;

	/**
	 * Measures the tab indicator image and the screen width, then centres the indicator within the
	 * first half of the screen by setting its image matrix.
	 */
	private void InitImageView() {

		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.tabbar_yellow).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;// 获取分辨率宽度
		// The offset is half the space left beside the image in one half-screen. For example,
		// (1080/2 − 200)/2 = 170 pixels.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCommentTag.setImageMatrix(matrix);// 设置动画初始位置
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (mDialog != null) {
				mDialog.dismiss();
			}
			ShopDetailActivity.this.finish();
			switch (msg.what) {
			case 0:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "登录数据异常");
				break;
			case -2:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "用户名不存在");
				break;
			case -1:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "用户密码出错");
				break;
			case -3:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "子账号已过期");
				break;
			case -4:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "在线人数已达上限");
				break;
			case -5:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "摄像头已到期");
				break;
			case -6:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "服务器维护");
				break;
			case -7:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "连接服务器超时");
				break;
			case -8:
				startPlayActivity();
				BaseToast.show(ShopDetailActivity.this, "获取列表超时");
				break;
			default:
				break;
			}
		}
	};

	private void startPlayActivity() {
		Intent toPlay = new Intent(ShopDetailActivity.this,
				PlayActivity.class);
		toPlay.putExtra("isHaveCamera", false);
		startActivity(toPlay);
	}

	/**
	 * A single handler serves every view that registered this activity as its listener,
	 * dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The write-comment, recharge, video and favourite branches read mEntity, which the detail
		// request sets. Favourite is the only branch that checks it for null.
		case R.id.find_detail_writecomments:
			Intent commentIntent = new Intent(this,
					WriteCommentActivity.class);
			commentIntent.putExtra("ShopID", mEntity.getShopId());
			startActivityForResult(commentIntent, RESULT_COMMENTS);
			break;
		// RechargeActivity receives the shop's id and name under the "brandID" and "brandName"
		// keys.
		case R.id.find_detail_recharge:
			Intent in = new Intent(this, RechargeActivity.class);
			in.putExtra("brandID", mEntity.getShopId());
			in.putExtra("brandName", mEntity.getShopName());
			startActivityForResult(in, REQUEST_TORECHARGE);
			break;
		case R.id.find_detail_location:
			Intent location = new Intent(this, LocationMapActivity.class);
			location.putExtra("Lat", mLat);
			location.putExtra("Lng", mLng);
			location.putExtra("ShopName", mTitleText.getText().toString());
			startActivity(location);
			break;
		case R.id.find_detail_contact:
			showPopupWindow();
			break;
		// The camera server address and port are copied into SZY's static fields before any check,
		// so they change even when the video screen does not open.
		case R.id.find_detail_video:
			String szy_username = mEntity.getSzy().getSzyUserName();
			String szy_pwd = mEntity.getSzy().getSzyPassword();
			// A port that is not a number becomes 0, and the check below treats 0 as a missing
			// setting. For example, the port "abc" ends in the message_null_video toast.
			SZY.SERVER_IPADDRESS = new String[] { mEntity.getSzy().getSzyIp() };
			try {
				SZY.SERVER_PORT = Integer
						.valueOf(mEntity.getSzy().getSzyPort());
			} catch (NumberFormatException e) {
				SZY.SERVER_PORT = 0;
			}

			// The network check comes first, so when offline only the connection toast appears,
			// even if the credentials are missing too.
			if (!AndroidUtil.isNetworkConnected(this)) {
				BaseToast.show(this, "网络连接失败，请重新连接");
				break;
			}
			if (TextUtils.isEmpty(szy_username) || TextUtils.isEmpty(szy_pwd)
					|| TextUtils.isEmpty(SZY.SERVER_IPADDRESS[0])
					|| SZY.SERVER_PORT == 0) {
				BaseToast
						.show(this, getString(R.string.message_null_video));
				break;
			}

			startVideoListActivity(szy_username, szy_pwd);

			break;
		case R.id.find_detail_introduction:
			toIntroduce();
			break;
		case R.id.find_detail_comments:
			toComments();
			break;
		// Hides the image permanently by storing the "Shop" flag that initView reads.
		case R.id.shop_iamge:

			mShopIamge.setVisibility(View.GONE);
			AppData.getInstance().setBoolean("Shop", true);

			break;
		case R.id.other_title_right_report:
			ShareUtils shareUtil = new ShareUtils(this);
			shareUtil.postShare(this);
			break;
		// Toggles the favourite on the server. The local flag and icon change only after the
		// request succeeds.
		case R.id.other_title_right_like:
			if (mEntity == null) {
				break;
			}
			String memberID = AppData.getInstance().getString(
					"memberid", "");
			VmxParams params = new VmxParams();
			params.put("memberId", memberID);
			// Type 2 is sent when the shop is already a favourite and type 1 when it is not.
			params.put("collectionType", isConlection ? 2 : 1);
			params.put("relatedType", "2");
			params.put("relatedId", mEntity.getShopId());
			VmatrixHandlerLogic.getInstance(this).post(
					"http://203.0.113.10/vmatrix/appCollection/insert.do", params,
					new VmatrixHandlerLogic.OnOrderHandleListener() {
						@Override
						public void onSuccess(final String msg) {
							// The toast is chosen before the flag flips, so it describes the
							// action that just succeeded.
							BaseToast.show(ShopDetailActivity.this,
									isConlection ? getString(R.string.message_success_del_conlection)
											: getString(R.string.message_success_add_conlection));
							isConlection = !isConlection;
							if (isConlection) {
								mConlectionView
										.setImageResource(R.drawable.icon_liked);
							} else {
								mConlectionView
										.setImageResource(R.drawable.icon_like);
							}
						}

						@Override
						public void onFailure(String errorCode,
								final String msg) {
							BaseToast.show(ShopDetailActivity.this,
									isConlection ? getString(R.string.message_faild_del_conlection)
											: getString(R.string.message_faild_add_conlection));
						}
					});
			break;
		}
	}

	/**
	 * Cancelled results are ignored. Of the request codes, only RESULT_COMMENTS is handled here;
	 * the recharge result falls to the default.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a comment is written, the list is refetched and the comments tab is shown.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case RESULT_COMMENTS:
			getCommentsData();
			toComments();
			mWriteCommentView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one indicator dot and one page ImageView per image. It then starts a thread that
	 * sends the current index to viewHandler and advances it every four seconds until the activity
	 * is destroyed.
	 */
	private void initViewPager(List<ShopDetailEntity.ShopImgList> imgsList) {
		List<View> views = new ArrayList<View>();
		mTopPager = (ViewPager) findViewById(R.id.find_detail_top_pager);
		ViewGroup group = (ViewGroup) findViewById(R.id.find_detail_viewGroup);
		// Old dots are removed first so the group holds exactly one dot per image in the current
		// response.
		group.removeAllViews();
		imageViews = new ImageView[imgsList.size()];
		for (int i = 0; i < imgsList.size(); i++) {
			imageView = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// The first dot starts focused to match page 0. onPageSelected updates the dots after
			// that.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}

			group.addView(imageViews[i]);
		}
		for (int i = 0; i < imgsList.size(); i++) {
			ImageView imgView = new ImageView(this);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(imgView);
		}

		mTopPager.setAdapter(new ShopDetailTopAdapter(imgsList, views));
		mTopPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Touching pauses auto-advance on down or move and resumes it on up or any other action.
		// Returning false lets the pager still handle the swipe.
		mTopPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// The thread sends the index first and then advances it, so page 0 is requested at start
		// and the next page four seconds later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isDestroyed()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}

	/**
	 * This Handler is created with the activity, on the main thread, so setCurrentItem runs on the
	 * UI thread even though the auto-scroll thread sends the messages.
	 */
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mTopPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Called only from the auto-scroll thread. It advances `what`, wraps it to 0 past the last
	 * page, and then sleeps four seconds. With 3 images, index 2 becomes 3 and is reset to 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			// wrap around to the first page
			what.set(0);
		}
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Keeps the dots and the auto-scroll index in step with the page shown, whether the user
	 * swiped there or viewHandler moved there.
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Storing the selected page makes auto-advance continue from the page the user swiped
			// to.
			what.getAndSet(arg0);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.banner_dian_focus);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}

	}

	/**
	 * Serves the pages from the pre-built view list, one per image. Each image is loaded only when
	 * its page is instantiated.
	 */
	private final class ShopDetailTopAdapter extends PagerAdapter {

		private List<ShopDetailEntity.ShopImgList> mImgs = null;
		private List<View> mViews = null;

		public ShopDetailTopAdapter(List<ShopDetailEntity.ShopImgList> imgsList,
				List<View> views) {
			super();
			this.mImgs = imgsList;
			this.mViews = views;
		}

		/**
		 * Pages are removed by position but kept in mViews, so the same ImageView is reused if the
		 * page is instantiated again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imgView = (ImageView) mViews.get(position);
			// The image URL is set as the view's tag before loading, in the same way the logo is
			// handled in getIntroduceData.
			imgView.setTag(mImgs.get(position).getShopImgView());
			ImageUtil.setThumbnailView(mImgs.get(position).getShopImgView(),
					new ImageUtil.ImageCallback() {

						@Override
						public void loadImage(ImageView imgView, Bitmap bitmap) {
							imgView.setScaleType(ImageView.ScaleType.FIT_XY);
							imgView.setImageBitmap(bitmap);
						}
					}, R.drawable.deafult_image, (ImageView) mViews
							.get(position), getApplicationContext(), false, 0, 0);
			((ViewPager) container).addView(mViews.get(position), 0);
			return mViews.get(position);
		}

		/**
		 * instantiateItem returns the page view itself, so identity comparison matches each page
		 * to its key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Passes the camera credentials under the "szy_username" and "szy_pwd" keys. The server
	 * address and port travel only through SZY's static fields set in onClick.
	 */
	private void startVideoListActivity(String szy_username, String szy_pwd) {
		Intent toVideo = new Intent(ShopDetailActivity.this,
				VideoListActivity.class);
		toVideo.putExtra("szy_username", szy_username);
		toVideo.putExtra("szy_pwd", szy_pwd);
		startActivity(toVideo);
	}
}
