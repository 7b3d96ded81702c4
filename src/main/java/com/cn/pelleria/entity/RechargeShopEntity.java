/*
 * Keeps a shop id and shop name in two private fields.
 */
package com.cn.pelleria.entity;

public class RechargeShopEntity {
    private String shopId;
    private String shopName;
}
