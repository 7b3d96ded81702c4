/*
 * Shows the camera account's node tree as a drill-down list and opens PlayActivity for a camera
 * node. init logs in through the SZYLoginLogic singleton and registers mHandler, which receives
 * the login result. On success, mVideoListHandler is registered to receive node lists, and the
 * adapter is bound to the shared mCurrentNodesList. Each list that arrives goes through
 * addTreeNode, which pushes a level onto mLevelList and a title onto mTitleList; onBackPressed
 * pops both together. Every login failure code opens PlayActivity with no camera and shows a
 * matching message.
 */
package com.cn.pelleria.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.adapter.VideoListAdapter;
import com.cn.pelleria.entity.MyNodeinfo;
import com.cn.pelleria.http.SZYLoginLogic;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.Utils;
import com.cn.pelleria.utils.WaitDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import szy.utility.SzyUtility;

public class VideoListActivity extends BaseActivity{
    private WaitDialog mDialog;

    private ListView mListView;
    private VideoListAdapter mAdapter;
    public static String USERNAME = "";
    public static String PASSWORD = "";
    /**
     * Static list that the adapter is bound to, so clearing and refilling it and then calling
     * notifyDataSetChanged is how every level is displayed; onDestroy empties it.
     */
    public static LinkedList<MyNodeinfo> mCurrentNodesList = new LinkedList<MyNodeinfo>();
    /**
     * Stack of node lists, one per level visited, kept the same length as mTitleList so that back
     * navigation can pop a list and its title together.
     */
    private LinkedList<LinkedList<MyNodeinfo>> mLevelList = new LinkedList<LinkedList<MyNodeinfo>>();
    private List<String> mTitleList = new ArrayList<String>();
    /**
     * Index of the last clicked item, passed to PlayActivity as "position".
     */
    private int mCurrentPosition = 0;
    /**
     * Name of the node whose children were last requested; addTreeNode uses it as the title of the
     * level it pushes, and it stays empty at the root.
     */
    private String mCurrentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videolist_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.listNode);
        super.initView();
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(mOnItemClickListener);
        super.initEvents();
    }

    @Override
    protected void init() {
        mDialog = new WaitDialog(VideoListActivity.this, "正在获取...", R.anim.waiting_gif);
        if (getIntent() != null) {
            String username = getIntent().getStringExtra("szy_username");  //获取摄像头的用户名
            String password = getIntent().getStringExtra("szy_pwd");  //获取摄像头密码
            // The login uses the intent's credentials plus this device's key; its result is
            // delivered later to mHandler as a message code.
            SZYLoginLogic.getInstance().szyLogin(username,password, Utils.getDeviceKey(this));
            SZYLoginLogic.getInstance().setLoginHandler(mHandler);
        }

        super.init();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mDialog != null) {
                mDialog.dismiss();
            }

            // Code 1 binds the adapter to the shared list and shows the root nodes; each other
            // listed code is a login failure and falls back to PlayActivity without a camera;
            // unknown codes are ignored.
            switch (msg.what) {
                case 1:
                    // The list handler is registered here so that node-list replies are only
                    // handled after a successful login.
                    SZYLoginLogic.getInstance().setVidelListHandler(mVideoListHandler);
                    mDialog.show();
                    LinkedList<MyNodeinfo> lNodeInfos = SZYLoginLogic.getInstance().getLoginInfos();
                    mAdapter = new VideoListAdapter(VideoListActivity.this, mCurrentNodesList);
                    mListView.setAdapter(mAdapter);
                    addTreeNode(lNodeInfos);
                    break;
                case -5:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "摄像头已到期");
                    break;
                case -4:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "在线人数已达上限");
                    break;
                case -3:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "子账号已过期");
                    break;
                case -2:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "用户名不存在");
                    break;
                case -1:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "用户密码出错");
                    break;
                case 0:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "登录数据异常");
                    break;
                case -6:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "服务器维护");
                    break;
                case -7:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "连接服务器超时");
                    break;
                case -8:
                    startPlayActivity();
                    BaseToast.show(VideoListActivity.this, "获取列表超时");
                    break;
                default:
                    break;
            }
        };
    };

    Handler mVideoListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case 11:
                    LinkedList<MyNodeinfo> lNodeInfos = (LinkedList<MyNodeinfo>) msg.obj;
                    // A level holding exactly one node is not shown: initialData opens it
                    // directly, playing it if it is a camera or requesting its children otherwise.
                    if(lNodeInfos.size() == 1){
                        initialData(lNodeInfos.get(0));
                    }else{
                        addTreeNode(lNodeInfos);
                    }
                    break;
                case 12:
                    LinkedList<MyNodeinfo> lstNodes = (LinkedList<MyNodeinfo>) msg.obj;
                    addTreeNode(lstNodes);
                    break;
            }
        };
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into mCurrentNodesList because the adapter shows that
            // same list.
            MyNodeinfo info = mCurrentNodesList.get(position);
            boolean isAlive = mCurrentNodesList.get(position).isbAlive();
            if(!isAlive){

                BaseToast.show(VideoListActivity.this, "摄像头过期或者不在线");
            }

            mCurrentPosition = position;   //记录点击索引值
            initialData(info);

        }
    };


    /**
     * Opens PlayActivity for a camera node, passing the node, flag 2, the clicked index and the
     * current level name; for any other node it requests the node's children and records its name
     * as the title for the next level.
     */
    private void initialData(MyNodeinfo tNode) {
        if(tNode.isbSxtNode()){
            Intent intent = new Intent();
            intent.setClass(VideoListActivity.this,PlayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("nodeinfo", tNode);
            intent.putExtra("flag",2);
            intent.putExtra("position",mCurrentPosition);  //传入播放的索引值
            intent.putExtra("name",mCurrentName);
            startActivity(intent);

            Log.d("Item-播放", "Play-->sxtid="+tNode.getsNodeId());
        }else{
            if(tNode != null){
                // The child list arrives later through mVideoListHandler and is then shown by
                // addTreeNode.
                SzyUtility.getInstance().getNodeList("1",tNode.getsNodeId(),tNode.getnSxtCount(),tNode.getnJieDianCount());
                mCurrentName = tNode.getsNodeName();
            }
        }
    }

    /**
     * Replaces the visible list with lstNodes and pushes it as a new level. For an empty list it
     * opens PlayActivity without a camera and leaves the level stacks unchanged.
     */
    private void addTreeNode(LinkedList<MyNodeinfo> lstNodes) {
        //1、清除原来的数据
        //2、设置标题
        setTitle(SZYLoginLogic.getInstance().getUserName());
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }

        if (lstNodes.size() > 0) {
            //清除掉原来所有结点信息
            mCurrentNodesList.clear();
            // A separate copy is stored in mLevelList because mCurrentNodesList is cleared and
            // refilled on every level change.
            LinkedList<MyNodeinfo> nodesList = new LinkedList<MyNodeinfo>();
            for (int i = 0; i < lstNodes.size(); i++) {
                MyNodeinfo nodeInfo = lstNodes.get(i);
                nodesList.add(nodeInfo);
            }
            if(!TextUtils.isEmpty(mCurrentName)){
                setTitle(mCurrentName);
                mTitleList.add(mCurrentName);
            }else{
                mTitleList.add(SZYLoginLogic.getInstance().getUserName());
            }


            mCurrentNodesList.addAll(nodesList);  //当前结点显示数据
            mLevelList.add(nodesList);
            mAdapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(VideoListActivity.this,PlayActivity.class);
            intent.putExtra("isHaveCamera",false);
            intent.putExtra("name",mCurrentName);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list outlives the activity, so it is emptied here, and both handlers are
        // unregistered from the singleton so later replies no longer reach this activity.
        mCurrentNodesList.clear();
        SZYLoginLogic.getInstance().setLoginHandler(null);
        SZYLoginLogic.getInstance().setVidelListHandler(null);
    }

    @Override
    public void onBackPressed() {
        // With levels root and A, the size is 2: back removes A's title and list, restores the
        // title and nodes of the root, and stays on this screen. At size 1 or 0 the activity
        // closes.
        int length = mLevelList.size();
        if(length > 1){
            mTitleList.remove(length -1);
            mCurrentName = mTitleList.get(mTitleList.size()-1);
            setTitle(mCurrentName);

            mLevelList.remove(length -1);
            mCurrentNodesList.clear();
            mCurrentNodesList.addAll(mLevelList.get(mLevelList.size()-1));
            mAdapter.notifyDataSetChanged();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Shared fallback for login failures: opens PlayActivity with no camera and no name.
     */
    private void startPlayActivity(){
        Intent intent = new Intent(VideoListActivity.this,PlayActivity.class);
        intent.putExtra("isHaveCamera",false);
        startActivity(intent);
    }
}
