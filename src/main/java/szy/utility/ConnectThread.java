/*
 * Starts a login. It resets the shared server manager and asks the control server for the node of
 * the context's user name. On result type 1 or 5, it records the returned server address in
 * ClientRuntime and starts a LoginThread. Type 4 reports -6 with the server's message, a null
 * reply reports -7, and other types report nothing.
 */
package szy.utility;

import szy.command.CommandResponse;
import szy.ctrlserver.ControlClient;

public final class ConnectThread extends Thread {

	private LiveContext client;
	
	protected ConnectThread(LiveContext client) {
		super();
		this.client = client;
	}
	
	public final void run() {
		ClientRuntime.getInstance().getServerManager().reset();
		ControlClient controlClient = new ControlClient(client.controlHost, client.controlPort);
		CommandResponse response = controlClient.queryNodeInfo(client.userName,
				"2.1.6", 6L);
		if (response != null) {
			if (response.getResultType() == 1) {
				ClientRuntime.getInstance().setServerPort(response.getPort());
				ClientRuntime.getInstance().setServerIp(response.getServerIp());
				LoginThread loginThread = new LoginThread(client);
				loginThread.start();
			} else if (response.getResultType() == 4) {
				client.loginListener.loginCallback(-6, response.getMessage(), "", "", null);
			} else if (response.getResultType() == 5) {
				ClientRuntime.getInstance().setServerPort(response.getPort());
				ClientRuntime.getInstance().setServerIp(response.getServerIp());
				// Type 5 additionally keeps the response message in loginInfo.
				client.loginInfo = response.getMessage();
				LoginThread loginThread = new LoginThread(client);
				loginThread.start();
			}
		} else {
			client.loginListener.loginCallback(-7, "", "", "", null);
		}
		// Runs on every outcome, including after a LoginThread has been started.
		ClientRuntime.getInstance().getServerManager().getSession().close(false);
		super.run();
	}
}
