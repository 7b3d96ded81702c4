/*
 * Plain data object for one entry of the node tree, either a folder node or a camera node, in the
 * form handed to SdkHandle2 callbacks. It has no logic. Strings default to empty, flags to false
 * and counts to 0, so an entry that was never filled in reads as offline, not expired, with no
 * children.
 */
package szy.utility;

/**
 * 节点信息：目录节点或摄像头节点
 */
public class NodeInfo {

	private String sNodeId = "";// 节点ID
	private String sNodeName = "";// 节点名称
	private String sParentId = "";// 父节点ID
	private boolean bAlive = false;// 是否在线
	private boolean bAtTerm = false;// 是否到期
	private boolean bCloudDev = false;// 是否云台设备
	/**
	 * Marks a camera node rather than a folder; false by default, so an entry counts as a folder
	 * until set.
	 */
	private boolean bSxtNode = false;// 是否摄像头节点
	private boolean bAlarmSatas = false;// 报警状态
	private int nJieDianCount = 0;// 子节点数
	private int nSxtCount = 0;// 子摄像头数
	private int nClaritylist = 0;// 清晰度
	private int nSupportclaritylist = 0;// 支持的清晰度（位掩码）

	/**
	 * Accessor names keep the field prefixes as they stand, such as getsNodeId for sNodeId and
	 * isbAlive for bAlive.
	 */
	public String getsNodeId() {
		return sNodeId;
	}

	public void setsNodeId(String sNodeId) {
		this.sNodeId = sNodeId;
	}

	public String getsNodeName() {
		return sNodeName;
	}

	public void setsNodeName(String sNodeName) {
		this.sNodeName = sNodeName;
	}

	public String getsParentId() {
		return sParentId;
	}

	public void setsParentId(String sParentId) {
		this.sParentId = sParentId;
	}

	public boolean isbAlive() {
		return bAlive;
	}

	public void setbAlive(boolean bAlive) {
		this.bAlive = bAlive;
	}

	public boolean isbAtTerm() {
		return bAtTerm;
	}

	public void setbAtTerm(boolean bAtTerm) {
		this.bAtTerm = bAtTerm;
	}

	public boolean isbCloudDev() {
		return bCloudDev;
	}

	public void setbCloudDev(boolean bCloudDev) {
		this.bCloudDev = bCloudDev;
	}

	public boolean isbSxtNode() {
		return bSxtNode;
	}

	public void setbSxtNode(boolean bSxtNode) {
		this.bSxtNode = bSxtNode;
	}

	public boolean isbAlarmSatas() {
		return bAlarmSatas;
	}

	public void setbAlarmSatas(boolean bAlarmSatas) {
		this.bAlarmSatas = bAlarmSatas;
	}

	public int getnJieDianCount() {
		return nJieDianCount;
	}

	public void setnJieDianCount(int nJieDianCount) {
		this.nJieDianCount = nJieDianCount;
	}

	public int getnSxtCount() {
		return nSxtCount;
	}

	public void setnSxtCount(int nSxtCount) {
		this.nSxtCount = nSxtCount;
	}

	public int getnClaritylist() {
		return nClaritylist;
	}

	public void setnClaritylist(int nClaritylist) {
		this.nClaritylist = nClaritylist;
	}

	public int getnSupportclaritylist() {
		return nSupportclaritylist;
	}

	public void setnSupportclaritylist(int nSupportclaritylist) {
		this.nSupportclaritylist = nSupportclaritylist;
	}
}
