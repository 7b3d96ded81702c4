/*
 * Loads root node "0" with both its child nodes and its cameras on the shared session and converts
 * each entry to NodeInfo. It then reports through the context's loginCallback: 1 with the list, or
 * -8 when loading got no reply.
 */
package szy.utility;

import java.util.LinkedList;

/**
 * 登录成功后加载根节点列表（节点与摄像头），再回调登录结果
 */
public final class CameraStreamStarter extends Thread {

	private LiveContext client;

	protected CameraStreamStarter(LiveContext client) {
		super();
		this.client = client;
	}

	public final void run() {
		ClientRuntime runtime = ClientRuntime.getInstance();
		// 根节点ID为"0"
		LinkedList<ServerNodeInfo> list = runtime.getServerManager().getSession().getNodeList("0", true, true, 10L);
		if (list == null) {
			client.loginListener.loginCallback(-8, "", "", "", null);
			return;
		}
		LinkedList<NodeInfo> nodeList = new LinkedList<NodeInfo>();
		for (ServerNodeInfo node : list) {
			nodeList.add(node.toNodeInfo());
		}
		client.loginListener.loginCallback(1, client.loginInfo, runtime.getUserId(), runtime.getClubName(), nodeList);
	}
}
