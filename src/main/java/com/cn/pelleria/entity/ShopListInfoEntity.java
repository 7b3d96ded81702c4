/*
 * Flat bean for one shop list entry, with eleven string fields each exposed through one getter and
 * setter and no other logic. It carries the four Szy-prefixed strings directly, where
 * ShopDetailEntity nests the same four names in its Szy class, so moving data between the two
 * means copying them one by one.
 */
package com.cn.pelleria.entity;

public class ShopListInfoEntity {
//    ShopName	商铺名

    private String ShopId,Keyword	,ImgView,ShopName,Price,IfOutDate,DeleteId,SzyIp,SzyPort,SzyUserName,SzyPassword;

    public String getShopId() {
        return ShopId;
    }

    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String keyword) {
        Keyword = keyword;
    }

    public String getImgView() {
        return ImgView;
    }

    public void setImgView(String imgView) {
        ImgView = imgView;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String shopName) {
        ShopName = shopName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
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
