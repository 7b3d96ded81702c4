/*
 * Pager adapter in which each page holds a PlayView for one camera node from the given list. A
 * page starts live playback only if its position equals mCurrentPosition when it is created.
 * Playback uses the SZY server address and port plus the user name and password stored in
 * SZYLoginLogic. Every PlayView reports to one shared listener, which forwards each callback type
 * and text to the supplied Handler as a Message. Each created page is also registered with the
 * CameraViewPager for its position.
 */
package com.cn.pelleria.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cn.pelleria.R;
import com.cn.pelleria.common.SZY;
import com.cn.pelleria.entity.MyNodeinfo;
import com.cn.pelleria.http.SZYLoginLogic;

import java.util.LinkedList;

import szy.utility.PlayListener;
import szy.utility.PlayView;

public class CameraViewAdapter extends PagerAdapter {
    private LinkedList<MyNodeinfo> mCameraNodesList;
    private Handler mHandler;
    private CameraViewPager mViewPager;
    private int mCurrentPosition = 0;
    public CameraViewAdapter(CameraViewPager pager, LinkedList<MyNodeinfo> list, Handler handler) {
        mViewPager = pager;
        mHandler = handler;
        mCameraNodesList = list;
    }

    /**
     * Only affects pages created after the call; a page that already exists does not start or stop
     * playback.
     */
    public void setCurrentPosition(int position){
        mCurrentPosition = position;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is inflated for every page, and the holder is then attached as its tag.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.camera_viewpager_layout_item, null);
        Holder holder = null;
        if (itemView.getTag() == null) {
            holder = new Holder();
            holder.mLoadingBar = (ProgressBar)itemView.findViewById(R.id.loading_progress);
            holder.mPlayView = (PlayView)itemView.findViewById(R.id.camera_playview);
            holder.mPlayView.setScaleType(false);
            holder.mPlayView.setPlayListener(playListener);
            itemView.setTag(holder);
        } else {
            holder = (Holder)itemView.getTag();
        }
        if(mCurrentPosition == position){
            holder.mPlayView.startPlay(SZY.SERVER_IPADDRESS,SZY.SERVER_PORT
                    ,mCameraNodesList.get(position).getsNodeId(), SZYLoginLogic.getInstance().getUserName(),
                    SZYLoginLogic.getInstance().getPassword());
        }

        container.addView(itemView);
        // Registers the page with the pager for its position, so the pager can look up the page
        // view for a given index.
        mViewPager.setObjectForPosition(itemView, position);

        return itemView;
    }

    @Override
    public int getCount() {
        return mCameraNodesList.size();
    }



    /**
     * Forwards playback info to the activity's handler with what set to the callback type and obj
     * set to the text, so the message is handled on that handler's thread.
     */
    private PlayListener playListener = new PlayListener() {
        @Override
        public void infoCallback(int type, String sInfo) {
            Message msg = new Message();
            msg.what = type;
            msg.obj = sInfo;
            mHandler.sendMessage(msg);
            Log.d("1236", "type="+type+",error="+ sInfo);
        }
    };

    public class Holder {
        public ProgressBar mLoadingBar = null;
        public PlayView mPlayView = null;
    }
}
