/*
 * Binds shop entries to rows of fragment_find_item and opens a video list for a shop when its play
 * icon is tapped. The tap handler copies the entity's server address and port into static fields
 * of SZY, which are state shared across the app. It then checks the network and credentials before
 * starting VideoListActivity with the username and password as extras. Rows are reused through a
 * ViewHolder kept in the view tag.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.shop.VideoListActivity;
import com.cn.pelleria.common.SZY;
import com.cn.pelleria.entity.ShopListInfoEntity;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.ImageUtil;

import java.util.List;

/***
 * 发现的adapter
 */
public class ShopAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShopListInfoEntity> mList;

	public ShopAdapter(Context context, List<ShopListInfoEntity> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setData(List<ShopListInfoEntity> list) {
		mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the current list without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void addData(List<ShopListInfoEntity> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_find_item, null);
			holder = new ViewHolder();
			holder.mThumbImage = (ImageView) convertView.findViewById(R.id.find_item_thumb);
			holder.mPlayIamge = (ImageView) convertView.findViewById(R.id.play_iamge);
			holder.mNameText = (TextView) convertView.findViewById(R.id.find_item_name);
			holder.mPerText = (TextView) convertView.findViewById(R.id.find_item_per);
			holder.mDistanceText = (TextView) convertView.findViewById(R.id.find_item_distance);
			holder.mLabelText = (TextView) convertView.findViewById(R.id.find_item_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener created below can capture the item bound to this
		// row.
		final ShopListInfoEntity entity = mList.get(position);

		// 设置图片
		holder.mThumbImage.setTag(entity.getImgView());
		// The thumbnail load requests a 270 by 180 size, with the shop logo drawable as its
		// default argument.
		ImageUtil.setThumbnailView(entity.getImgView(), new ImageUtil.ImageCallback() {

			@Override
			public void loadImage(ImageView imgView, Bitmap bitmap) {
				imgView.setImageBitmap(bitmap);
			}
		}, R.drawable.deafult_shop_logo, holder.mThumbImage, mContext, false, 270, 180);

		holder.mNameText.setText(entity.getShopName());
		holder.mPerText.setText(mContext.getString(R.string.common_renjun, entity.getPrice()));
		holder.mLabelText.setText(entity.getKeyword());

		holder.mPlayIamge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String szy_username = entity.getSzyUserName();
				String szy_pwd = entity.getSzyPassword();
				// SZY.SERVER_IPADDRESS and SZY.SERVER_PORT are overwritten on every tap before any
				// check, so they hold the last tapped shop's values even when the checks below
				// fail.
				SZY.SERVER_IPADDRESS = new String[] { entity.getSzyIp() };
				// A null, empty or non-numeric port becomes 0, which fails the check below.
				try {
					SZY.SERVER_PORT = Integer.valueOf(entity.getSzyPort());
				} catch (NumberFormatException e) {
					SZY.SERVER_PORT = 0;
				}

				if (AndroidUtil.isNetworkConnected(mContext)) {
					// All four must be present. For example, a username, password, IP and port
					// "8000" pass, while an empty IP or a port that parsed to 0 shows the no-video
					// message instead.
					if (!TextUtils.isEmpty(szy_username) && !TextUtils.isEmpty(szy_pwd) && !TextUtils.isEmpty(SZY.SERVER_IPADDRESS[0]) && SZY.SERVER_PORT != 0) {
						startVideoListActivity(szy_username, szy_pwd);
					} else {
						BaseToast.show(mContext, mContext.getString(R.string.message_null_video));
					}
				} else {
					BaseToast.show(mContext, "网络连接失败，请重新连接");
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Only the username and password travel in the intent; the address and port are left in the
	 * static SZY fields set just before the call.
	 */
	private void startVideoListActivity(String szy_username, String szy_pwd) {
		Intent toVideo = new Intent(mContext, VideoListActivity.class);
		toVideo.putExtra("szy_username", szy_username);
		toVideo.putExtra("szy_pwd", szy_pwd);
		mContext.startActivity(toVideo);
	}

	static class ViewHolder {
		ImageView mPlayIamge;
		ImageView mThumbImage;
		TextView mNameText;
		TextView mPerText;
		TextView mDistanceText;
		TextView mLabelText;
	}
}
