/*
 * Binds shop comments to rows showing the member's avatar, name, content and creation time.
 * getView inflates activity_detail_comments_item once per recycled view and caches its views in an
 * InfoHolder tag. It requests the avatar through ImageUtil with a per-bind callback that sets the
 * returned bitmap.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.entity.ShopComment;
import com.cn.pelleria.utils.ImageUtil;

import java.util.List;

public class ShopDetailCommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopComment> mList;

    public ShopDetailCommentAdapter(Context context, List<ShopComment> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw; null is accepted since getCount reports it as empty.
     */
    public void setList(List<ShopComment> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return (mList == null ? 0 : mList.size());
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
        InfoHolder holder;
        if (convertView == null) {
            holder = new InfoHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_comments_item, null);
            holder.mHeadView = (ImageView) convertView.findViewById(R.id.comment_head);
            holder.mNameView = (TextView) convertView.findViewById(R.id.comment_name);
            holder.mContentView = (TextView) convertView.findViewById(R.id.comment_content);
            holder.mTimeView = (TextView) convertView.findViewById(R.id.comment_time);
            holder.mNameView.getPaint().setFakeBoldText(true);

            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        final ShopComment entity = mList.get(position);
        // The avatar view's tag is set to the item's image URL before the load request, so the
        // view carries the URL of the item it currently shows.
        holder.mHeadView.setTag(entity.getMemberImgView());
        // A new callback object is created on each bind. The call passes 0 for both size arguments
        // and the avatar drawable as its default argument.
        ImageUtil.setThumbnailView(entity.getMemberImgView(), new ImageUtil.ImageCallback() {

            @Override
            public void loadImage(ImageView imgView, Bitmap bitmap) {
                imgView.setImageBitmap(bitmap);
            }
        }, R.drawable.deafult_avatar, holder.mHeadView, mContext, false, 0, 0);
        holder.mNameView.setText(entity.getMemberName());
        // Bold is reapplied on each bind as well as at inflation, so a recycled row is bold either
        // way.
        holder.mNameView.getPaint().setFakeBoldText(true);
        holder.mTimeView.setText(entity.getCreateTime());
        holder.mContentView.setText(entity.getContent());

        return convertView;
    }

    public class InfoHolder {
        ImageView mHeadView;
        TextView mNameView;
        TextView mContentView;
        TextView mTimeView;
    }

}
