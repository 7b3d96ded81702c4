/*
 * Sends command-server requests over a single ServerLink and reconnects on demand when the link
 * has dropped. Each public call builds a command, passes it through the synchronized request and
 * turns the reply map into its result. No reply is reported as null. Because request holds this
 * object's lock, calls run one after another. getNodeList also records what it loaded in
 * ClientRuntime for later lookups.
 */
package szy.ctrlserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import szy.command.ServerCommand;
import szy.utility.ClientRuntime;
import szy.utility.ServerNodeInfo;

/**
 * 与命令服务器的会话：登录（2007）、节点列表（1002）、摄像头列表、直播状态（1302）。
 * 请求逐个进行；连接断开后下一个请求重新连接。
 */
public final class ServerSession {

	private final ServerLink link = new ServerLink();
	private String serverIp = "";
	private int serverPort = 0;

	/**
	 * Only stores the address and timeout; nothing connects until connect or the first request.
	 */
	void init(String serverIp, int serverPort, int timeout) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		link.setTimeout(timeout);
	}

	boolean connect() {
		return link.connect(serverIp, serverPort);
	}

	/**
	 * 断开与命令服务器的连接
	 * 
	 * @param bNow true立即断开；false等正在进行的请求结束后断开
	 */
	public void close(boolean bNow) {
		if (bNow) {
			link.close(false);
		} else {
			// Taking this object's lock waits for a synchronized request already in progress to
			// finish before closing.
			synchronized (this) {
				link.close(false);
			}
		}
	}

	private synchronized Map<String, String> request(String command, long timeout) {
		// Reconnects to the stored address when the link is down. If that fails, nothing is sent
		// and null comes back.
		if (!link.isConnected() && !connect()) {
			return null;
		}
		return link.request(command, timeout);
	}

	/**
	 * 登录（2007）；clientId和version不在2007命令中
	 * 
	 * @return 登录结果，无应答或应答无result时返回null
	 */
	public ServerCommand login(String userName, String password, String clientId, String version, long timeout) {
		// clientId and version are accepted but never put into the command; null and 0 go to
		// buildLoginCommand as given.
		Map<String, String> map = request(ServerCommand.buildLoginCommand(null, 0, userName, password), timeout);
		if (map == null) {
			return null;
		}
		try {
			// A reply with a malformed number gives null instead of throwing out of login.
			return ServerCommand.parseLoginResult(map);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取一个节点下的子节点（1002）和摄像头，并记入ClientRuntime
	 * 
	 * @return 子节点在前、摄像头在后；任一请求无应答返回null
	 */
	public LinkedList<ServerNodeInfo> getNodeList(String nodeId, boolean bNodes, boolean bCameras, long timeout) {
		LinkedList<ServerNodeInfo> list = new LinkedList<ServerNodeInfo>();
		if (bNodes) {
			// If either request gets no reply, null is returned and anything already loaded is
			// dropped, so ClientRuntime records nothing from this call.
			Map<String, String> map = request(ServerCommand.buildNodeListCommand(nodeId, 0), timeout);
			if (map == null) {
				return null;
			}
			list.addAll(ServerCommand.parseNodeList(map));
		}
		if (bCameras) {
			HashMap hashMap = new HashMap();
			hashMap.put("commandname", "cameralist");
			// userid is read from ClientRuntime at call time and is an empty string until
			// something sets it.
			hashMap.put("userid", ClientRuntime.getInstance().getUserId());
			hashMap.put("nodeid", nodeId);
			Map<String, String> map = request(ServerCommand.encodeCommand(hashMap, 1, 0), timeout);
			if (map == null) {
				return null;
			}
			list.addAll(ServerCommand.parseCameraList(map));
		}
		// Records child nodes and cameras alike; a loaded entry whose id is already stored
		// replaces the old one.
		ClientRuntime.getInstance().addServerNodes(list);
		return list;
	}

	/**
	 * 查询摄像头直播开关（1302）
	 * 
	 * @return result（10000成功）、message、cameraidlist、videoliveswitchlist；无应答返回null
	 */
	public Map getLiveStateList(ArrayList cameraList, long timeout) {
		return request(ServerCommand.buildCameraListCommand(0, cameraList), timeout);
	}

	/**
	 * 设置摄像头直播开关
	 * 
	 * @return result（10000成功）、message；无应答返回null
	 */
	public Map setCameraLiveSwitch(String cameraId, String switchValue, long timeout) {
		HashMap hashMap = new HashMap();
		hashMap.put("commandname", "setliveswitch");
		hashMap.put("cameraid", cameraId);
		hashMap.put("videoliveswitch", switchValue);
		return request(ServerCommand.encodeCommand(hashMap, 1, 0), timeout);
	}
}
