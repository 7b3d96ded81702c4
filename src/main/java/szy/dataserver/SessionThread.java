/*
 * Drives one data session after it is opened. It connects the session's ServerConnection, logs in
 * with a packet built from the session id and token, and then waits for data in one-second steps.
 * When data first arrives, it creates the receive and decode threads. Failures are reported to the
 * listener as status codes before the loop ends, and threadStopped lets DataSession.Stop see that
 * it has finished.
 */
package szy.dataserver;

/**
 * 
 * 数据服务器会话线程
 * 
 */

final class SessionThread extends Thread
{
	private DataSession session = null;// 会话对象

	SessionThread(DataSession session)// 构造方法
	{
		this.session = session;
	}

	private boolean ensureConnected()// 与服务器连接是否成功
	{
		int nTryCount = 0;
		boolean bConnected = false;

		// Up to three attempts. A failed connect waits 200 ms, a login with no recognised reply
		// calls setKeepAlive(false), and an exception stops retrying at once.
		while (session.running && nTryCount <= 2)// 最多尝试3次
		{
			try
			{
				if ((session.running && !session.connection.isConnected())
						&& !session.connection.connect(session.serverIp, session.serverPort))// 连接失败
				{
					Thread.sleep(200);

					nTryCount++;

					continue;
				}

				if (!session.connection.sendAndWait(PacketBuilder.getInstance().buildLoginPacket(session.sessionId, session.token), 3))// 验证通信是否正常
				{
					session.connection.setKeepAlive(false);
				}
				else
				{
					bConnected = true;

					break;
				}

				nTryCount++;
			}
			catch (Exception excp)
			{
				excp.printStackTrace();

				break;
			}
		}

		return bConnected;
	}

	@Override
	public final void run()
	{
		session.threadStopped = false;
		session.running = true;

		int nTryCount = 0;
		int nRecvFailCount = 0;

		while (session.running)
		{
			try
			{
				// Counts one per wait without data. At counts 7 and 14, setKeepAlive(false) is
				// called, and once the count passes 15 the session reports -3 and ends.
				if (nRecvFailCount > 6 && (nRecvFailCount % 7) == 0)// 超时， 重连一次
				{
					session.connection.setKeepAlive(false);
				}

				if (nRecvFailCount > 15)// 超时，报错
				{
					if (session.listener != null)
					{
						session.listener.onStatusChanged(-3);// 回调数据服务器接收数据出错
					}

					break;
				}
				else if (nTryCount > 2)// 连接失败
				{
					if (session.listener != null)
					{
						session.listener.onStatusChanged(-4);
					}

					break;
				}
				else if (!session.connection.isConnected())// 尝试连接服务器
				{
					if (!ensureConnected())// 连接失败
					{
						session.connection.setKeepAlive(false);

						nTryCount++;

						continue;
					}
					else
					{
						// A positive status means the login was accepted. Otherwise -1 or -2 is
						// passed to the listener as is, any other value is passed as 0, and the
						// loop ends.
						if (session.connection.getStatus() > 0)
						{
							nTryCount = 0;
						}
						else
						{
							if (session.listener != null)
							{
								int status = session.connection.getStatus();

								if (status == -1)
								{
									session.connection.getServerValue();
									session.listener.onStatusChanged(status);
								}
								else if (status == -2)
								{
									session.listener.onStatusChanged(status);
								}
								else
								{
									session.listener.onStatusChanged(0);
								}
							}

							break;
						}
					}
				}

				if (session.connection.waitForData(1))// 验证是否接收到音视频数据
				{
					if (session.receiveThread == null)// 创建接收线程
					{
						session.receiveThread = new ReceiveThread(session.listener, session.dataQueue);
						session.receiveThread.start();
					}

					if (session.decodeThread == null)// 创建解码线程
					{
						session.decodeThread = new DecodeThread(session.listener, session.audioQueue);
						session.decodeThread.start();
					}

					Thread.sleep(1000);

					nRecvFailCount = 0;
				}
				else
				{
					nRecvFailCount++;
				}
			}
			catch (Exception excp)
			{
				excp.printStackTrace();
			}
		}

		session.threadStopped = true;

		super.run();
	}
}
