/*
 * Application entry point that prepares AppData storage and the Baidu map SDK for the whole
 * process, listens for the SDK's broadcast actions, and resets the Friend, Shop and Video flags to
 * false on every launch. AppData.init must run first, because the flag writes at the end go
 * through AppData.getInstance().
 */
package com.cn.pelleria;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.mapapi.SDKInitializer;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;

public class VMXApplication extends Application {
    private SDKReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        AppData.init(this);
        /**
         * 使用SDK初始化是需要调用
         */
        SDKInitializer.initialize(this);

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        // All three actions reach the receiver, but only network error produces a toast; the two
        // permission check actions are received and ignored.
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        this.registerReceiver(mReceiver, iFilter);

        AppData.getInstance().setBoolean("Friend",false);
        AppData.getInstance().setBoolean("Shop",false);
        AppData.getInstance().setBoolean("Video",false);
    }
    protected void onDestroy() {
        this.unregisterReceiver(mReceiver);
    }
    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("network error")) {
                BaseToast.show(context,"网络出错");
            }
        }
    }


}
