/*
 * Holds one brand's account data as plain strings plus a list of AccountSubModel entries, each
 * with its own brand id and recharge; nothing here links or checks the two levels against each
 * other.
 */
package com.cn.pelleria.entity;

import java.util.List;

public class AccountModel {
	private String BrandId,Recharge,BrandCNName;
	private List<AccountSubModel>BrandVipList;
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
	public String getBrandCNName() {
		return BrandCNName;
	}
	public void setBrandCNName(String brandCNName) {
		BrandCNName = brandCNName;
	}
	public List<AccountSubModel> getBrandVipList() {
		return BrandVipList;
	}
	public void setBrandVipList(List<AccountSubModel> brandVipList) {
		BrandVipList = brandVipList;
	}


}
