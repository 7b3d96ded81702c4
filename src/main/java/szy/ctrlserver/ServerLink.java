/*
 * Request/reply channel over a MinaClient. request writes one command as UTF-8 bytes, then blocks
 * on a queue that the transport callbacks fill. onMessageReceived decodes each incoming message
 * into a map and queues it. onSessionClosed queues the CLOSED marker, so a waiting request returns
 * at once instead of running out its timeout. request is synchronized, so one caller at a time
 * owns the queue.
 */
package szy.ctrlserver;

import com.Mina2.MessageHandler;
import com.Mina2.MinaClient;
import com.shenzhouying.dom4jXml.XmlTool;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import szy.command.ServerCommand;
import szy.dataserver.HashUtil;

/**
 * 与控制/命令服务器的连接：一条消息为一个XML文档（UTF-8，经MinaClient按长度分帧），
 * 应答按commandid与请求对应
 */
public final class ServerLink implements MessageHandler {

	/**
	 * Checked by identity, never by content, so no decoded reply can be mistaken for it.
	 */
	private static final Map<String, String> CLOSED = new HashMap<String, String>();// 连接断开标记

	private final MinaClient transport = new MinaClient((byte) 1);
	private final LinkedBlockingQueue<Map<String, String>> replies = new LinkedBlockingQueue<Map<String, String>>();

	public ServerLink() {
		// Five is the default until ServerSession.init calls setTimeout. The handler is registered
		// before any connect, so every incoming message reaches this object.
		transport.setTimeout(5);
		transport.setHandler(this);
	}

	void setTimeout(int seconds) {
		transport.setTimeout(seconds);
	}

	public boolean connect(String host, int port) {
		return transport.connect(host, port);
	}

	boolean isConnected() {
		return transport.isConnected();
	}

	/**
	 * 断开连接
	 * 
	 * @param bRelease true时释放连接对象，之后不能再连接
	 */
	public void close(boolean bRelease) {
		transport.setKeepAlive(bRelease);
	}

	/**
	 * 发送一条XML命令并等待commandid相同的应答
	 * 
	 * @param timeout 秒
	 * @return 应答的键值，超时或连接断开返回null
	 */
	synchronized Map<String, String> request(String command, long timeout) {
		if (!transport.isConnected()) {
			return null;
		}
		String commandId = XmlTool.xmlDecoder(command).get("commandid");
		// Clears replies or a CLOSED marker left from an earlier request, so they cannot answer
		// this one.
		replies.clear();
		transport.write(command.getBytes(StandardCharsets.UTF_8));
		// timeout is in seconds; for example 10 gives a deadline 10000 ms from now. Each poll
		// waits only for the time still left.
		long deadline = System.currentTimeMillis() + timeout * 1000;
		try {
			long wait;
			while ((wait = deadline - System.currentTimeMillis()) > 0) {
				Map<String, String> reply = replies.poll(wait, TimeUnit.MILLISECONDS);
				// Nothing arrived before the deadline, or the session closed; the wait ends
				// without trying again.
				if (reply == null || reply == CLOSED) {
					return null;
				}
				// A command without a commandid accepts the first reply. Otherwise a reply with a
				// different id is discarded and the loop keeps waiting for the time still left.
				if (commandId == null || commandId.equals(reply.get("commandid"))) {
					return reply;
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the wait and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 为摄像头申请数据服务器
	 * 
	 * @return result（"1"成功）、serverip、serverport
	 */
	public Map requestServer(String userName, String password, String sessionId, long timeout) {
		HashMap hashMap = new HashMap();
		hashMap.put("commandname", "requestserver");
		hashMap.put("username", userName);
		// The password goes out as HashUtil.toHexDigest's result, not as the caller passed it.
		hashMap.put("password", HashUtil.toHexDigest(password));
		hashMap.put("cameraid", sessionId);
		return request(ServerCommand.encodeCommand(hashMap, 1, 0), timeout);
	}

	/**
	 * 查询节点下摄像头所在的数据服务器
	 * 
	 * @return result（"1"成功），cameraidlist、serveriplist、serverportlist、onlinelist、attermlist（各项以'&'结尾）
	 */
	public Map queryCameraList(ArrayList cameraList, String nodeId, String token, long timeout) {
		String cameraidlist = "";
		if (cameraList != null) {
			for (Object item : cameraList) {
				// Each id is followed by '&', so ids a and b give "a&b&". A null or empty list
				// sends an empty string.
				cameraidlist += item + "&";
			}
		}
		HashMap hashMap = new HashMap();
		hashMap.put("commandname", "querycameralist");
		hashMap.put("nodeid", nodeId);
		hashMap.put("token", token);
		hashMap.put("cameraidlist", cameraidlist);
		return request(ServerCommand.encodeCommand(hashMap, 1, 0), timeout);
	}

	@Override
	public void onSessionClosed() {
		// offer on an unbounded LinkedBlockingQueue never blocks, so the transport's callback
		// returns at once.
		replies.offer(CLOSED);
	}

	@Override
	public void onMessageReceived(Object message) {
		replies.offer(XmlTool.xmlDecoder((String) message));
	}
}
