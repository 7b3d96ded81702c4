/*
 * Bean of six string fields for one record, each with a getter and setter that pass the value
 * straight through with no parsing or checks.
 */
package com.cn.pelleria.entity;

public class RecordEntity {
	/**
	 * Each setter assigns these capitalised fields from a lower-case parameter; giving a parameter
	 * the field's exact name would make the assignment target itself.
	 */
	private String Consumption,ConsumptionTime,Type,ShopName,Xiaofei,Daodian;

	public String getDaodian() {
		return Daodian;
	}

	public void setDaodian(String daodian) {
		Daodian = daodian;
	}

	public String getXiaofei() {
		return Xiaofei;
	}

	public void setXiaofei(String xiaofei) {
		Xiaofei = xiaofei;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopName(String shopName) {
		ShopName = shopName;
	}

	public String getConsumptionTime() {
		return ConsumptionTime;
	}

	public void setConsumptionTime(String consumptionTime) {
		ConsumptionTime = consumptionTime;
	}

	public String getConsumption() {
		return Consumption;
	}

	public void setConsumption(String consumption) {
		Consumption = consumption;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
	

}
