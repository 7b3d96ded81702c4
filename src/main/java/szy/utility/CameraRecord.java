/*
 * Stores a camera id with one of the state codes below. setState accepts any int, and the class
 * exposes no getters.
 */
package szy.utility;

/**
 * 摄像头状态记录
 */
public class CameraRecord {

	public static final int STATE_ONLINE = 1;// 在线
	public static final int STATE_OFFLINE = 2;// 离线
	public static final int STATE_AT_TERM = 3;// 到期
	public static final int LOGIN_SUCCESS = 4;// 登录成功

	private String cameraId = "";
	private int state = 0;

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public void setState(int state) {
		this.state = state;
	}
}
