/*
 * Lists camera nodes by name and marks offline ones. getView reuses rows through a
 * ConstructionHolder tag and writes the node name. For a node whose isbAlive is false, it disables
 * the camera icon and appends an offline tag to the title.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.entity.MyNodeinfo;

import java.util.LinkedList;

public class VideoListAdapter extends BaseAdapter {

	private LayoutInflater mInflater=null;
	private LinkedList<MyNodeinfo> mNodeinfos;

	public VideoListAdapter(Context context,LinkedList<MyNodeinfo> nodeinfo) {
		mNodeinfos=nodeinfo;
		// The inflater comes from the system service rather than LayoutInflater.from, and no
		// context is kept after construction.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mNodeinfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the MyNodeinfo, so code needing
		// the node must index its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConstructionHolder holder = null;
		if (convertView == null) {			
			holder = new ConstructionHolder();			
			convertView =  mInflater.inflate(R.layout.acticity_main_item, null);
			holder.mTextTitle = (TextView) convertView.findViewById(R.id.textTitle);
			holder.mCameraAlive = (ImageView) convertView.findViewById(R.id.camera_isalive);
			convertView.setTag(holder);
		}else {
			 holder = (ConstructionHolder) convertView.getTag();
		}
		holder.mTextTitle.setText(mNodeinfos.get(position).getsNodeName());
		boolean isAlive = mNodeinfos.get(position).isbAlive();
		// 复用的视图可能来自离线节点，先恢复为可用状态
		holder.mCameraAlive.setEnabled(true);
		if (!isAlive) {
			holder.mCameraAlive.setEnabled(false);
			// For example, a node named "Gate" that is offline shows "Gate", a tab, then "[离线状态]",
			// replacing the plain name set above.
			holder.mTextTitle.setText(mNodeinfos.get(position).getsNodeName() + "\t[离线状态]");
		}
		return convertView;
	}
	
	public class ConstructionHolder {
		TextView mTextTitle;
		ImageView mCameraAlive;
		
		public TextView getmTextTitle() {
			return mTextTitle;
		}
	}

}
