/*
 * Holds the account profile returned with the BaseResponse status: nickname, balance, emergency
 * contact number, sex, common destination and a list of Coupon objects. Several getters derive
 * values: a parsed balance, a cleaned nickname, a sex test, and a count and best pick over the
 * coupons.
 */
package com.privivio.juba.model;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserInfoResponse extends BaseResponse {
    private String nickname;
    private String balance;
    private String urgent_contact_phone_number;
    private String sex;
    private String common_destination;
    private List<Coupon> coupon;

    public String getBalance() {
        return balance;
    }

    /**
     * Double.valueOf parses balance; a null balance throws NullPointerException and non-numeric
     * text throws NumberFormatException.
     */
    public double getBalanceDouble() {
        return Double.valueOf(balance);
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUrgent_contact_phone_number() {
        return urgent_contact_phone_number;
    }

    public void setUrgent_contact_phone_number(String urgent_contact_phone_number) {
        this.urgent_contact_phone_number = urgent_contact_phone_number;
    }

    public String getNickname() {
        // Blank text and the literal word "null" in any letter case both come back as an empty
        // string, so the result is never null.
        return StringUtils.isBlank(nickname) ? "" : "null".equalsIgnoreCase(nickname) ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Only "M" or "m" counts as male; null or any other value gives false.
     */
    public boolean isMale() {
        return "M".equalsIgnoreCase(sex);
    }

    public String getCommon_destination() {
        return common_destination;
    }

    public void setCommon_destination(String common_destination) {
        this.common_destination = common_destination;
    }

    public List<Coupon> getCoupon() {
        return coupon;
    }

    public void setCoupon(List<Coupon> coupon) {
        this.coupon = coupon;
    }

    /**
     * Walks the whole coupon list; a null list throws NullPointerException and an empty one gives
     * 0.
     */
    public int getValidCouponCount() {
        int count = 0;
        for (Coupon c : coupon) {
            if (c.isValid()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps the first valid coupon with the highest money: for valid amounts 5, 10, 10 the first
     * 10 wins because only a strictly larger amount replaces it; with no valid coupon, or an empty
     * list, it returns null.
     */
    public Coupon getBestCoupon() {
        Coupon bestCoupon = null;
        for (Coupon c : coupon) {
            if (c.isValid()) {
                if (bestCoupon == null) {
                    bestCoupon = c;
                } else if (c.getMoney() > bestCoupon.getMoney()) {
                    bestCoupon = c;
                }
            }
        }
        return bestCoupon;
    }

    @Override
    public String toString() {
        return "UserInfoResponse{" +
                "balance='" + balance + '\'' +
                ", urgent_contact_phone_number='" + urgent_contact_phone_number + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", common_destination='" + common_destination + '\'' +
                '}';
    }
}
