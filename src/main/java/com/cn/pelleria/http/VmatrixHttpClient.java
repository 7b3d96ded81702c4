/*
 * The three public calls build an Apache HttpClient request, pass the URL through target for the
 * optional host override, and hand it to execute. execute creates a fresh client with a
 * single-connection manager, applies the timeouts, reads the whole body as UTF-8, and closes both
 * the response and the client. get catches every error and returns "", while post and uploadSubmit
 * let exceptions reach the caller. Only the "http" scheme is registered, so an https URL fails in
 * execute.
 */
package com.cn.pelleria.http;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

/**
 * 与服务器通信：表单 GET/POST 与带文件的 multipart 上传，都以 UTF-8 收发并返回响应体原文。
 * 设置了系统属性 vmx.server（host:port）时，它替换每个地址里的主机和端口。
 */
public class VmatrixHttpClient {
	/**
	 * Values are in milliseconds: 15 s to connect and to lease a connection, and 30 s of silence
	 * allowed while reading.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int SOCKET_TIMEOUT = 30000;

	/** 出错时返回 "" */
	public static String get(String url, List<BasicNameValuePair> params) {
		// Empty params give an empty query, which leaves the URL unchanged.
		String query = URLEncodedUtils.format(params, Consts.UTF_8);
		String full = url;
		if (query.length() > 0) {
			// The separator depends on the URL. "a.do" becomes "a.do?k=v", "a.do?x=1" becomes
			// "a.do?x=1&k=v", and "a.do?" gets no extra character.
			full = url + (url.endsWith("?") ? "" : (url.contains("?") ? "&" : "?")) + query;
		}
		try {
			return execute(new HttpGet(target(full)));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String post(String url, List<BasicNameValuePair> params) throws Exception {
		HttpPost post = new HttpPost(target(url));
		// The form body is sent as application/x-www-form-urlencoded in UTF-8.
		post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		return execute(post);
	}

	/** params 作为文本段，file 作为名为 "file" 的文件段（file 为 null 时不带文件段） */
	public static String uploadSubmit(String url, Map<String, Object> params, File file) throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// RFC6532 mode allows UTF-8 in the part headers, so non-ASCII file names are sent as they
		// are.
		builder.setMode(HttpMultipartMode.RFC6532);
		builder.setCharset(Consts.UTF_8);
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// String.valueOf turns a null value into the text "null" instead of skipping the
			// entry.
			builder.addTextBody(entry.getKey(), String.valueOf(entry.getValue()), text);
		}
		if (file != null) {
			builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
		}
		HttpPost post = new HttpPost(target(url));
		post.setEntity(builder.build());
		return execute(post);
	}

	/**
	 * Android 系统自带的 org.apache.http.conn 旧类（无 AllowAllHostnameVerifier.INSTANCE、
	 * ConnectTimeoutException 缺少新构造器）会顶替 httpclient 4.5 的同名类，
	 * 所以只注册 http 的连接工厂，并把连接超时当作 ConnectException 抛出，避开这两处。
	 */
	private static final ConnectionSocketFactory PLAIN = new PlainConnectionSocketFactory() {
		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			try {
				return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			} catch (SocketTimeoutException e) {
				// A ConnectException is still an IOException, so callers catch it the same way,
				// and the message keeps the remote address.
				throw new ConnectException("connect timed out: " + remoteAddress);
			}
		}
	};

	private static String execute(HttpRequestBase request) throws Exception {
		request.setConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build());
		// The registry and connection manager are built for each request, so no connection is
		// reused between calls.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PLAIN).build();
		CloseableHttpClient client = HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				HttpEntity entity = response.getEntity();
				// The body text is returned whatever the status code; a response without an entity
				// gives "".
				return entity == null ? "" : EntityUtils.toString(entity, Consts.UTF_8);
			} finally {
				response.close();
			}
		} finally {
			// Closing the client also shuts down the connection manager it was built with.
			client.close();
		}
	}

	/** 按 vmx.server 替换地址中的 host:port */
	private static String target(String url) {
		// The property is read on every call, so setting it takes effect from the next request.
		String server = System.getProperty("vmx.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^(\\w+://)[^/]+", "$1" + server);
	}
}
