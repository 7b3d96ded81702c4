/*
 * Process-wide state shared through getInstance: the logged-in user's fields, and the
 * command-server address that ServerManager.init reads. It also holds the nodes that
 * ServerSession.getNodeList records and the camera list used by getCameraInfo. The command id
 * counter and the node and camera lookups are synchronized; the plain field getters and setters
 * are not.
 */
package szy.utility;

import java.util.ArrayList;
import java.util.LinkedList;

import szy.ctrlserver.ServerManager;

/**
 * 客户端运行数据（单例）：登录用户、命令服务器地址、已加载的节点与摄像头
 */
public final class ClientRuntime {

	/**
	 * Created on first use under the class lock in getInstance.
	 */
	private static ClientRuntime instance = null;

	private int commandId = 0;
	private String userId = "";
	private String clubName = "";
	private String keepLiveTime = "";
	private String moduleIdList = "";
	private String moduleNameList = "";
	private String serverIp = "";
	private int serverPort = 0;
	private final ServerManager serverManager = new ServerManager();
	private final LinkedList<ServerNodeInfo> serverNodes = new LinkedList<ServerNodeInfo>();
	private ArrayList<CameraInfo> cameraList = new ArrayList<CameraInfo>();

	public static synchronized ClientRuntime getInstance() {
		if (instance == null) {
			instance = new ClientRuntime();
		}
		return instance;
	}

	public synchronized int nextCommandId() {
		// The first call returns 1. Synchronization keeps two callers from getting the same id.
		// Past Integer.MAX_VALUE the value wraps to Integer.MIN_VALUE.
		return ++commandId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public void setKeepLiveTime(String keepLiveTime) {
		this.keepLiveTime = keepLiveTime;
	}

	public void setModuleList(String moduleIdList, String moduleNameList) {
		this.moduleIdList = moduleIdList;
		this.moduleNameList = moduleNameList;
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

	public ServerManager getServerManager() {
		return serverManager;
	}

	/**
	 * 记录加载到的节点，同ID的旧记录被替换
	 */
	public synchronized void addServerNodes(LinkedList<ServerNodeInfo> nodes) {
		for (ServerNodeInfo node : nodes) {
			// The match is by id only, so a node loaded again under another parent replaces the
			// old entry. The replacing node goes to the end of the list.
			ServerNodeInfo old = findServerNode(node.getsNodeId());
			if (old != null) {
				serverNodes.remove(old);
			}
			serverNodes.add(node);
		}
	}

	private ServerNodeInfo findServerNode(String nodeId) {
		for (ServerNodeInfo node : serverNodes) {
			if (node.getsNodeId().equals(nodeId)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * 按父节点ID和节点ID查找已加载的节点，没有则返回null
	 */
	public synchronized ServerNodeInfo getServerNode(String parentId, String nodeId) {
		ServerNodeInfo node = findServerNode(nodeId);
		// Both ids must match; a node found by id but stored under another parent gives null.
		if (node != null && node.getsParentId().equals(parentId)) {
			return node;
		}
		return null;
	}

	public synchronized CameraInfo getCameraInfo(String cameraId) {
		for (CameraInfo info : cameraList) {
			if (info.getCameraId().equals(cameraId)) {
				return info;
			}
		}
		return null;
	}

	public synchronized void setCameraList(ArrayList list) {
		// Keeps the caller's list itself, so later changes the caller makes are seen by
		// getCameraInfo. Elements that are not CameraInfo fail with ClassCastException there.
		cameraList = list;
	}
}
