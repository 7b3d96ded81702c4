/*
 * Public singleton entry point of the SDK. init stores the control-server addresses and the
 * callback in the shared LiveContext. login starts a ConnectThread on that context. getNodeList
 * loads one node's contents on a new thread. Both calls return at once, and their results always
 * reach SdkHandle2 from a background thread.
 */
package szy.utility;

import java.util.LinkedList;

/**
 * 视频平台SDK入口：登录与节点列表
 */
public final class SzyUtility {

	private static SzyUtility instance = null;

	private final LiveContext client = new LiveContext();

	public static synchronized SzyUtility getInstance() {
		if (instance == null) {
			instance = new SzyUtility();
		}
		return instance;
	}

	/**
	 * @param hosts 控制服务器地址
	 * @param port 控制服务器端口
	 * @param handle 结果回调
	 */
	public void init(String[] hosts, int port, SdkHandle2 handle) {
		client.controlHost = hosts;
		client.controlPort = port;
		client.loginListener = handle;
	}

	/**
	 * 异步登录，结果由SdkHandle2.loginCallback给出
	 */
	public void login(String userName, String password, String clientId) {
		// Written into the shared context before the thread starts, so the thread reads these
		// values.
		client.userName = userName;
		client.password = password;
		client.clientId = clientId;
		new ConnectThread(client).start();
	}

	/**
	 * 异步获取一个节点下的子节点（nJieDianCount > 0时）和摄像头（nSxtCount > 0时），
	 * 结果由SdkHandle2.nodelistCallback给出
	 */
	public void getNodeList(final String sId, final String nodeId, final int nSxtCount, final int nJieDianCount) {
		new Thread() {
			@Override
			public void run() {
				// The counts only choose what to request: a zero count skips that request. With
				// both at zero no request is made, and the callback gets 1 with an empty list.
				LinkedList<ServerNodeInfo> list = ClientRuntime.getInstance().getServerManager().getSession()
						.getNodeList(nodeId, nJieDianCount > 0, nSxtCount > 0, 10L);
				LinkedList<NodeInfo> nodeList = new LinkedList<NodeInfo>();
				if (list != null) {
					for (ServerNodeInfo node : list) {
						nodeList.add(node.toNodeInfo());
					}
				}
				// On failure an empty list, never null, goes to the callback with -8.
				client.loginListener.nodelistCallback(sId, list != null ? 1 : -8, nodeList);
			}
		}.start();
	}
}
