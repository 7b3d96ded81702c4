/*
 * Renders a list of friend records, each stored as a map keyed by ImgView, Mtype, MemberScore,
 * MemberName and Telephone. Rows are recycled through an InfoHolder kept in the view tag. The
 * avatar is requested through ImageUtil with a default avatar drawable, and the callback sets the
 * bitmap it gets. A badge follows the Mtype value, and the score falls back to "0" when missing or
 * empty. setData replaces the list and refreshes; a null list shows no rows.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.utils.ImageUtil;

import java.util.List;
import java.util.Map;

public class FriendAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	public FriendAdapter(Context context, List<Map<String, Object>> list) {
		super();
		mContext = context;
		mList = list;
	}
	
	public void setData(List<Map<String, Object>> list){
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is final so that it can be used from the anonymous image callback below.
		final InfoHolder holder;
		if (convertView == null) {
			holder = new InfoHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_friend_item, null);
			holder.mThumbView = (ImageView) convertView.findViewById(R.id.thumbPic);
			holder.mMemberLabel = (ImageView) convertView.findViewById(R.id.member_label);
			holder.mTextName = (TextView) convertView.findViewById(R.id.textName);
			holder.mTextPhone = (TextView) convertView.findViewById(R.id.textPhone);
			holder.mMemberScoreTv = (TextView) convertView.findViewById(R.id.member_score_tv);
			//设置字体样式为粗体
			holder.mTextName.getPaint().setFakeBoldText(true);
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
		}
		// The image path is stored as the thumbnail's tag before the load is requested, so the
		// row's ImageView carries the path of the item it now shows.
		holder.mThumbView.setTag("" + mList.get(position).get("ImgView"));
		//下载图片
		ImageUtil.setThumbnailView("" + mList.get(position).get("ImgView"), new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(ImageView imgView, Bitmap bitmap) {
				imgView.setImageBitmap(bitmap);
			}
		}, R.drawable.deafult_avatar, holder.mThumbView, mContext, false, 0, 0);	
		//判断头像标签
		if("1".equals(mList.get(position).get("Mtype").toString()) ){
			holder.mMemberLabel.setBackgroundResource(R.drawable.relation_primary);
		}else if("2".equals(mList.get(position).get("Mtype").toString())){
			holder.mMemberLabel.setBackgroundResource(R.drawable.relation_secondary);
		}else{
			holder.mMemberLabel.setBackgroundResource(0);
		}
		
		// The null check is needed because "" + null gives the text "null", which isEmpty would
		// not catch; so both a missing and an empty score show "0".
		if(mList.get(position).get("MemberScore") == null || TextUtils.isEmpty(""+mList.get(position).get("MemberScore"))){
			holder.mMemberScoreTv.setText("0");
		}else{
			holder.mMemberScoreTv.setText(""+mList.get(position).get("MemberScore"));
		}
		
		holder.mTextName.setText("" + mList.get(position).get("MemberName"));
		holder.mTextPhone.setText("" + mList.get(position).get("Telephone"));
	
		return convertView;
	}

	public class InfoHolder {
		ImageView mThumbView;
		ImageView mMemberLabel;
		TextView mTextName;
		TextView mTextPhone;
		TextView mMemberScoreTv;

		public ImageView getmThumbView() {
			return mThumbView;
		}
	}
}
