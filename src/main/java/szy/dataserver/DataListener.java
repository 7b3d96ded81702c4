/*
 * Callbacks through which a data session delivers decoded video frames and PCM audio and reports
 * status changes.
 */
package szy.dataserver;

/**
 * 数据会话回调接口
 */
public interface DataListener
{
	void onVideoData(byte[] src, int length, int width, int height);// RGB_565视频帧

	void onAudioData(byte[] src, int length, int samplesPerSec, int bitsPerSample, int channels);// PCM音频

	void onStatusChanged(int status);// 会话状态：-5认证失败，-4连接超时，-3接收失败，-2、-1、0服务器拒绝
}
