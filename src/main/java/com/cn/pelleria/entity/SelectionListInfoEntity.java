/*
 * Flat bean for one entry of a selection list, holding thirteen strings with one getter and setter
 * each and no logic, so each value is null until its setter runs.
 */
package com.cn.pelleria.entity;

public class SelectionListInfoEntity {
//    BrandCNName	品牌名

	private String DiscountPrice,OldPrice,ImgView,
	BrandCNName,UUID,Label,Title,BrandId,IfOutDate
	,DeleteId,Slogan,ToActiveType,BrandLogo;

	public String getOldPrice() {
		return OldPrice;
	}

	public void setOldPrice(String oldPrice) {
		OldPrice = oldPrice;
	}

	public String getDiscountPrice() {
		return DiscountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		DiscountPrice = discountPrice;
	}

	public String getImgView() {
		return ImgView;
	}

	public void setImgView(String imgView) {
		ImgView = imgView;
	}

	public String getBrandCNName() {
		return BrandCNName;
	}

	public void setBrandCNName(String brandCNName) {
		BrandCNName = brandCNName;
	}

	public String getUUID() {
		return UUID;
	}

	/**
	 * The parameter uUID differs from the field UUID only by case, which lets the bare assignment
	 * reach the field; renaming it to UUID would turn this into a self-assignment.
	 */
	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getLabel() {
		return Label;
	}

	public void setLabel(String label) {
		Label = label;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getBrandId() {
		return BrandId;
	}

	public void setBrandId(String brandId) {
		BrandId = brandId;
	}

	public String getIfOutDate() {
		return IfOutDate;
	}

	public void setIfOutDate(String ifOutDate) {
		IfOutDate = ifOutDate;
	}

	public String getDeleteId() {
		return DeleteId;
	}

	public void setDeleteId(String deleteId) {
		DeleteId = deleteId;
	}

	public String getSlogan() {
		return Slogan;
	}

	public void setSlogan(String slogan) {
		Slogan = slogan;
	}

	public String getToActiveType() {
		return ToActiveType;
	}

	public void setToActiveType(String toActiveType) {
		ToActiveType = toActiveType;
	}

	public String getBrandLogo() {
		return BrandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		BrandLogo = brandLogo;
	}
}
