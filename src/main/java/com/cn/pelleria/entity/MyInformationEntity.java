/*
 * A plain value holder whose fields stay null until filled. Only the image, name, telephone, sex
 * and pay password have setters.
 */
package com.cn.pelleria.entity;

/**
 * memberInfo.do 返回的会员信息，字段名与 JSON 键一致。所有值都按文本保存，
 * 积分、余额也不解析。
 */
public class MyInformationEntity {
	private String ImgView,MemberName,MemberNum,MemberScore,Balance,Telephone,Sex,Province,City,Area,PayPassword;

	public String getImgView() {
		return ImgView;
	}

	public void setImgView(String imgView) {
		ImgView = imgView;
	}

	public String getMemberName() {
		return MemberName;
	}

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}

	public String getMemberNum() {
		return MemberNum;
	}

	/**
	 * Score and balance are kept as text, so any arithmetic needs the caller to parse them first.
	 */
	public String getMemberScore() {
		return MemberScore;
	}

	public String getBalance() {
		return Balance;
	}

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getProvince() {
		return Province;
	}

	public String getCity() {
		return City;
	}

	public String getArea() {
		return Area;
	}

	public String getPayPassword() {
		return PayPassword;
	}

	public void setPayPassword(String payPassword) {
		PayPassword = payPassword;
	}

}
