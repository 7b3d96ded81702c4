/*
 * The constructor copies every node field once, so later changes to the NodeInfo are not seen.
 * nLevel is not copied; it stays 0 until setnLevel is called by whoever builds the tree.
 */
package com.cn.pelleria.entity;

import java.io.Serializable;

import szy.utility.NodeInfo;

/**
 * Serializable copy of a video-platform node (passed to PlayActivity as the "nodeinfo" extra), plus
 * its level in the shown tree.
 */
public class MyNodeinfo implements Serializable {
	/**
	 * The value is fixed so that an object written into an Intent extra reads back with the same
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, boolean or int, so the object serializes without needing NodeInfo
	 * to be Serializable.
	 */
	private String sNodeId, sNodeName, sParentId;
	private boolean bAlive, bSxtNode;
	private int nSxtCount, nJieDianCount;
	private int nLevel;

	public MyNodeinfo(NodeInfo nodeInfo) {
		sNodeId = nodeInfo.getsNodeId();
		sNodeName = nodeInfo.getsNodeName();
		sParentId = nodeInfo.getsParentId();
		bAlive = nodeInfo.isbAlive();
		bSxtNode = nodeInfo.isbSxtNode();
		nSxtCount = nodeInfo.getnSxtCount();
		nJieDianCount = nodeInfo.getnJieDianCount();
	}

	public int getnLevel() {
		return nLevel;
	}

	public void setnLevel(int nLevel) {
		this.nLevel = nLevel;
	}

	public String getsNodeId() {
		return sNodeId;
	}

	public String getsNodeName() {
		return sNodeName;
	}

	public String getsParentId() {
		return sParentId;
	}

	public boolean isbAlive() {
		return bAlive;
	}

	public boolean isbSxtNode() {
		return bSxtNode;
	}

	public int getnSxtCount() {
		return nSxtCount;
	}

	public int getnJieDianCount() {
		return nJieDianCount;
	}
}
