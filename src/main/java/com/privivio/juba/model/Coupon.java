/*
 * Describes one coupon with an id, a name, an expiry date, an amount and validity flags;
 * UserInfoResponse keeps a list of these and calls isValid and getMoney to count usable coupons
 * and pick the largest.
 */
package com.privivio.juba.model;

import java.util.Date;

public class Coupon {
    // id : 优惠券id
    // name : 优惠券名称
    // expiration_time : 失效时间
    // money : 优惠额
    // is_valid : 是否有效：优惠券是否有效，1有效

    private String id;
    private String name;
    private Date expiration_time;
    /**
     * Unboxed when UserInfoResponse.getBestCoupon compares two valid coupons, so a valid coupon
     * with a null amount throws once it is compared there.
     */
    private Integer money;
    private Integer is_used;
    private String display_msg;//优惠券额度提醒／优惠券使用时间提示
    private Integer is_valid;

    public String getId() {
        return id;
    }

    /**
     * Converts the string id with Long.valueOf, so a null or non-numeric id throws
     * NumberFormatException.
     */
    public Long getIdLong() {
        return Long.valueOf(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getExpiration_time() {
        return expiration_time;
    }

    public void setExpiration_time(Date expiration_time) {
        this.expiration_time = expiration_time;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    /**
     * Unboxes is_valid and tests it against 1; a coupon whose is_valid was never set throws
     * NullPointerException here, which also stops the loops in UserInfoResponse.
     */
    public boolean isValid() {
        return is_valid == 1;
    }

    public void setIs_used(Integer is_used) {
        this.is_used = is_used;
    }

    public Integer getIs_valid() {
        return is_valid;
    }

    public void setIs_valid(Integer is_valid) {
        this.is_valid = is_valid;
    }

    public String getDisplay_msg() {
        return display_msg;
    }

    public void setDisplay_msg(String display_msg) {
        this.display_msg = display_msg;
    }
}
