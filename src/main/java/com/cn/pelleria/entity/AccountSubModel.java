/*
 * Bean for one entry of AccountModel's BrandVipList, holding four strings and a list of
 * string-to-string maps; each accessor reads or writes its field directly, so unset values stay
 * null.
 */
package com.cn.pelleria.entity;

import java.util.List;
import java.util.Map;

public class AccountSubModel {
	private String BrandId,Recharge,VipMark,MemberName;
	private List<Map<String,String>> maps;

	public String getBrandId() {
		return BrandId;
	}

	public void setBrandId(String brandId) {
		BrandId = brandId;
	}

	public String getRecharge() {
		return Recharge;
	}

	public void setRecharge(String recharge) {
		Recharge = recharge;
	}

	public String getVipMark() {
		return VipMark;
	}

	public void setVipMark(String vipMark) {
		VipMark = vipMark;
	}

	public List<Map<String, String>> getMaps() {
		return maps;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show through getMaps.
	 */
	public void setMaps(List<Map<String, String>> maps) {
		this.maps = maps;
	}

	public String getMemberName() {
		return MemberName;
	}

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}
}
