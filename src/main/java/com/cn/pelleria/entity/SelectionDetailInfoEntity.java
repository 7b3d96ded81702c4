/*
 * Aggregates a detail view from four parts: one BrandShopMap of shop and brand strings, one
 * DetailMap of offer strings, and two lists of nested image holders that each wrap a single
 * string. The nested classes are static, so each can be built on its own and then set into the
 * outer object through its setter. All values stay null until set, and every getter hands back the
 * stored object or list itself rather than a copy.
 */
package com.cn.pelleria.entity;

import java.util.List;

public class SelectionDetailInfoEntity {

	/**
	 * Each field shares its type's simple name; where a name could mean either, Java picks the
	 * field, so a qualified use like BrandShopMap.x reads the field, and the nested type is
	 * written as SelectionDetailInfoEntity.BrandShopMap there.
	 */
	private BrandShopMap BrandShopMap;
	private DetailMap DetailMap;
	private List<DiscountDetailImglist> DiscountDetailImglist;
	private List<ShopImglist> ShopImglist;

	public List<ShopImglist> getShopImglist() {
		return ShopImglist;
	}

	/**
	 * Keeps the caller's list, not a copy, so the caller and this object share later additions or
	 * removals.
	 */
	public void setShopImglist(List<ShopImglist> shopImglist) {
		ShopImglist = shopImglist;
	}

	public DetailMap getDetailMap() {
		return DetailMap;
	}

	public void setDetailMap(DetailMap detailMap) {
		DetailMap = detailMap;
	}

	public List<DiscountDetailImglist> getDiscountDetailImglist() {
		return DiscountDetailImglist;
	}

	public void setDiscountDetailImglist(
			List<DiscountDetailImglist> discountDetailImglist) {
		DiscountDetailImglist = discountDetailImglist;
	}

	public BrandShopMap getBrandShopMap() {
		return BrandShopMap;
	}

	public void setBrandShopMap(BrandShopMap brandShopMap) {
		BrandShopMap = brandShopMap;
	}

	public static class ShopImglist{
		private String ShopImg;

		public String getShopImg() {
			return ShopImg;
		}

		public void setShopImg(String shopImg) {
			ShopImg = shopImg;
		}
	}
	public static class DiscountDetailImglist{
		private String DetailImgView;

		public String getDetailImgView() {
			return DetailImgView;
		}

		public void setDetailImgView(String detailImgView) {
			DetailImgView = detailImgView;
		}
	}
	/**
	 * Groups the shop and brand strings of the detail; each accessor maps one-to-one onto its
	 * field with no formatting.
	 */
	public static class BrandShopMap{
		private String ShopId,ShopName;
		private String BrandCNName,ShopTele,ShopAddress,LogoImeView;

		public String getShopId() {
			return ShopId;
		}

		public void setShopId(String shopId) {
			ShopId = shopId;
		}

		public String getShopName() {
			return ShopName;
		}

		public void setShopName(String shopName) {
			ShopName = shopName;
		}

		public String getBrandCNName() {
			return BrandCNName;
		}

		public void setBrandCNName(String brandCNName) {
			BrandCNName = brandCNName;
		}

		public String getShopTele() {
			return ShopTele;
		}

		public void setShopTele(String shopTele) {
			ShopTele = shopTele;
		}

		public String getShopAddress() {
			return ShopAddress;
		}

		public void setShopAddress(String shopAddress) {
			ShopAddress = shopAddress;
		}

		public String getLogoImeView() {
			return LogoImeView;
		}

		public void setLogoImeView(String logoImeView) {
			LogoImeView = logoImeView;
		}
	}
	/**
	 * Offer fields are split over several declarations, some placed after the methods that use
	 * them; Java resolves field names in method bodies wherever the field is declared, so
	 * declarations can be moved without changing behaviour.
	 */
	public static class DetailMap{
		private String Title;
		private String BeginTime,Label,EndTime;
		private String ActiveType,IsCollection,ToActiveType,Slogan;

		public String getRemainDays() {
			return RemainDays;
		}

		public void setRemainDays(String remainDays) {
			RemainDays = remainDays;
		}

		public String getOldPrice() {
			return OldPrice;
		}

		public void setOldPrice(String oldPrice) {
			OldPrice = oldPrice;
		}

		/**
		 * Prices and day counts are held as text, so nothing here parses, validates or compares
		 * them as numbers.
		 */
		private String RemainDays,OldPrice;
		private String Introduction	,DiscountPrice;

		public String getIntroduction() {
			return Introduction;
		}

		public void setIntroduction(String introduction) {
			Introduction = introduction;
		}

		public String getDiscountPrice() {
			return DiscountPrice;
		}

		public void setDiscountPrice(String discountPrice) {
			DiscountPrice = discountPrice;
		}

		public String getBeginTime() {
			return BeginTime;
		}

		public void setBeginTime(String beginTime) {
			BeginTime = beginTime;
		}

		public String getLabel() {
			return Label;
		}

		public void setLabel(String label) {
			Label = label;
		}

		public String getEndTime() {
			return EndTime;
		}

		public void setEndTime(String endTime) {
			EndTime = endTime;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getActiveType() {
			return ActiveType;
		}

		public void setActiveType(String activeType) {
			ActiveType = activeType;
		}



		public String getIsCollection() {
			return IsCollection;
		}

		public void setIsCollection(String isCollection) {
			IsCollection = isCollection;
		}

		public String getToActiveType() {
			return ToActiveType;
		}

		public void setToActiveType(String toActiveType) {
			ToActiveType = toActiveType;
		}

		public String getSlogan() {
			return Slogan;
		}

		public void setSlogan(String slogan) {
			Slogan = slogan;
		}
	}
}
