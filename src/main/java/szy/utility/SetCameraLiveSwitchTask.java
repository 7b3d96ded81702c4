/*
 * Asks the shared session to set one camera's live switch, and reports the outcome to the live
 * callback with the camera id and switch value echoed back. The server's result and message are
 * passed on. A null map is reported as -1, and any exception, including a missing or non-numeric
 * result, as -2.
 */
package szy.utility;

import java.util.Map;

final class SetCameraLiveSwitchTask implements Runnable {

	private LiveContext client;
	
	private final String cameraId;
	private final String switchValue;
	
	SetCameraLiveSwitchTask(LiveContext client, String cameraId, String switchValue) {
		this.client = client;
		this.cameraId = cameraId;
		this.switchValue = switchValue;
	}
	
	public final void run() {
		try {
			// The request is sent even when no live callback is set; in that case a failure is
			// only printed.
			Map map = ClientRuntime.getInstance().getServerManager().getSession().setCameraLiveSwitch(cameraId, switchValue, 10L);
			if (client.liveCallback != null) {
				if (map != null) {
					int result = Integer.valueOf((String) map.get("result")).intValue();
					client.liveCallback.onSetCameraLiveSwitch(result, (String) map.get("message"), cameraId, switchValue);
				} else {
					client.liveCallback.onSetCameraLiveSwitch(-1, "请求超时", cameraId, switchValue);
				}
			}
		} catch (Exception e) {
			if (client.liveCallback != null) {
				client.liveCallback.onSetCameraLiveSwitch(-2, "请求异常", cameraId, switchValue);
			}
			e.printStackTrace();
		}
	}
}
