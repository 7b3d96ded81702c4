/*
 * Bean for one shop's detail, holding shop strings, two lists of ShopImgList image holders and one
 * Szy object that groups four further strings. Field declarations are interleaved with the
 * accessors; Java lets methods use fields declared below them, so the order has no effect. Every
 * getter returns the stored reference, so lists and the Szy object are shared with whoever set or
 * read them rather than copied.
 */
package com.cn.pelleria.entity;

import java.util.List;

public class ShopDetailEntity {
    /**
     * Fields start with a capital letter and setters take the lower-case form, so the bare
     * assignment in each setter reaches the field.
     */
    private String ShopId	,ShopName;

    public String getShopId() {
        return ShopId;
    }

    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    private String Latitude	,Longitude;

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String keyword) {
        Keyword = keyword;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    private String Keyword	,Price;

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String shopName) {
        ShopName = shopName;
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

    public List<ShopImgList> getShopImgListTop() {
        return ShopImgListTop;
    }

    public String getBrandLogo() {
        return BrandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        BrandLogo = brandLogo;
    }

    /**
     * The top and bottom image lists are independent; setting one leaves the other unchanged, and
     * either may be null.
     */
    public void setShopImgListTop(List<ShopImgList> shopImgListTop) {
        ShopImgListTop = shopImgListTop;
    }

    public List<ShopImgList> getShopImgListDown() {
        return ShopImgListDown;
    }

    public void setShopImgListDown(List<ShopImgList> shopImgListDown) {
        ShopImgListDown = shopImgListDown;
    }

    public Szy getSzy() {
        return Szy;
    }

    public void setSzy(Szy szy) {
        Szy = szy;
    }

    private String ShopTele	,ShopAddress,BrandLogo;
    private List<ShopImgList> ShopImgListTop;
    private List<ShopImgList> ShopImgListDown;
    /**
     * The field and its type share the name Szy; where a name could mean either, Java picks this
     * field, so the nested type is written as ShopDetailEntity.Szy in such places.
     */
    private Szy Szy;

    public String getIsCollection() {
        return IsCollection;
    }

    public void setIsCollection(String isCollection) {
        IsCollection = isCollection;
    }

    public String getIsComment() {
        return IsComment;
    }

    public void setIsComment(String isComment) {
        IsComment = isComment;
    }

    private String IsCollection	,IsComment;

    /**
     * Wraps one image string so the two lists above hold objects, each with a single ShopImgView
     * value.
     */
    public static class ShopImgList{
        private String ShopImgView;

        public String getShopImgView() {
            return ShopImgView;
        }

        public void setShopImgView(String shopImgView) {
            ShopImgView = shopImgView;
        }
    }
    /**
     * Four strings set and read one by one; nothing here ties them together or requires all of
     * them to be present.
     */
    public static class Szy{
        private String SzyIp,SzyPort,SzyUserName,SzyPassword;

        public String getSzyIp() {
            return SzyIp;
        }

        public void setSzyIp(String szyIp) {
            SzyIp = szyIp;
        }

        public String getSzyPort() {
            return SzyPort;
        }

        public void setSzyPort(String szyPort) {
            SzyPort = szyPort;
        }

        public String getSzyUserName() {
            return SzyUserName;
        }

        public void setSzyUserName(String szyUserName) {
            SzyUserName = szyUserName;
        }

        public String getSzyPassword() {
            return SzyPassword;
        }

        public void setSzyPassword(String szyPassword) {
            SzyPassword = szyPassword;
        }
    }
}
