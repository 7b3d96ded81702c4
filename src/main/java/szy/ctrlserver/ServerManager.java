/*
 * Owns the one ServerSession used for command-server requests and points it at the address held in
 * ClientRuntime. init must run before connect, because the session only connects to the address
 * init gave it.
 */
package szy.ctrlserver;

import szy.utility.ClientRuntime;

/**
 * 管理与命令服务器的会话，地址取自ClientRuntime
 */
public final class ServerManager {

	private final ServerSession session = new ServerSession();

	/**
	 * 断开当前会话
	 */
	public void reset() {
		session.close(true);
	}

	/**
	 * @param timeout 连接超时（秒）
	 */
	public void init(int timeout) {
		session.init(ClientRuntime.getInstance().getServerIp(), ClientRuntime.getInstance().getServerPort(), timeout);
	}

	/**
	 * 连接命令服务器
	 * 
	 * @param nTryCount 最多尝试次数
	 */
	public boolean connect(int nTryCount) {
		// An nTryCount of 0 or less returns false without trying. A 200 ms sleep follows every
		// failed attempt, the last included, so 3 failures spend 600 ms sleeping.
		for (int i = 0; i < nTryCount; i++) {
			if (session.connect()) {
				return true;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt stops the retries and reports failure.
				break;
			}
		}
		return false;
	}

	public ServerSession getSession() {
		return session;
	}
}
