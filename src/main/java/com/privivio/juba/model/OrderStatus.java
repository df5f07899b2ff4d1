/*
 * Pairs an order status with the time it was reached, both as text, and parses that time into a
 * Date on request.
 */
package com.privivio.juba.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderStatus {
    private String order_status_time;
    private String order_status;

    private static final String TAG = "OrderStatus";

    public String getOrder_status_time() {
        return order_status_time;
    }

    public void setOrder_status_time(String order_status_time) {
        this.order_status_time = order_status_time;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    /**
     * A new formatter per call means no SimpleDateFormat state is shared between threads; it reads
     * "yyyy-MM-dd HH:mm" in the default time zone and ignores any text after the minutes, such as
     * seconds. Text that does not match is logged and yields null, so callers have to handle a
     * null Date.
     */
    public Date getOrderStatusTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(order_status_time);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }
        return date;
    }

    @Override
    public String toString() {
        return "OrderStatus{" +
                "order_status_time='" + order_status_time + '\'' +
                ", order_status='" + order_status + '\'' +
                '}';
    }
}
