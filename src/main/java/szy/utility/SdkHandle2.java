package szy.utility;

import java.util.LinkedList;

/**
 * SDK回调：登录结果与节点列表，链表元素为NodeInfo
 */
public abstract class SdkHandle2 {

	/**
	 * 登录结果：1成功（nodeList为根节点列表），0数据异常，-1密码错误，-2用户不存在，-3子账号过期，
	 * -4在线人数上限，-5摄像头到期，-6服务器维护，-7连接超时，-8获取列表超时
	 */
	public abstract void loginCallback(int nRet, String sMsg, String strUserid, String strClubname, LinkedList nodeList);

	/**
	 * 节点列表结果：sId为请求时传入的标识，nType 1成功、-8超时
	 */
	public abstract void nodelistCallback(String sId, int nType, LinkedList brieflist);
}
