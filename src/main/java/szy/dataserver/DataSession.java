/*
 * Holds the state of one data-server session and the calls that start and stop it. A session is
 * opened in one of three ways: openSession reads the server address from ClientRuntime by terminal
 * and session id, openSessionById reads it from the camera record, and connectAsync resolves it on
 * a ConnectTask thread. Each successful path creates the data and audio queues and a
 * ServerConnection, then starts a SessionThread. That thread later creates the receive and decode
 * threads, and Stop shuts all of them down. The package-private fields are read and written
 * directly by those threads.
 */
package szy.dataserver;

import android.util.Log;

import szy.utility.CameraInfo;
import szy.utility.CameraRecord;
import szy.utility.ClientRuntime;
import szy.utility.ServerNodeInfo;

/**
 * 与数据服务器通信的结构体
 */
public final class DataSession
{
	String serverIp = "";// IP地址
	private boolean ready = false;
	ServerConnection connection;
	int serverPort = 0;// 端口号
	String sessionId = "";// 会话ID
	String token = ""; // 令牌ID
	PacketQueue dataQueue;// 数据队列
	ReceiveThread receiveThread = null;// 接收线程
	DecodeThread decodeThread = null;// 解码线程
	PacketQueue audioQueue;// 音频数据队列
	SessionThread heartbeatThread;// 心跳线程
	DataListener listener = null;// 回调接口对象
	volatile boolean running = true;// 运行标记
	/**
	 * Starts true and is set false by SessionThread while its loop runs, so Stop only waits while
	 * that thread is active.
	 */
	boolean threadStopped = true;// 线程关闭标记

	/**
	 * Steps run in order: signal and wait for the session thread, drop it, flag and drop the
	 * connection, then stop the receive and decode threads. Each step has its own try, so one
	 * failure does not skip the rest.
	 */
	public final void Stop()// 关闭会话
	{
		running = false;
		int nWaitCount = 0;

		// Polls every 100 ms; on the check after the seventh sleep, the session thread is
		// interrupted instead of being waited on further.
		while (!threadStopped)// 等待关闭，约700毫秒
		{
			try
			{
				if (nWaitCount > 6)// 超时，强制结束线程
				{
					heartbeatThread.interrupt();

					break;
				}
				else
				{
					Thread.sleep(100);

					nWaitCount++;
				}
			}
			catch (Exception excp)
			{
				excp.printStackTrace();
			}
		}

		try
		{
			if (heartbeatThread != null)// 回收会话线程
			{
				heartbeatThread.interrupt();

				heartbeatThread = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (connection != null)// 断开连接
			{
				connection.setKeepAlive(true);

				connection = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (receiveThread != null)// 回收接收线程
			{
				receiveThread.stopReceiving();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (decodeThread != null)// 回收解码线程
			{
				decodeThread.shutdown();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 设置回调接口
	 * 
	 * @param listener 回调接口
	 */
	public final void setListener(DataListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Returns at once; the outcome arrives later through the listener, either as -5 or as
	 * callbacks from the SessionThread that ConnectTask starts. The catch path calls the listener
	 * directly, so setListener has to come first.
	 */
	public final void connectAsync(String[] serverip, int port, String sessionid, String loginName, String pass)
	{
		Log.d("1236", "" + sessionid);
		try
		{
			Thread connectTask = new Thread(new ConnectTask(this, serverip, port, loginName, pass, sessionid));

			connectTask.start();
		}
		catch (Exception excp)
		{
			excp.printStackTrace();
			listener.onStatusChanged(-5);
		}
	}

	/**
	 * 获取会话
	 * 
	 * @param termId 设备ID
	 *            
	 * @param sessionId 会话ID
	 *            
	 * @return 会话状态标识
	 */
	public final int openSession(String termId, String sessionId)
	{
		// Returns 0 when no server node is known, -1 when the node is not alive, -2 when isbAtTerm
		// is true, and 1 once the session thread has been started.
		int nResult = 1;

		ClientRuntime runtime = ClientRuntime.getInstance();// 获取客户端数据
		ServerNodeInfo node = runtime.getServerNode(termId, sessionId);

		if (node == null)// 该设备的服务器信息不存在
		{
			return 0;
		}

		if (!node.isbAlive())// 节点未存活
		{
			return -1;
		}
		
		if(node.isbAtTerm())
		{
			return -2;
		}
		

		serverIp = node.getServerIp();
		serverPort = node.getServerPort();
		this.sessionId = sessionId;
		
		Log.d("1238", "" + serverIp + ",port=" + serverPort+""+this.sessionId);
		
		dataQueue = new PacketQueue();// 创建接收数据队列
		audioQueue = new PacketQueue();// 创建音频数据队列
		connection = new ServerConnection(dataQueue, audioQueue);
		heartbeatThread = new SessionThread(this);
		heartbeatThread.start();

		return nResult;
	}

	public final void sendControl(int cmdId, int nPar, int nKey)// 发送控制指令
	{
		try
		{
			if (connection.isConnected())// 检查是否连接
			{
				PacketBuilder pbBuilder = PacketBuilder.getInstance();
				byte[] bytePacket = pbBuilder.buildControlPacket(cmdId, nPar, nKey);// 构造数据包
				connection.send(bytePacket);// 发送包
			}
		}
		catch (Exception execp)
		{
			execp.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no camera info exists; otherwise it returns the camera's state. The queues,
	 * connection and session thread are created only when that state is LOGIN_SUCCESS.
	 */
	public final int openSessionById(String sessionId)// 获取会话
	{
		int nResult = 0;// 返回值

		ClientRuntime runtime = ClientRuntime.getInstance();// 获取客户端数据

		CameraInfo cameraInfo = runtime.getCameraInfo(sessionId);// 获取摄像设备信息

		if (cameraInfo != null)// 该摄像设备的服务器信息存在
		{
			if (cameraInfo.getState() == CameraRecord.LOGIN_SUCCESS)// 登陆成功
			{
				serverIp = cameraInfo.getServerIp();// 获取IP地址
				serverPort = cameraInfo.getServerPort();// 获取端口号
				this.sessionId = sessionId;// 设置会话ID
				dataQueue = new PacketQueue();// 创建接收数据队列
				audioQueue = new PacketQueue();// 创建音频数据队列
				connection = new ServerConnection(dataQueue, audioQueue);// 创建服务器连接对象
				heartbeatThread = new SessionThread(this);// 创建会话线程对象
				heartbeatThread.start();// 开启会话线程
			}

			nResult = cameraInfo.getState();
		}

		return nResult;
	}
	
	public final void wakeReceiver()// 唤醒接收线程
	{
		if (receiveThread != null)// 唤醒接收线程
		{
			receiveThread.wake();// 唤醒任务
		}
	}
}
