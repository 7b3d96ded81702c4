/*
 * One callback through which playback reports a numeric status together with a text.
 */
package szy.utility;

/**
 * 播放状态回调：100播放成功，101连接超时，102数据接收失败，103观看人数上限，104认证失败
 */
public interface PlayListener {

	void infoCallback(int type, String sInfo);
}
