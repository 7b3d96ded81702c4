/*
 * Plays one camera. Each startPlay first stops the previous playback, then creates a DataSession
 * whose listener is a PlayViewDataListener built on this view. The latest frame is kept in
 * videoBitmap and the audio output in audioTrack. onDraw paints the frame stretched or
 * letterboxed, and Stop releases the session and audio and clears the picture.
 */
package szy.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.View;

import szy.dataserver.DataSession;

/**
 * 摄像头播放控件：建立数据会话，画出视频帧，播放音频
 */
public class PlayView extends View {

	int videoWidth = 0;// 当前视频宽度
	int videoHeight = 0;// 当前视频高度
	int audioSampleRate = 0;// 音频采样率
	int audioBitsPerSample = 0;// 音频采样位数
	int audioChannels = 0;// 音频声道数
	Bitmap videoBitmap = null;// 当前视频帧
	AudioTrack audioTrack = null;// 音频播放
	PlayListener clientCallback = null;// 状态回调

	private boolean fillView = false;// true铺满控件，false保持比例居中
	private DataSession dataSession = null;// 当前数据会话
	private final Rect drawRect = new Rect();

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleType(boolean fill) {
		fillView = fill;
		// postInvalidate, so the scale type can be changed from any thread.
		postInvalidate();
	}

	public void setPlayListener(PlayListener listener) {
		clientCallback = listener;
	}

	/**
	 * 经控制服务器取得数据服务器后播放
	 */
	public void startPlay(String[] hosts, int port, String cameraId, String userName, String password) {
		Stop();
		DataSession session = new DataSession();
		session.setListener(new PlayViewDataListener(this));
		// Stored before connecting, so a Stop issued while the connection is still being made
		// reaches this session.
		dataSession = session;
		session.connectAsync(hosts, port, cameraId, userName, password);
	}

	/**
	 * 按已加载的节点信息直接连接数据服务器
	 * 
	 * @return 1 已开始，0 节点未加载，201 摄像头到期，202 摄像头不在线
	 */
	public int startPlay(String parentId, String nodeId) {
		Stop();
		DataSession session = new DataSession();
		session.setListener(new PlayViewDataListener(this));
		dataSession = session;
		// Maps session results: -2 becomes 201 and -1 becomes 202. Any other value, such as 1 or
		// 0, passes through unchanged.
		int nRet = session.openSession(parentId, nodeId);
		if (nRet == -2) {
			return 201;
		}
		if (nRet == -1) {
			return 202;
		}
		return nRet;
	}

	/**
	 * 停止播放，释放会话与音频
	 */
	public void Stop() {
		DataSession session = dataSession;
		// The field is cleared before the session is stopped, so a second Stop finds nothing left
		// to stop.
		dataSession = null;
		if (session != null) {
			session.Stop();
		}
		AudioTrack track = audioTrack;
		audioTrack = null;
		if (track != null) {
			try {
				// AudioTrack.stop throws IllegalStateException on a track that was never
				// initialized; release still runs after it.
				track.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			track.release();
		}
		audioSampleRate = 0;
		audioBitsPerSample = 0;
		audioChannels = 0;
		videoWidth = 0;
		videoHeight = 0;
		videoBitmap = null;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read into a local once, so a frame swapped in by another thread cannot change the bitmap
		// between the size reads and the draw.
		Bitmap bitmap = videoBitmap;
		if (bitmap == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		if (fillView) {
			drawRect.set(0, 0, width, height);
		} else {
			// 保持视频宽高比，居中显示
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			int w = (int) (bitmap.getWidth() * scale);
			int h = (int) (bitmap.getHeight() * scale);
			drawRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		}
		// A null source rect draws the whole bitmap scaled into drawRect.
		canvas.drawBitmap(bitmap, null, drawRect, null);
	}
}
