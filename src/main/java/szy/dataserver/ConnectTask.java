/*
 * Runs on its own thread to set up a data session. It validates the user through a ControlClient,
 * connects a ServerLink to the host and port that validation returned, and asks that link for a
 * data server. When the reply's result is "1", it fills the shared DataSession with the server
 * address, new queues and a connection, then starts the SessionThread that logs in and keeps the
 * link alive. Every failure path reports status -5 to the session listener instead.
 */
package szy.dataserver;

import java.util.Map;

import szy.command.CommandResponse;
import szy.ctrlserver.ControlClient;
import szy.ctrlserver.ServerLink;

/**
 * 连接任务类
 */
final class ConnectTask implements Runnable
{
	private DataSession session = null;
	private final int port;
	private final String[] servers;
	private final String userName;
	private final String sessionId;
	private final String password;
	
	ConnectTask(DataSession session, String[] servers, int port, String userName, String password, String sessionId)// 构造函数
	{
		this.session = session;
		this.servers = servers;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.sessionId = sessionId;
	}

	@Override
	public final void run()
	{
		ControlClient controlclient = new ControlClient(servers, port);// 服务器连接对象
		CommandResponse validateResponse = controlclient.validate(userName, "2.1.6", 6);// 登陆验证

		// Result codes 1 and 5 both count as success; any other code, or a null response, ends at
		// status -5.
		if (validateResponse != null && (validateResponse.getResult() == 1 || validateResponse.getResult() == 5))// 验证成功
		{
			ServerLink serverlink = new ServerLink();
			boolean bConnected = serverlink.connect(validateResponse.getHost(), validateResponse.getPort());
			if (bConnected)// 控制服务器连接成功
			{
				Map map = serverlink.requestServer(userName, password, sessionId, 5);
				// The link is closed straight after the request and before the reply map is
				// checked, so it is released whichever way the result goes.
				serverlink.close(true);
				if (map != null && "1".equals(map.get("result"))) {
					session.serverIp = ((String)map.get("serverip"));// IP地址
					session.serverPort = Integer.valueOf((String)map.get("serverport"));// 端口号
					session.sessionId = sessionId;// 设置会话ID
					session.dataQueue = new PacketQueue();// 创建接收数据队列
					session.audioQueue = new PacketQueue();// 创建音频数据队列
					session.connection = new ServerConnection(session.dataQueue, session.audioQueue);// 创建服务器连接对象
					session.heartbeatThread = new SessionThread(session);// 创建会话线程对象
					session.heartbeatThread.start();//开启会话线程
				} else {
					this.session.listener.onStatusChanged(-5);
				}
			}
			else
			{
				session.listener.onStatusChanged(-5);// 回调错误
			}
		}
		else
		{
			session.listener.onStatusChanged(-5);// 回调错误
		}
	}
}
