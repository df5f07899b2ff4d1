/*
 * One trade record: a type name, a creation time, an amount and an integer status.
 */
package com.privivio.juba.model;

public class Trade {
    private String type_name;
    private String create_time;
    /**
     * Boxed Double, so a missing amount stays null and unboxing it into a double would throw;
     * status is a primitive int and defaults to 0 instead.
     */
    private Double amount;
    private int status;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
