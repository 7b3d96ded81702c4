// Plain stand-in of the video platform (not rebuilt; it commands devices in the field): a control /
// command server and a data server on 127.0.0.1 for tests and manual runs. Users, nodes and cameras
// come from stubs/server/video-tree.xml (path relative to the project root).
//
// Control / command server (default port 9700): every message, both ways, is one XML document
// (XmlTool, UTF-8) framed by a 4-byte big-endian length; a reply echoes the request's commandid.
// Data server (control port + 1, default 9701): the same 4-byte length framing around binary
// packets: it reads the client's login packet, answers the ack (cmd 2 at offset 4, little-endian
// status at offset 5) and, when the status is 1, sends a cmd-14 audio frame (codec 4, 330 bytes of
// silence) every 200 ms until the client disconnects.
package stub;

import com.shenzhouying.dom4jXml.XmlTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public final class VideoPlatformServer {

	public static final int CONTROL_PORT = 9700;
	public static final String HOST = "127.0.0.1";
	public static final String TREE_FILE = "stubs/server/video-tree.xml";

	private static final Map<Integer, VideoPlatformServer> RUNNING = new HashMap<>();

	private final Element platform;
	private final ServerSocket control;
	private final ServerSocket data;
	private final int controlPort;
	private final int dataPort;
	private final Map<String, String> liveSwitch = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		VideoPlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : CONTROL_PORT);
		System.out.println("video platform stand-in: control " + HOST + ":" + server.controlPort + ", data " + HOST + ":" + server.dataPort);
		Thread.currentThread().join();
	}

	/**
	 * Starts the stand-in (control server on port, data server on port + 1), or returns the one already
	 * running on that port in this JVM.
	 */
	public static synchronized VideoPlatformServer start(int port) throws IOException {
		VideoPlatformServer server = RUNNING.get(port);
		if (server == null) {
			server = new VideoPlatformServer(port);
			RUNNING.put(port, server);
		}
		return server;
	}

	private VideoPlatformServer(int port) throws IOException {
		try {
			platform = new SAXReader().read(new File(TREE_FILE)).getRootElement();
		} catch (Exception e) {
			throw new IOException("cannot read " + TREE_FILE, e);
		}
		controlPort = port;
		dataPort = port + 1;
		control = listen(controlPort);
		data = listen(dataPort);
		accept(control, true);
		accept(data, false);
	}

	public int getControlPort() {
		return controlPort;
	}

	public int getDataPort() {
		return dataPort;
	}

	/** Closes both listening sockets (open connections end when their clients go). */
	public void stop() throws IOException {
		synchronized (VideoPlatformServer.class) {
			RUNNING.remove(controlPort);
		}
		control.close();
		data.close();
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
		return socket;
	}

	private void accept(ServerSocket listener, boolean isControl) {
		daemon(() -> {
			while (!listener.isClosed()) {
				try {
					Socket socket = listener.accept();
					daemon(() -> {
						try (Socket s = socket) {
							if (isControl) {
								serveControl(s);
							} else {
								serveData(s);
							}
						} catch (IOException e) {
							// the client went away
						}
					});
				} catch (IOException e) {
					// listener closed
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "video-platform-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}

	private static void writeFrame(DataOutputStream out, byte[] bytes) throws IOException {
		synchronized (out) {
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}
	}

	// ---------------------------------------------------------------- control / command server

	private void serveControl(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		while (true) {
			Map<String, String> command = XmlTool.xmlDecoder(new String(readFrame(in), StandardCharsets.UTF_8));
			HashMap<String, String> reply = answer(command);
			reply.put("commandid", command.get("commandid"));
			writeFrame(out, XmlTool.xmlEncoder(reply).getBytes(StandardCharsets.UTF_8));
		}
	}

	private HashMap<String, String> answer(Map<String, String> command) {
		HashMap<String, String> reply = new HashMap<>();
		String name = String.valueOf(command.get("commandname"));
		switch (name) {
			case "querynodeinfo": // which command server serves this user / node: this one
				reply.put("resulttype", "1");
				reply.put("serverip", HOST);
				reply.put("serverport", String.valueOf(controlPort));
				reply.put("message", "");
				break;
			case "validate":
				reply.put("result", user(command.get("username")) != null ? "1" : "0");
				reply.put("serverport", String.valueOf(controlPort));
				break;
			case "requestserver": {
				Element user = user(command.get("username"));
				Element camera = find(platform, "camera", command.get("cameraid"));
				boolean ok = user != null && camera != null && owner(camera) == user;
				reply.put("result", ok ? "1" : "0");
				if (ok) {
					reply.put("serverip", HOST);
					reply.put("serverport", String.valueOf(dataPort));
				}
				break;
			}
			case "2007":
				login(command.get("username"), reply);
				break;
			case "1002":
				nodeList(parent(command.get("userid"), command.get("nodeid")), reply);
				break;
			case "cameralist":
				cameraList(parent(command.get("userid"), command.get("nodeid")), reply);
				break;
			case "querycameralist":
				serverList(find(platform, "node", command.get("nodeid")), reply);
				break;
			case "1302": {
				StringBuilder ids = new StringBuilder();
				StringBuilder states = new StringBuilder();
				for (String id : String.valueOf(command.get("cameraidlist")).split(",")) {
					if (!id.isEmpty()) {
						ids.append(id).append(',');
						states.append(liveSwitch.getOrDefault(id, "1")).append(',');
					}
				}
				reply.put("cameraidlist", ids.toString());
				reply.put("videoliveswitchlist", states.toString());
				reply.put("result", "10000");
				reply.put("message", "成功");
				break;
			}
			case "setliveswitch":
				liveSwitch.put(String.valueOf(command.get("cameraid")), String.valueOf(command.get("videoliveswitch")));
				reply.put("result", "10000");
				reply.put("message", "成功");
				break;
			default:
				reply.put("result", "0");
				reply.put("message", "unknown command " + name);
				break;
		}
		return reply;
	}

	private void login(String userName, HashMap<String, String> reply) {
		Element user = user(userName);
		if (user == null) {
			reply.put("result", "-2");
			return;
		}
		reply.put("result", user.attributeValue("login", "1"));
		reply.put("userid", user.attributeValue("userid"));
		reply.put("clubname", user.attributeValue("club", ""));
		reply.put("keeplivetime", "30");
		reply.put("moduleidlist", "1,");
		reply.put("modulenamelist", "视频,");
		reply.put("maxonlinenum", "10");
	}

	/** The folder whose children are asked for: "0" is the user's root. */
	private Element parent(String userId, String nodeId) {
		if ("0".equals(nodeId)) {
			for (Element user : platform.elements("user")) {
				if (user.attributeValue("userid", "").equals(userId)) {
					return user;
				}
			}
			return null;
		}
		return find(platform, "node", nodeId);
	}

	private static void nodeList(Element parent, HashMap<String, String> reply) {
		StringBuilder ids = new StringBuilder(), names = new StringBuilder(), parents = new StringBuilder(),
				active = new StringBuilder(), cameras = new StringBuilder(), nodes = new StringBuilder();
		for (Element node : children(parent, "node")) {
			ids.append(node.attributeValue("id")).append(',');
			names.append(node.attributeValue("name")).append(',');
			parents.append(parentId(node)).append(',');
			active.append(node.attributeValue("active", "1")).append(',');
			cameras.append(node.elements("camera").size()).append(',');
			nodes.append(node.elements("node").size()).append(',');
		}
		reply.put("result", "1");
		reply.put("nodeidlist", ids.toString());
		reply.put("nodenamelist", names.toString());
		reply.put("parentidlist", parents.toString());
		reply.put("activelist", active.toString());
		reply.put("subcameracountlist", cameras.toString());
		reply.put("subnodecountlist", nodes.toString());
	}

	private void cameraList(Element parent, HashMap<String, String> reply) {
		StringBuilder ids = new StringBuilder(), names = new StringBuilder(), parents = new StringBuilder(),
				atTerm = new StringBuilder(), active = new StringBuilder(), ptz = new StringBuilder(), ips = new StringBuilder(),
				ports = new StringBuilder(), alarm = new StringBuilder(), clarity = new StringBuilder(), support = new StringBuilder();
		for (Element camera : children(parent, "camera")) {
			ids.append(camera.attributeValue("id")).append(',');
			names.append(camera.attributeValue("name")).append(',');
			parents.append(parentId(camera)).append(',');
			atTerm.append(camera.attributeValue("atterm", "0")).append(',');
			active.append(camera.attributeValue("active", "1")).append(',');
			ptz.append("0,");
			ips.append(HOST).append(',');
			ports.append(dataPort).append(',');
			alarm.append("0,");
			clarity.append("1,");
			support.append("1&2,");
		}
		reply.put("result", "1");
		reply.put("cameraidlist", ids.toString());
		reply.put("cameranamelist", names.toString());
		reply.put("parentnodeidlist", parents.toString());
		reply.put("attermlist", atTerm.toString());
		reply.put("activelist", active.toString());
		reply.put("ptzflaglist", ptz.toString());
		reply.put("serveriplist", ips.toString());
		reply.put("serverportlist", ports.toString());
		reply.put("alarmflaglist", alarm.toString());
		reply.put("claritylist", clarity.toString());
		reply.put("supportclaritylist", support.toString());
	}

	private void serverList(Element node, HashMap<String, String> reply) {
		if (node == null) {
			reply.put("result", "0");
			return;
		}
		StringBuilder ids = new StringBuilder(), ips = new StringBuilder(), ports = new StringBuilder(),
				online = new StringBuilder(), atTerm = new StringBuilder();
		for (Element camera : node.elements("camera")) {
			ids.append(camera.attributeValue("id")).append('&');
			ips.append(HOST).append('&');
			ports.append(dataPort).append('&');
			online.append(camera.attributeValue("active", "1")).append('&');
			atTerm.append(camera.attributeValue("atterm", "0")).append('&');
		}
		reply.put("result", "1");
		reply.put("cameraidlist", ids.toString());
		reply.put("serveriplist", ips.toString());
		reply.put("serverportlist", ports.toString());
		reply.put("onlinelist", online.toString());
		reply.put("attermlist", atTerm.toString());
	}

	private Element user(String name) {
		for (Element user : platform.elements("user")) {
			if (user.attributeValue("name", "").equals(name)) {
				return user;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String tag) {
		return parent == null ? new ArrayList<>() : parent.elements(tag);
	}

	/** Parent node id of a node or camera: "0" under the user's root. */
	private static String parentId(Element element) {
		Element parent = element.getParent();
		return "node".equals(parent.getName()) ? parent.attributeValue("id") : "0";
	}

	private static Element owner(Element element) {
		Element e = element;
		while (e != null && !"user".equals(e.getName())) {
			e = e.getParent();
		}
		return e;
	}

	private static Element find(Element root, String tag, String id) {
		for (Element child : root.elements()) {
			if (tag.equals(child.getName()) && child.attributeValue("id", "").equals(id)) {
				return child;
			}
			Element found = find(child, tag, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- data server

	private void serveData(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		byte[] login = readFrame(in);
		// login packet: cmd 1, a 20-byte type field, the 30-byte session id (= camera id), NUL-padded
		int status = 4;
		if (login.length >= 51 && login[0] == 1) {
			String cameraId = new String(login, 21, 30, StandardCharsets.US_ASCII).replace("\0", "").trim();
			Element camera = find(platform, "camera", cameraId);
			if (camera != null) {
				status = Integer.parseInt(camera.attributeValue("refuse", "1"));
			}
		}
		byte[] ack = new byte[13];
		ack[4] = 2;
		putLittleEndian(ack, 5, status);
		writeFrame(out, ack);
		// packets the client sends later (control commands) are read and dropped; the end of the
		// stream ends the connection
		daemon(() -> {
			try {
				while (true) {
					readFrame(in);
				}
			} catch (IOException e) {
				// closed
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		});
		if (status != 1) {
			while (!socket.isClosed()) {
				sleep(200);
			}
			return;
		}
		// cmd-14 audio frames: 12-byte header (timestamp LE at 4, whose first byte is the cmd; codec
		// word LE at 8: codec 4 (GSM) in bits 28-31, 1 channel in 24-27, 16 bits in 16-23, 8000 Hz in
		// 0-15) and a 330-byte payload
		int timestamp = 0;
		while (!socket.isClosed()) {
			byte[] frame = new byte[12 + 330];
			putLittleEndian(frame, 4, timestamp << 8);
			frame[4] = 14;
			putLittleEndian(frame, 8, (4 << 28) | (1 << 24) | (16 << 16) | 8000);
			writeFrame(out, frame);
			timestamp += 200;
			sleep(200);
		}
	}

	private static void putLittleEndian(byte[] bytes, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			bytes[offset + i] = (byte) (value >> (i * 8));
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
