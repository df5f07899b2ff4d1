/*
 * One price entry, a time period and its price, both plain strings that are not parsed here.
 */
package com.privivio.juba.model;

public class Price {
    private String time_period;
    private String price;

    public String getTime_period() {
        return time_period;
    }

    public void setTime_period(String time_period) {
        this.time_period = time_period;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
