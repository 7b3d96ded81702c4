/*
 * Mutable record of a camera id, the data server carrying that camera and its state.
 * ClientRuntime.getCameraInfo calls equals on the stored id, so the id must not be set to null.
 */
package szy.utility;

/**
 * 摄像头所在数据服务器的信息
 */
public class CameraInfo {

	private String cameraId = "";
	private String serverIp = "";
	private int serverPort = 0;
	private int state = 0;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
