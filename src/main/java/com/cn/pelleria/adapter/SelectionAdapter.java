/*
 * Binds featured items (SelectionListInfoEntity) to rows of the fragment_selection_item layout.
 * getView reuses rows through a ViewHolder kept in the view tag. It switches between a price
 * layout and a slogan layout by the item's action type, and asks ImageUtil to load the thumbnail
 * and brand logo through the shared mImgCallBack. setData swaps the list and refreshes, while
 * addData appends to the current list.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.entity.SelectionListInfoEntity;
import com.cn.pelleria.utils.CommonUtils;
import com.cn.pelleria.utils.ImageUtil;

import java.util.List;

/***
 * 精选的adapter
 */
public class SelectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<SelectionListInfoEntity> mList;

	public SelectionAdapter(Context context, List<SelectionListInfoEntity> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * Replaces the list reference and notifies the view, so rows redraw with the new items;
	 * passing null is allowed because getCount treats it as empty.
	 */
	public void setData(List<SelectionListInfoEntity> list) {
		mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends into the existing list, which must be non-null and mutable. It does not notify, so
	 * the caller calls notifyDataSetChanged after it for new rows to appear.
	 */
	public void addData(List<SelectionListInfoEntity> list) {
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		return null == mList ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_selection_item, null);
			holder = new ViewHolder();
			holder.mThumbImage = (ImageView) convertView.findViewById(R.id.selection_item_thumb);
			holder.mShopLogo = (ImageView) convertView.findViewById(R.id.selection_item_logo);
			holder.mLableText = (TextView) convertView.findViewById(R.id.selection_item_lable);
			holder.mTitleText = (TextView) convertView.findViewById(R.id.selection_item_title);
			holder.mSloganText = (TextView) convertView.findViewById(R.id.selection_item_slogan);
			holder.mPriceText = (TextView) convertView.findViewById(R.id.selection_item_price);
			holder.mOldPriceText = (TextView) convertView.findViewById(R.id.selection_item_oldprice);
			holder.mOldYuanText = (TextView) convertView.findViewById(R.id.selection_item_yuan);
			holder.mBrandText = (TextView) convertView.findViewById(R.id.selection_item_brand);
			holder.mPayText = (TextView) convertView.findViewById(R.id.selection_item_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getToActiveType() is called with equals on its result, so it must be non-null for the
		// layout branch below.
		final SelectionListInfoEntity entity = mList.get(position);

		// 行动类型为0时显示价格，否则显示强文案
		if (entity.getToActiveType().equals("0")) {
			holder.mSloganText.setVisibility(View.GONE);
			holder.mPriceText.setVisibility(View.VISIBLE);
			holder.mOldPriceText.setVisibility(View.VISIBLE);
			holder.mOldYuanText.setVisibility(View.VISIBLE);
			// Both branches set every view's visibility, so a recycled row that showed the other
			// layout is fully reset; text size 30 goes to the price here and 18 to the slogan in
			// the other branch.
			holder.mPriceText.setTextSize(30.0f);
			holder.mOldPriceText.setIncludeFontPadding(false);
			holder.mOldYuanText.setIncludeFontPadding(false);
		} else {
			// 显示强文案
			holder.mSloganText.setVisibility(View.VISIBLE);
			holder.mPriceText.setVisibility(View.GONE);
			holder.mOldPriceText.setVisibility(View.GONE);
			holder.mOldYuanText.setVisibility(View.GONE);
			holder.mSloganText.setTextSize(18.0f);
		}

		// 设置图片
		holder.mThumbImage.setTag(entity.getImgView());
		holder.mShopLogo.setTag(entity.getBrandLogo());
		// The thumbnail passes 690 and 270 through px2dip, while the logo below passes 50 through
		// dip2px. Both loads draw through mImgCallBack, each with its own default drawable
		// argument.
		ImageUtil.setThumbnailView(entity.getImgView(), mImgCallBack, R.drawable.deafult_image, holder.mThumbImage, mContext, false, CommonUtils.px2dip(mContext, 690), CommonUtils.px2dip(mContext, 270));
		ImageUtil.setThumbnailView(entity.getBrandLogo(), mImgCallBack, R.drawable.deafult_shop_logo, holder.mShopLogo, mContext, false, CommonUtils.dip2px(mContext, 50), CommonUtils.dip2px(mContext, 50));

		holder.mLableText.setText(entity.getLabel());
		holder.mTitleText.setText(entity.getTitle());
		holder.mPriceText.setText(entity.getDiscountPrice());
		holder.mOldPriceText.setText(mContext.getString(R.string.common_yuan, entity.getOldPrice()));
		holder.mBrandText.setText(entity.getBrandCNName());
		// The strike-through flag is OR-ed into the existing paint flags, so setting it again on a
		// recycled row leaves the flags unchanged.
		holder.mOldPriceText.getPaint().setFlags(holder.mOldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		holder.mSloganText.setText(entity.getSlogan());

		// 购买按钮的点击事件，暂无操作
		holder.mPayText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	/**
	 * One callback instance serves every load; it simply sets the delivered bitmap on whichever
	 * ImageView ImageUtil hands back.
	 */
	ImageUtil.ImageCallback mImgCallBack = new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(ImageView imgView, Bitmap bitmap) {
			imgView.setImageBitmap(bitmap);
		}
	};

	static class ViewHolder {
		ImageView mThumbImage;
		ImageView mShopLogo;
		TextView mLableText;
		TextView mTitleText;
		TextView mSloganText;
		TextView mPriceText;
		TextView mOldPriceText;
		TextView mOldYuanText;
		TextView mBrandText;
		TextView mPayText;
	}
}
