/*
 * Second login stage, started by ConnectThread after it stores the server address in
 * ClientRuntime. It initialises the server manager with the context's connect timeout, connects,
 * and logs in with the user name, password and client id. A positive result stores the user id,
 * club name, keep-alive time and modules in ClientRuntime and starts a CameraStreamStarter.
 * Otherwise the login listener receives a result code.
 */
package szy.utility;

import szy.command.ServerCommand;

public final class LoginThread extends Thread {

	private LiveContext client;
	
	protected LoginThread(LiveContext client) {
		super();
		this.client = client;
	}
	
	public final void run() {
		ClientRuntime.getInstance().getServerManager().init(client.connectTimeout);
		if (ClientRuntime.getInstance().getServerManager().connect(2)) {
			ServerCommand response = ClientRuntime.getInstance().getServerManager().getSession().login(
					client.userName, client.password, client.clientId, "2.1.6", 8L);
			if (response != null) {
				if (response.getResult() > 0) {
					ClientRuntime.getInstance().setUserId(response.getUserId());
					ClientRuntime.getInstance().setClubName(response.getClubName());
					ClientRuntime.getInstance().setKeepLiveTime(response.getKeepLiveTime());
					ClientRuntime.getInstance().setModuleList(response.getModuleIdList(), response.getModuleNameList());
					CameraStreamStarter streamStarter = new CameraStreamStarter(client);
					streamStarter.start();
				} else {
					// Cleared on every failed result; only result -4 sets it, to
					// getMaxOnlineNum().
					client.loginInfo = "";
					if (response.getResult() == -4) {
						client.loginInfo = response.getMaxOnlineNum();
					}
					// The server's non-positive result code is passed to the listener unchanged.
					client.loginListener.loginCallback(response.getResult(), "", "", "", null);
				}
			} else {
				// A null response is reported as -7, the same code as a failed connect.
				client.loginListener.loginCallback(-7, "", "", "", null);
			}
		} else {
			// The server could not be reached: reported as -7, like a null response.
			client.loginListener.loginCallback(-7, "", "", "", null);
		}
		super.run();
	}
}
