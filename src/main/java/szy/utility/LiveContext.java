/*
 * Shared state of one SDK login. SzyUtility.init and login fill it, and the worker threads read
 * it. The fields are package-visible and unsynchronized, and login sets them before it starts the
 * thread that reads them.
 */
package szy.utility;

import java.util.ArrayList;

/**
 * 一次登录的上下文：控制服务器地址、账号与回调
 */
final class LiveContext {

	String[] controlHost;// 控制服务器地址
	int controlPort;// 控制服务器端口
	String userName = "";
	String password = "";
	String clientId = "";// 设备标识
	String loginInfo = "";// 服务器附带的提示信息
	int connectTimeout = 5;// 连接命令服务器的超时（秒）
	/**
	 * CameraStreamStarter and SzyUtility.getNodeList call this without a null check, so init must
	 * run before them.
	 */
	SdkHandle2 loginListener;
	CameraListCallback cameraListCallback;
	LiveCallback liveCallback;

	/**
	 * 直播状态回调
	 */
	interface LiveCallback {

		void onGetLiveStateList(int result, String message, ArrayList<CameraLiveState> list);

		void onSetCameraLiveSwitch(int result, String message, String cameraId, String switchValue);
	}
}
