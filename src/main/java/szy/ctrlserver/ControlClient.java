/*
 * Sends a command to the control servers. It tries each configured host in order, each on a fresh
 * ServerLink. The first reply that arrives is returned as a CommandResponse tagged with that host,
 * and null means no host answered.
 */
package szy.ctrlserver;

import java.util.HashMap;
import java.util.Map;

import szy.command.CommandResponse;
import szy.command.ServerCommand;

/**
 * 控制服务器客户端：依次尝试各地址，一次请求一个连接
 */
public final class ControlClient {

	private final String[] hosts;
	private final int port;

	public ControlClient(String[] hosts, int port) {
		this.hosts = hosts;
		this.port = port;
	}

	/**
	 * 查询用户或节点所在的命令服务器
	 * 
	 * @return resulttype（1、5给出serverip/serverport，4服务器维护）与message；无应答返回null
	 */
	public CommandResponse queryNodeInfo(String id, String version, long timeout) {
		HashMap hashMap = new HashMap();
		hashMap.put("commandname", "querynodeinfo");
		hashMap.put("nodeid", id);
		hashMap.put("version", version);
		return send(hashMap, timeout);
	}

	/**
	 * 验证用户，成功时给出命令服务器端口（地址即应答的控制服务器）
	 * 
	 * @return result（1、5成功）与serverport；无应答返回null
	 */
	public CommandResponse validate(String userName, String version, long timeout) {
		HashMap hashMap = new HashMap();
		hashMap.put("commandname", "validate");
		hashMap.put("username", userName);
		hashMap.put("version", version);
		return send(hashMap, timeout);
	}

	private CommandResponse send(HashMap hashMap, long timeout) {
		// Encoded once before the loop, so every host receives exactly the same command text.
		String command = ServerCommand.encodeCommand(hashMap, 2, 0);
		// A host is skipped when connect fails or no reply arrives within the timeout. An empty
		// hosts array returns null at once.
		for (String host : hosts) {
			ServerLink link = new ServerLink();
			if (link.connect(host, port)) {
				Map<String, String> reply = link.request(command, timeout);
				// Called after every connected attempt, whether or not a reply came back.
				link.close(true);
				if (reply != null) {
					return new CommandResponse(reply, host);
				}
			}
		}
		return null;
	}
}
