/*
 * Process-wide static fields with no defaults, so readers see null or 0 until a writer fills them.
 */
package com.cn.pelleria.common;

/**
 * 视频服务器的连接参数。店铺列表/详情在打开视频前写入，登录和播放时读取。
 */
public class SZY {
	public static String[] SERVER_IPADDRESS;
	public static int SERVER_PORT;
	public static String szy_username;
	public static String szy_password;
}
