/*
 * Pairs a camera id with its live switch value; the id defaults to an empty string and the value
 * to 0.
 */
package szy.utility;

/**
 * 摄像头直播开关状态
 */
public class CameraLiveState {

	private String cameraid = "";
	private int livestate = 0;

	public String getCameraid() {
		return cameraid;
	}

	public void setCameraid(String cameraid) {
		this.cameraid = cameraid;
	}

	public int getLivestate() {
		return livestate;
	}

	public void setLivestate(int livestate) {
		this.livestate = livestate;
	}
}
