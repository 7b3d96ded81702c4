/*
 * Holds one control-server reply, taken from the decoded key/value map, together with the host
 * that sent it.
 */
package szy.command;

import java.util.Map;

/**
 * 控制服务器的应答
 */
public final class CommandResponse {

	private final int resultType;// 应答类型：1、5 给出服务器地址，4 服务器维护
	private final int result;// 验证结果：1、5 成功
	private final String serverIp;// 服务器地址
	private final int port;// 服务器端口
	private final String host;// 应答的控制服务器地址
	private final String message;// 提示信息

	public CommandResponse(Map<String, String> map, String host) {
		// A missing or empty numeric key becomes 0. A non-numeric value makes Integer.parseInt
		// throw NumberFormatException out of the constructor.
		this.resultType = toInt(map.get("resulttype"));
		this.result = toInt(map.get("result"));
		this.serverIp = map.get("serverip");
		this.port = toInt(map.get("serverport"));
		// message is never null; an absent key gives an empty string.
		this.message = map.get("message") == null ? "" : map.get("message");
		this.host = host;
	}

	private static int toInt(String value) {
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	public int getResultType() {
		return resultType;
	}

	public int getResult() {
		return result;
	}

	public int getPort() {
		return port;
	}

	public String getServerIp() {
		return serverIp;
	}

	public String getHost() {
		return host;
	}

	public String getMessage() {
		return message;
	}
}
