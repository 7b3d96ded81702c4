/*
 * Feeds decoded stream data into a PlayView. Video frames are copied into the view's bitmap and a
 * redraw is posted. Audio is written to an AudioTrack that is rebuilt whenever the sample format
 * changes. Status codes become client info callbacks, and playback then stops. All state lives in
 * PlayView fields, which this listener reads and replaces.
 */
package szy.utility;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import szy.dataserver.DataListener;

import java.nio.ByteBuffer;

final class PlayViewDataListener implements DataListener {

	private PlayView playView;
	
	PlayViewDataListener(PlayView playView) {
		this.playView = playView;
	}
	
	@Override
	public final void onVideoData(byte[] src, int length, int width, int height) {
		// A size change reports info 100 and reallocates the RGB_565 bitmap. RGB_565 uses two
		// bytes per pixel, so a 320x240 frame needs 153600 bytes in src for copyPixelsFromBuffer.
		if (width != playView.videoWidth || height != playView.videoHeight) {			
			if (playView.clientCallback != null) {
				playView.clientCallback.infoCallback(100, "视频播放成功");
			}
			playView.videoWidth = width;
			playView.videoHeight = height;
			playView.videoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		playView.videoBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(src, 0, length));   
		playView.postInvalidate();
	}
	
	@Override
	public final void onAudioData(byte[] src, int length, int samplesPerSec, int bitsPerSample, int channels) {
		try {
			if (samplesPerSec != playView.audioSampleRate
					|| bitsPerSample != playView.audioBitsPerSample
					|| channels != playView.audioChannels) {
				playView.audioSampleRate = samplesPerSec;
				playView.audioBitsPerSample = bitsPerSample;
				playView.audioChannels = channels;
				// The old track is stopped and released before it is replaced. An
				// IllegalStateException from stop is caught, so release still runs.
				if (playView.audioTrack != null) {
					try {
						playView.audioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					playView.audioTrack.release();
					playView.audioTrack = null;
				}
				// Anything other than 16 bits is played as 8-bit PCM, and anything other than one
				// channel is played as stereo.
				int iBitsPerSample = bitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
				int iChannel = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
				int bufferSizeInBytes = AudioTrack.getMinBufferSize(samplesPerSec, iChannel, iBitsPerSample);
				// The buffer is twice the platform minimum; for example, a minimum of 4096 bytes
				// gives 8192.
				playView.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplesPerSec, iChannel, iBitsPerSample, (bufferSizeInBytes << 1), AudioTrack.MODE_STREAM);  
				playView.audioTrack.play();
			}
			// A failure anywhere in this method is printed and that packet is dropped; the next
			// packet is handled afresh.
			playView.audioTrack.write(src, 0, length);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onStatusChanged(int status) {
		// Codes -5, -4, -3 and -1 map to info codes 104, 101, 102 and 103. Every status, listed or
		// not, ends in Stop below.
		switch (status) {
		case -5:
			if (playView.clientCallback != null) {				
				playView.clientCallback.infoCallback(104, "服务器信息认证失败，无法获取到摄像头信息");
			}
			break;
		case -4:
			if (playView.clientCallback != null) {
				playView.clientCallback.infoCallback(101, "连接服务器超时");
			}
			break;
		case -3:
			if (playView.clientCallback != null) {
				playView.clientCallback.infoCallback(102, "音视频数据接收失败");
			}
			break;
		case -1:
			if (playView.clientCallback != null) {
				playView.clientCallback.infoCallback(103, "已经达到观看人数上限");
			}
			break;
		}
		playView.Stop();
	}
}
