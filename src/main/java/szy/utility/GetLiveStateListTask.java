/*
 * Queries the live states of a list of cameras over the shared session and reports them to the
 * LiveContext's live callback. Result 10000 passes parsed states, and other results pass null
 * states. A null map is reported as -1, and any exception is reported as -2.
 */
package szy.utility;

import szy.command.ServerCommand;

import java.util.ArrayList;
import java.util.Map;

final class GetLiveStateListTask implements Runnable {

	private LiveContext client;
	
	private final ArrayList cameraList;
	
	GetLiveStateListTask(LiveContext client, ArrayList cameraList) {
		this.client = client;
		this.cameraList = cameraList;
	}
	
	public final void run() {
		try {
			Map map = ClientRuntime.getInstance().getServerManager().getSession().getLiveStateList(cameraList, 10L);
			if (client.liveCallback != null) {
				if (map != null) {
					// A missing or non-numeric result makes Integer.valueOf throw
					// NumberFormatException, which the catch below reports as -2.
					int result = Integer.valueOf((String) map.get("result")).intValue();
					if (result == 10000) {
						client.liveCallback.onGetLiveStateList(result, (String) map.get("message"), ServerCommand.parseCameraLiveStates(map));
					} else {
						client.liveCallback.onGetLiveStateList(result, (String) map.get("message"), null);
					}
				} else {
					client.liveCallback.onGetLiveStateList(-1, "请求超时", null);
				}
			}
		} catch (Exception e) {
			if (client.liveCallback != null) {
				client.liveCallback.onGetLiveStateList(-2, "请求异常", null);
			}
			e.printStackTrace();
		}
	}
}
