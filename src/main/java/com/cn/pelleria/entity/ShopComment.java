/*
 * There are no setters or constructor, so values come only from whatever fills the fields
 * directly, and a missing key leaves its field null.
 */
package com.cn.pelleria.entity;

/**
 * getShopCommentList.do 的一条评论，字段名与 JSON 键一致，时间按服务器给的文本显示。
 */
public class ShopComment {
	private String MemberImgView,MemberName,CreateTime,Content;

	public String getMemberImgView() {
		return MemberImgView;
	}

	public String getMemberName() {
		return MemberName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getContent() {
		return Content;
	}

}
