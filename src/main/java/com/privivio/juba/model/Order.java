/*
 * Summarises one past trip with cost, end time, departure, destination, order and driver ids and
 * an evaluation flag, all as strings; isEvaluated turns the flag into a boolean.
 */
package com.privivio.juba.model;

public class Order {
    private String cost;
    private String order_end_time;
    private String departure;
    private String destination;
    private String order_id;
    private String driver_id;
    /**
     * Kept as raw text; isEvaluated is the boolean view of it.
     */
    private String is_evaluated;
    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getOrder_end_time() {
        return order_end_time;
    }

    public void setOrder_end_time(String order_end_time) {
        this.order_end_time = order_end_time;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }


    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getIs_evaluated() {
        return is_evaluated;
    }

    public void setIs_evaluated(String is_evaluated) {
        this.is_evaluated = is_evaluated;
    }

    /**
     * Compares with "1".equals, so a null flag yields false rather than throwing; only the exact
     * text "1" counts, and "01", " 1" or "true" all give false.
     */
    public boolean isEvaluated() {
        return "1".equals(is_evaluated);
    }

    /**
     * Prints six of the seven fields; is_evaluated is not included in this text.
     */
    @Override
    public String toString() {
        return "Order{" +
                "cost='" + cost + '\'' +
                ", order_end_time='" + order_end_time + '\'' +
                ", departure='" + departure + '\'' +
                ", destination='" + destination + '\'' +
                ", order_id='" + order_id + '\'' +
                ", driver_id='" + driver_id + '\'' +
                '}';
    }
}
