/*
 * Wraps the SzyUtility SDK behind a single shared instance. szyLogin starts the SDK with the fixed
 * server address and the mSdkHandle2 callback, then logs in and keeps the user name and password.
 * The SDK answers through loginCallback and nodelistCallback, which turn results into Handler
 * messages for the login and video-list handlers that callers register. Those handlers must be set
 * before the SDK calls back, or the messages are dropped. Nodes arriving from the SDK are wrapped
 * as level-one MyNodeinfo entries, and the node list from the last successful login is kept in the
 * static templist.
 */
package com.cn.pelleria.http;

import android.os.Handler;
import android.os.Message;

import com.cn.pelleria.common.SZY;
import com.cn.pelleria.entity.MyNodeinfo;

import java.util.Iterator;
import java.util.LinkedList;

import szy.utility.NodeInfo;
import szy.utility.SdkHandle2;
import szy.utility.SzyUtility;

public class SZYLoginLogic {
    /**
     * Node list from the latest successful login; null until then. Read through getLoginInfos.
     */
    public static LinkedList<MyNodeinfo> templist = null;
    private static SZYLoginLogic mSZYLoginLogic = null;
    private String mStrUserid = "", mStrClubName = "", mUserName = "", mPassword = "";
    private Handler mLoginHandler = null;
    private Handler mVideoListHandler = null;

    /**
     * Creates the one instance on first call; later calls return it.
     */
    public static SZYLoginLogic getInstance() {
        if (mSZYLoginLogic == null)
            mSZYLoginLogic = new SZYLoginLogic();
        return mSZYLoginLogic;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getmStrUserid() {
        return mStrUserid;
    }

    public void setmStrUserid(String m) {
        mStrUserid = m;
    }

    public String getmStrClubName() {
        return mStrClubName;
    }

    public void setmStrClubName(String m) {
        mStrClubName = m;
    }

    public void setLoginHandler(Handler m) {
        this.mLoginHandler = m;
    }

    public void setVidelListHandler(Handler m) {
        this.mVideoListHandler = m;
    }

    private SdkHandle2 mSdkHandle2 = new SdkHandle2() {
        @Override
        public void loginCallback(int nRet, String sMsg, String strUserid,
                                  String strClubname, LinkedList nodeList) {
            // nRet is the login result: 1 means success, the listed negatives and 0 are forwarded
            // as errors, and any other value is ignored.
            switch (nRet) {
                case 1: {
                    // The SDK's user id and club name replace any values set earlier through the
                    // setters.
                    mStrUserid = strUserid;
                    mStrClubName = strClubname;
                    // The login handler gets what 1 with the SDK message text as obj.
                    Message msg = new Message();
                    msg.what = nRet;
                    msg.obj = sMsg;
                    if (mLoginHandler != null) {
                        mLoginHandler.sendMessage(msg);
                    }
                    // Each NodeInfo is wrapped in a MyNodeinfo at level 1; a null list leaves
                    // brieflist empty.
                    LinkedList<NodeInfo> result = (LinkedList<NodeInfo>) nodeList ;
                    LinkedList<MyNodeinfo> brieflist = new LinkedList<MyNodeinfo>();
                    if (result != null) {
                        Iterator it = nodeList.iterator();
                        while (it.hasNext()) {
                            NodeInfo nodeInfo = (NodeInfo) it.next();
                            MyNodeinfo myNodeinfo = new MyNodeinfo(nodeInfo);
                            myNodeinfo.setnLevel(1);
                            brieflist.add(myNodeinfo);
                        }
                    }
                    Message msg2 = new Message();
                    msg2.what = 11;
                    msg2.obj = getResultList(brieflist);
                    // Kept statically so getLoginInfos can return the nodes; a later successful
                    // login replaces it.
                    templist = brieflist;
                }
                    break;

                case -6:
                    // Code -6 is forwarded only when its message text is not empty.
                    if (sMsg.length() > 0) {
                        Message msg2 = new Message();
                        msg2.what = nRet;
                        msg2.obj = sMsg;
                        if (mLoginHandler != null) {
                            mLoginHandler.sendMessage(msg2);
                        }
                    }
                    break;

                case -8:
                case -7:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                // These codes share one path, with what carrying the code and obj the message.
                case 0: {
                    Message msg2 = new Message();
                    msg2.what = nRet;
                    msg2.obj = sMsg;
                    if (mLoginHandler != null) {
                        mLoginHandler.sendMessage(msg2);
                    }
                }
                break;
            }
        }

        @Override
        public void nodelistCallback(String sId, int nType, LinkedList brieflist) {
            // Uses the same wrapping as loginCallback; the result goes to the video-list handler
            // as what 12, with nType in arg1.
            LinkedList<NodeInfo> result = (LinkedList<NodeInfo>) brieflist;
            LinkedList<MyNodeinfo> brieflists = new LinkedList<MyNodeinfo>();
            if (result != null) {
                Iterator it = brieflist.iterator();
                while (it.hasNext()) {
                    NodeInfo nodeInfo = (NodeInfo) it.next();
                    MyNodeinfo myNodeinfo = new MyNodeinfo(nodeInfo);
                    myNodeinfo.setnLevel(1);
                    brieflists.add(myNodeinfo);
                }
            }
            Message msg = new Message();
            msg.what = 12;
            msg.arg1 = nType;
            msg.obj = getResultList(brieflists);
            if (mVideoListHandler != null) {
                mVideoListHandler.sendMessage(msg);
            }
        }
    };

    public SdkHandle2 getSdkHandler() {
        return mSdkHandle2;
    }

    public LinkedList<MyNodeinfo> getLoginInfos() {
        return templist;
    }


    //SZY登陆
    public void szyLogin(String userName, String password, String devicesKey) {
        // init must come before login so the SDK knows the server and where to deliver callbacks;
        // the credentials are stored only after login has been issued.
        SzyUtility.getInstance().init(SZY.SERVER_IPADDRESS, SZY.SERVER_PORT, mSdkHandle2);
        SzyUtility.getInstance().login(userName, password, devicesKey);
        this.mUserName = userName;
        this.mPassword = password;
    }

    /**
     * Keeps only entries whose level is 1, in their order; both callbacks set level 1 on every
     * entry, so the result holds the same entries in a new list.
     */
    private LinkedList<MyNodeinfo> getResultList(LinkedList<MyNodeinfo> brieflist) {
        LinkedList<MyNodeinfo> resultList = new LinkedList<MyNodeinfo>();
        for (int i = 0; i < brieflist.size(); i++) {
            MyNodeinfo treeNode1 = brieflist.get(i);
            //第一层节点
            if (treeNode1.getnLevel() == 1) {
                resultList.add(treeNode1);
            }
            }
        return resultList;
    }

}
