/*
 * Extends NodeInfo with the address of the server hosting the node. toNodeInfo copies the node
 * fields into a plain NodeInfo that carries no address.
 */
package szy.utility;

public final class ServerNodeInfo extends NodeInfo {

	/**
	 * Defaults to an empty string and port 0, not null, until the setters run.
	 */
	private String serverIp = "";
	
	private int serverPort = 0;
	
	public final String getServerIp() {
		return serverIp;
	}

	public final int getServerPort() {
		return serverPort;
	}

	/**
	 * Copies each inherited value through its getter and setter. The server IP and port are left
	 * out, so the result holds node data only.
	 */
	public final NodeInfo toNodeInfo() {
		NodeInfo nodeInfo = new NodeInfo();
		nodeInfo.setbAlarmSatas(this.isbAlarmSatas());
		nodeInfo.setbAlive(this.isbAlive());
		nodeInfo.setbAtTerm(this.isbAtTerm());
		nodeInfo.setbCloudDev(this.isbCloudDev());
		nodeInfo.setbSxtNode(this.isbSxtNode());
		nodeInfo.setnClaritylist(getnClaritylist());
		nodeInfo.setnJieDianCount(getnJieDianCount());
		nodeInfo.setnSupportclaritylist(getnSupportclaritylist());
		nodeInfo.setnSxtCount(getnSxtCount());
		nodeInfo.setsNodeId(getsNodeId());
		nodeInfo.setsNodeName(getsNodeName());
		nodeInfo.setsParentId(getsParentId());
		return nodeInfo;
	}

	public final void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public final void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
