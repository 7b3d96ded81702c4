/*
 * Shows a shop's gallery images, one ImageView row per ShopImgList entry. Each bind tags the image
 * view with the item's image URL and asks ImageUtil to load it at the screen width. The shared
 * mImageCallback then sets the bitmap once it is loaded.
 */
package com.cn.pelleria.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.pelleria.R;
import com.cn.pelleria.entity.ShopDetailEntity;
import com.cn.pelleria.utils.CommonUtils;
import com.cn.pelleria.utils.ImageUtil;

import java.util.List;

public class ShopDetailIntroductionAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopDetailEntity.ShopImgList> mList;

    public ShopDetailIntroductionAdapter(Context context, List<ShopDetailEntity.ShopImgList> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged afterwards to redraw.
     */
    public void setList(List<ShopDetailEntity.ShopImgList> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        InfoHolder holder;
        if (convertView == null) {
            holder = new InfoHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_shop_detail_introduction_item, null);
            holder.mImgView = (ImageView) convertView.findViewById(R.id.introduction_img);
            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        holder.mImgView.setTag(mList.get(position).getShopImgView());
        // The context is cast to Activity to read the screen width, so this adapter must be built
        // with an Activity, not an application context, or binding throws ClassCastException. The
        // height argument is 0.
        ImageUtil.setThumbnailView(mList.get(position).getShopImgView(), mImageCallback, R.drawable.deafult_image,
                holder.mImgView, mContext, false, CommonUtils.getScreenWidth((Activity) mContext), 0);
        return convertView;
    }

    /**
     * A single callback shared by every row's load.
     */
    ImageUtil.ImageCallback mImageCallback = new ImageUtil.ImageCallback() {

        @Override
        public void loadImage(ImageView imgView, Bitmap bitmap) {
            imgView.setImageBitmap(bitmap);

        }
    };

    public class InfoHolder {
        ImageView mImgView;
    }
}
