/*
 * Loads and shows the details of one discount selection, and lets the user like it or open its
 * shop. init reads the DiscountID and BrandId extras and the stored member id, posts them, and
 * parses the reply into a SelectionDetailInfoEntity. onSuccess fills the header, brand, price or
 * slogan, validity and detail-image list, then swaps the loading layout for the content. mEntity
 * and isConlection are set by that reply and read later by onClick, so the shop and like actions
 * rely on the load having finished.
 */
package com.cn.pelleria.activity.selection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.entity.SelectionDetailInfoEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.umeng.ShareUtils;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.CommonUtils;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.ImageUtil;
import com.cn.pelleria.view.ScrollListview;

import java.util.List;

public class SelectionDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	/** 商品大图 */
	private ImageView mShopImg;

	/** LOGO */
	private ImageView mLogoImg;

	/** 标签 */
	private TextView mTypeText;

	/** 主题 */
	private TextView mLabelText;

	/** 标题 */
	private TextView mTitleText;

	/** BrandShopMap */
	private RelativeLayout mShopLayout;

	/** 名称 */
	private TextView mBrandText;

	/** 地址 */
	private TextView mShopAddress;

	/** 介绍 */
	private TextView mDesriptionText;

	/** 图片列表 */
	private ScrollListview mDetailImgList;
	/**
	 * Created with a null list in init, so it reports zero rows until the load reply hands it the
	 * detail images through setData.
	 */
	private DetailImgsAdapter mDetailImgsdapter;

	/** 以前价格 */
	private TextView mOldPriceText;

	/** 元 */
	private TextView mYuanText;

	/** 折扣价格 */
	private TextView mPriceText;

	/** 促销语 */
	private TextView mSloganText;

	/** 有效期 */
	private TextView mValidityText;

	private TextView mPayText;

	/** 收藏 */
	private ImageView mConlectionView;

	/** 分享 */
	private ImageView mShareView;

	/** 返回数据 */
	private SelectionDetailInfoEntity mEntity;

	/** 本页内容 */
	private RelativeLayout mContentView;

	/** 加载页面 */
	private View mLoadingLayout;

	/** 加载动画 */
	private ImageView mLoadingView;
	/**
	 * Frame animation of the loading image; started in initView and stopped when the detail
	 * request returns, whether it succeeds or fails.
	 */
	private AnimationDrawable mAnimationDrawable;

	/** 0表示未收藏 其他为收藏 */
	private boolean isConlection = false;

	/** 活动ID */
	private String mDiscountID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so any view lookups made during it can
		// find these views.
		setContentView(R.layout.activity_selection_detail);
		super.onCreate(savedInstanceState);
		mContext = SelectionDetailActivity.this;
	}

	@Override
	protected void initView() {
		super.initView();

		mShopImg = (ImageView) findViewById(R.id.selection_detail_thumb);
		mLogoImg = (ImageView) findViewById(R.id.selection_detail_logo);
		mTypeText = (TextView) findViewById(R.id.selection_detail_tag);
		mLabelText = (TextView) findViewById(R.id.selection_detail_lable);
		mTitleText = (TextView) findViewById(R.id.selection_detail_title);
		mShopLayout = (RelativeLayout) findViewById(R.id.selection_detail_shop_layout);
		mBrandText = (TextView) findViewById(R.id.selection_detail_brand);
		mShopAddress = (TextView) findViewById(R.id.selection_detail_location);
		mDesriptionText = (TextView) findViewById(R.id.selection_detail_desription);
		mDetailImgList = (ScrollListview) findViewById(R.id.selection_detail_imgs);
		mOldPriceText = (TextView) findViewById(R.id.selection_detail_oldprice);
		mYuanText = (TextView) findViewById(R.id.selection_item_yuan);
		mPriceText = (TextView) findViewById(R.id.selection_detail_price);
		mSloganText = (TextView) findViewById(R.id.selection_detail_slogan);
		mValidityText = (TextView) findViewById(R.id.selection_detail_valid);
		mPayText = (TextView) findViewById(R.id.selection_detail_pay);
		// 收藏
		mConlectionView = (ImageView) mTitleView
				.findViewById(R.id.other_title_right_like);
		// The title bar's like icon is shown here and the share icon hidden, so the share branch
		// in onClick is reachable only if that visibility is changed.
		mConlectionView.setVisibility(View.VISIBLE);
		// 分享
		mShareView = (ImageView) mTitleView
				.findViewById(R.id.other_title_right_report);
		mShareView.setVisibility(View.GONE);

		mContentView = (RelativeLayout) findViewById(R.id.selection_detail_content);
		mLoadingLayout = findViewById(R.id.loading_layout);
		mLoadingView = (ImageView) mLoadingLayout
				.findViewById(R.id.selection_detail_loading);
		// Casting assumes the loading image's drawable is an AnimationDrawable; the animation
		// starts at once and runs until the request answers.
		mAnimationDrawable = (AnimationDrawable) mLoadingView.getDrawable();
		mAnimationDrawable.start();
		mLoadingLayout.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mPayText.setOnClickListener(this);
		mConlectionView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mShopLayout.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The result code 1001 is set before the base call finishes the activity, so the launching
		// screen receives it in its result callback.
		setResult(1001);
		super.onBackPressed();
	}

	@Override
	protected void init() {
		super.init();
		mDetailImgsdapter = new DetailImgsAdapter(null);
		mDetailImgList.setAdapter(mDetailImgsdapter);
		mDiscountID = getIntent().getStringExtra("DiscountID");
		String mBrandID = getIntent().getStringExtra("BrandId");
		String memberID = AppData.getInstance().getString("memberid", "");
		VmxParams params = new VmxParams();
		params.put("discountId", mDiscountID);
		params.put("brandId", mBrandID);
		params.put("memberId", memberID);
		// Request parameters are the discount id, brand id and member id; every view update
		// happens in this listener.
		VmatrixHandlerLogic.getInstance(this).post(
				"http://203.0.113.10/vmatrix/appDiscount/appFindDiscountDetail.do",
				params, new VmatrixHandlerLogic.OnOrderHandleListener() {

					@Override
					public void onSuccess(String json) {
						mEntity = GsonTools.getResult(json,
								SelectionDetailInfoEntity.class);
						if (mEntity != null) {
							List<SelectionDetailInfoEntity.ShopImglist> imgsList = mEntity
									.getShopImglist();
							// Only the first shop image is used for the large picture; an empty or
							// missing list leaves the view unchanged.
							if (imgsList != null && imgsList.size() > 0) {

								// 设置图片
								mShopImg.setTag(imgsList.get(0).getShopImg());
								ImageUtil.setThumbnailView(imgsList.get(0)
										.getShopImg(), new ImageUtil.ImageCallback() {
									@Override
									public void loadImage(ImageView imgView,
											Bitmap bitmap) {
										imgView.setImageBitmap(bitmap);
									}
								}, R.drawable.deafult_image, mShopImg, mContext,false,0,0);
							}

							SelectionDetailInfoEntity.BrandShopMap brand = mEntity.getBrandShopMap();
							if (brand != null) {
								// 设置图片
								ImageUtil.setThumbnailView(brand
										.getLogoImeView(), new ImageUtil.ImageCallback() {
									@Override
									public void loadImage(ImageView imgView,
											Bitmap bitmap) {
										imgView.setImageBitmap(bitmap);
									}
								}, R.drawable.deafult_shop_logo, mLogoImg,
										mContext,false, CommonUtils.px2dip(mContext,
												100), CommonUtils.px2dip(
												mContext, 100));

								mBrandText.setText(brand.getBrandCNName());
								mShopAddress.setText(brand.getShopAddress());
							}

							if (mEntity.getDetailMap() != null) {
								mTypeText.setText(mEntity.getDetailMap()
										.getActiveType());
								mLabelText.setText(mEntity.getDetailMap()
										.getLabel());
								// Fake bold is applied to the label's paint rather than set
								// through a typeface.
								TextPaint tp = mLabelText.getPaint();
								tp.setFakeBoldText(true);
								mTitleText.setText(mEntity.getDetailMap()
										.getTitle());
								setTitle(mEntity.getDetailMap().getTitle());
							}
							if (mEntity.getDetailMap() != null) {
								mDesriptionText.setText(mEntity.getDetailMap()
										.getIntroduction());
								// The old price is formatted into the common_yuan string and drawn
								// struck through, next to the discount price.
								mOldPriceText.setText(mContext.getString(
										R.string.common_yuan, mEntity
												.getDetailMap().getOldPrice()));
								mOldPriceText.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
								mPriceText.setText(mEntity.getDetailMap()
										.getDiscountPrice());
								mValidityText.setText(mContext.getString(
										R.string.common_valid_time, mEntity
												.getDetailMap().getRemainDays()));
								// Any collection value other than "0" counts as liked, for example
								// "1" or "2" both give true.
								isConlection = !mEntity.getDetailMap()
										.getIsCollection().equals("0");
								
								if (isConlection) {
									mConlectionView
											.setImageResource(R.drawable.icon_liked);
								} else {
									mConlectionView
											.setImageResource(R.drawable.icon_like);
								}

								// A type of "0" shows the prices and the yuan sign and hides the
								// slogan; any other value shows only the slogan.
								if (mEntity.getDetailMap().getToActiveType()
										.equals("0")) {
									mSloganText.setVisibility(View.GONE);
									mPriceText.setVisibility(View.VISIBLE);
									mOldPriceText.setVisibility(View.VISIBLE);
									mYuanText.setVisibility(View.VISIBLE);
									mPriceText.setTextSize(30);
								} else {
									mSloganText.setText(mEntity.getDetailMap()
											.getSlogan());
									mSloganText.setVisibility(View.VISIBLE);
									mPriceText.setVisibility(View.GONE);
									mOldPriceText.setVisibility(View.GONE);
									mYuanText.setVisibility(View.GONE);
									mSloganText.setTextSize(18);
								}
							}

							// setData only swaps the list reference; notifyDataSetChanged is what
							// makes the list redraw with the new rows.
							mDetailImgsdapter.setData(mEntity
									.getDiscountDetailImglist());
							mDetailImgsdapter.notifyDataSetChanged();

							if (mAnimationDrawable != null) {
								mAnimationDrawable.stop();
							}
							// Content becomes visible only here, so a reply that parses to null
							// leaves the loading layout showing.
							mLoadingLayout.setVisibility(View.GONE);
							mContentView.setVisibility(View.VISIBLE);
							((ScrollView) findViewById(R.id.selection_detail_scroll))
									.smoothScrollTo(0, 20);
						}
					}

					@Override
					public void onFailure(String error, String msg) {
						// On failure the loading layout is hidden but the content view is not
						// shown; only the server message is toasted.
						mAnimationDrawable.stop();
						mLoadingLayout.setVisibility(View.GONE);
						BaseToast.show(SelectionDetailActivity.this, msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selection_detail_shop_layout:
			// A reply without brand data makes this tap do nothing; otherwise the shop id is
			// passed to ShopDetailActivity as "ShopID".
			if (mEntity.getBrandShopMap() == null) {
				break;
			}
			Intent in = new Intent(this, ShopDetailActivity.class);
			in.putExtra("ShopID", mEntity.getBrandShopMap()
					.getShopId());
			startActivity(in);
			break;
		case R.id.other_title_right_report:
			ShareUtils share = new ShareUtils(this);
			share.postShare(this);
			break;
		case R.id.other_title_right_like:
			VmxParams params = new VmxParams();
			String memberID = AppData.getInstance().getString(
					"memberid", "");
			params.put("memberId", memberID);
			// Sends 2 when the item is currently liked and 1 when it is not, so the same endpoint
			// both adds and removes the like.
			params.put("collectionType", isConlection ? 2 : 1);
			params.put("relatedType", "1");
			params.put("relatedId", mDiscountID);
			VmatrixHandlerLogic.getInstance(this).post(
					"http://203.0.113.10/vmatrix/appCollection/insert.do",
					params, new VmatrixHandlerLogic.OnOrderHandleListener() {

						@Override
						public void onSuccess(String json) {

							// The toast is chosen from the flag before it is flipped: a liked item
							// that succeeds reports removal, then becomes unliked.
							BaseToast.show(
									SelectionDetailActivity.this,
									isConlection ? getString(R.string.message_success_del_conlection)
											: getString(R.string.message_success_add_conlection));
							isConlection = isConlection ? false : true;
							if (isConlection) {
								mConlectionView.setImageResource(R.drawable.icon_liked);
							} else {
								mConlectionView.setImageResource(R.drawable.icon_like);
							}
						}

						@Override
						public void onFailure(String error, String msg) {
							// The flag is not flipped on failure, so the icon keeps its state and
							// the message names the action that was attempted.
							BaseToast.show(SelectionDetailActivity.this, isConlection ? getString(R.string.message_faild_del_conlection)
									: getString(R.string.message_faild_add_conlection));

						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * List adapter for the detail images; being an inner class, it inflates rows and loads images
	 * with the activity's context.
	 */
	public class DetailImgsAdapter extends BaseAdapter {

		private List<SelectionDetailInfoEntity.DiscountDetailImglist> mList;

		public DetailImgsAdapter(List<SelectionDetailInfoEntity.DiscountDetailImglist> list) {
			this.mList = list;
		}

		public void setData(List<SelectionDetailInfoEntity.DiscountDetailImglist> list) {
			this.mList = list;
		}

		public void addData(List<SelectionDetailInfoEntity.DiscountDetailImglist> list) {
			this.mList.addAll(list);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which covers the adapter's state between init and the
			// load reply.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused; the holder stored in the row's tag saves looking
			// up the image view again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectionDetailActivity.this)
						.inflate(R.layout.activity_selection_detail_imgs_item,
								null);
				holder = new ViewHolder();
				holder.mThumbImage = (ImageView) convertView.findViewById(R.id.selection_detail_imgs_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SelectionDetailInfoEntity.DiscountDetailImglist entity = mList.get(position);
			// A reused row gets the new URL as its tag on every bind, replacing the one it held
			// for its previous position.
			holder.mThumbImage.setTag(entity.getDetailImgView());
			ImageUtil.setThumbnailView(
					entity.getDetailImgView(), new ImageUtil.ImageCallback() {
						@Override
						public void loadImage(ImageView imgView, Bitmap bitmap) {
							imgView.setImageBitmap(bitmap);
						}
					}, R.drawable.deafult_image, holder.mThumbImage, mContext,false,CommonUtils.px2dip(mContext, 690), CommonUtils.px2dip(mContext, 270));
			return convertView;
		}

		class ViewHolder {
			ImageView mThumbImage;
		}
	}

}
