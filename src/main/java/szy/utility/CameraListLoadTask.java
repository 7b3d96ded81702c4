/*
 * Fetches the camera list for one node in a background Runnable. It asks the control server, at
 * the LiveContext's host and port, which data server holds the node. It then connects a ServerLink
 * there, queries the given cameras with the session token, and closes the link before parsing. The
 * reply's parallel '&'-terminated lists are split entry by entry into one CameraInfo and one
 * CameraRecord per camera. The CameraInfo list is then handed to the ClientRuntime singleton.
 */
package szy.utility;

import android.text.TextUtils;

import szy.command.CommandResponse;
import szy.ctrlserver.ControlClient;
import szy.ctrlserver.ServerLink;

import java.util.ArrayList;
import java.util.Map;

final class CameraListLoadTask implements Runnable {

	private LiveContext client;
	
	private final String nodeId;
	/**
	 * Passed unchanged to queryCameraList; this task never reads or modifies it.
	 */
	private final ArrayList cameraList;
	private final String sessionToken;
	
	CameraListLoadTask(LiveContext client, String nodeId, ArrayList cameraList, String sessionToken) {
		this.client = client;
		this.nodeId = nodeId;
		this.cameraList = cameraList;
		this.sessionToken = sessionToken;
	}
	
	@Override
	public final void run() {
		ArrayList infoList = new ArrayList();
		ArrayList recordList = new ArrayList();
		ControlClient controlClient = new ControlClient(client.controlHost, client.controlPort);
		CommandResponse response = controlClient.queryNodeInfo(nodeId, "2.1.6", 8L);
		if (response != null) {
			// Result types 1 and 5 both carry a data server address to follow; any other type ends
			// the task without a query or stored list.
			if (response.getResultType() != 1 && response.getResultType() != 5) {
				if (client.cameraListCallback != null) {		
					CameraListCallback callback = client.cameraListCallback;
				}
			} else {
				ServerLink serverLink = new ServerLink();
				// A failed connect ends the task with nothing stored.
				if (serverLink.connect(response.getServerIp(), response.getPort())) {
					Map map = serverLink.queryCameraList(cameraList, nodeId, sessionToken, 10L);
					// Closed right after the single query, so the link is not held open while the
					// lists are parsed.
					serverLink.close(true);
					// Only a result equal to the string "1" is parsed; a null map or any other
					// result stores nothing.
					if (map != null && "1".equals(map.get("result"))) {
						CameraInfo info = null;
						CameraRecord record = null;
						// Each list holds one '&'-terminated entry per camera
						String cameraIdList = (String) map.get("cameraidlist");
						String serverIpList = (String) map.get("serveriplist");
						String serverPortList = (String) map.get("serverportlist");
						String onlineList = (String) map.get("onlinelist");
						String atTermList = (String) map.get("attermlist");
						// The loop runs while an id is followed by '&' at a position above zero.
						// For "c1&c2&", pos is 2, so c1 is taken and "c2&" remains; then c2 is
						// taken and "" remains, where pos becomes -1 and the loop ends. An empty
						// leading entry or a final id without '&' stops the loop.
						int pos = cameraIdList.indexOf("&");
						while (pos > 0) {
							info = new CameraInfo();
							record = new CameraRecord();
							try {
								info.setCameraId(cameraIdList.substring(0, pos));
								record.setCameraId(cameraIdList.substring(0, pos));
								cameraIdList = cameraIdList.substring(pos + 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Each other list is advanced in step with the id list, one entry per
							// camera. A missing '&' makes substring throw; the exception is
							// caught, so that camera just lacks the field.
							if (serverIpList != null) {
								try {
									pos = serverIpList.indexOf("&");
									info.setServerIp(serverIpList.substring(0, pos));
									if (TextUtils.isEmpty(serverIpList.substring(0, pos))) {
										
									}
									serverIpList = serverIpList.substring(pos + 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (serverPortList != null) {
								try {
									pos = serverPortList.indexOf("&");
									// The entry is consumed before parsing, so an empty or
									// non-numeric port leaves only this camera's port unset.
									String value = serverPortList.substring(0, pos);
									serverPortList = serverPortList.substring(pos + 1);
									info.setServerPort(Integer.parseInt(value));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (onlineList != null) {
								try {
									String value = "";
									pos = onlineList.indexOf("&");
									value = onlineList.substring(0, pos);
									onlineList = onlineList.substring(pos + 1);
									// An empty entry sets state 0, "1" sets online, and any other
									// value sets offline.
									if (TextUtils.isEmpty(value)) {
										info.setState(0);
										record.setState(0);
									} else if ("1".equals(value)) {
										info.setState(CameraRecord.STATE_ONLINE);
										record.setState(CameraRecord.STATE_ONLINE);
									} else {
										info.setState(CameraRecord.STATE_OFFLINE);
										record.setState(CameraRecord.STATE_OFFLINE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Parsed after the online list, so "1" here overrides the online state
							// with at-term and an empty entry resets it to 0. Any other value
							// keeps the online state.
							if (atTermList != null) {
								try {
									String value = "";
									pos = atTermList.indexOf("&");
									value = atTermList.substring(0, pos);
									atTermList = atTermList.substring(pos + 1);
									if (TextUtils.isEmpty(value)) {
										info.setState(0);
										record.setState(0);
									} else if ("1".equals(value)) {
										info.setState(CameraRecord.STATE_AT_TERM);
										record.setState(CameraRecord.STATE_AT_TERM);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Both objects are added even when some field failed to parse, so each
							// list gets one entry per parsed id.
							recordList.add(record);
							infoList.add(info);
							pos = cameraIdList.indexOf("&");
						}
						// The list may be empty when the reply held no '&'-terminated id.
						ClientRuntime.getInstance().setCameraList(infoList);						
						if (client.cameraListCallback != null) {		
							CameraListCallback callback = client.cameraListCallback;
						}
					} else {
						if (client.cameraListCallback != null) {
							CameraListCallback callback = client.cameraListCallback;
						}
					}
				} else {
					if (client.cameraListCallback != null) {
						CameraListCallback callback = client.cameraListCallback;
					}
				}
			}
		} else {
			if (client.cameraListCallback != null) {			
				CameraListCallback callback = client.cameraListCallback;
			}
		}
	}
}
