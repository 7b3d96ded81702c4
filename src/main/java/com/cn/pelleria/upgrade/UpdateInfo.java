/*
 * There are no setters, so both fields stay null unless something fills them directly, such as a
 * parser.
 */
package com.cn.pelleria.upgrade;

/**
 * checkForUpdate.do 返回的版本信息：Revision 为服务器上的版本名，DownloadUrl 为安装包地址。
 */
public class UpdateInfo {
	private String Revision,DownloadUrl;

	public String getRevision() {
		return Revision;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

}
