/*
 * Binds a list of message maps to list rows, one row per map. getView inflates a row once, caches
 * its four text views in an InfoHolder stored as the view's tag, and on each bind reads the map's
 * "Type", "Title", "PushDate" and "Content" entries. Type decides how the title is laid out across
 * the left and center labels. The list is held by reference, so changes the caller makes to it
 * show up on the next bind.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.pelleria.R;

import java.util.List;
import java.util.Map;

/***
 * 消息的adapter
 */
public class MessagesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must not be null: getCount and getView index it without a check.
     */
    private List<Map<String, Object>> mList;

    public MessagesAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoHolder holder;
        if (convertView == null) {
            holder = new InfoHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_messages_item, null);

            holder.mTitleLeftTv = (TextView) convertView.findViewById(R.id.title_left_tv);
            holder.mTitleCenterTv = (TextView) convertView.findViewById(R.id.title_center_tv);
            holder.mDateTv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.mContentsTv = (TextView) convertView.findViewById(R.id.contents_tv);
            // Bold is applied once when the row is inflated, and a recycled row keeps it, so the
            // bind step below does not repeat it.
            holder.mTitleCenterTv.getPaint().setFakeBoldText(true);

            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        // Type "1" and "2" render the same: the left label reads "来自" and the center label shows
        // the title. Type "3" puts the title in the left label and hides the center one. "Type" is
        // read with toString, so each map needs that key.
        if ("1".equals(mList.get(position).get("Type").toString())) {
            holder.mTitleLeftTv.setText("来自");
            holder.mTitleCenterTv.setText("" + mList.get(position).get("Title"));
            holder.mTitleCenterTv.setVisibility(View.VISIBLE);

        } else if ("2".equals(mList.get(position).get("Type").toString())) {
            holder.mTitleLeftTv.setText("来自");
            holder.mTitleCenterTv.setText("" + mList.get(position).get("Title"));
            holder.mTitleCenterTv.setVisibility(View.VISIBLE);
        } else if ("3".equals(mList.get(position).get("Type").toString())) {
            holder.mTitleLeftTv.setText("" + mList.get(position).get("Title"));
            holder.mTitleCenterTv.setVisibility(View.GONE);
        }
        // Concatenating with "" turns a missing key into the text "null" rather than throwing.
        holder.mDateTv.setText("" + mList.get(position).get("PushDate"));
        holder.mContentsTv.setText("" + mList.get(position).get("Content"));

        return convertView;
    }

    public class InfoHolder {
        TextView mTitleLeftTv;
        TextView mTitleCenterTv;
        TextView mDateTv;
        TextView mContentsTv;
    }

}
