/*
 * Response for creating a payment transaction. It holds an inner and an outer transaction id, a
 * notify URL, and the app id, partner id, prepay id, nonce string, timestamp and signature, all as
 * strings.
 */
package com.privivio.juba.model;

public class TradeCreateAlipayResponse extends BaseResponse {
    private String inner_transaction_id;
    private String transaction_id;
    /**
     * AlipayUtils.pay takes a notify URL and a trade number as plain strings, the same type held
     * here.
     */
    private String notify_url;
    /**
     * The fields from appid to sign are stored independently; this class neither checks sign nor
     * derives anything from the others.
     */
    private String appid;
    private String partnerid;
    private String prepay_id;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getInner_transaction_id() {
        return inner_transaction_id;
    }

    public void setInner_transaction_id(String inner_transaction_id) {
        this.inner_transaction_id = inner_transaction_id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
