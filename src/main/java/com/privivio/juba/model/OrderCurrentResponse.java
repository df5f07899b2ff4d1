/*
 * Response describing an order: a status list, the order id and payment type, and the driver's id,
 * name, picture, phone and grade. It also holds the driver's position, the costs and the mileage.
 * Every value except the list is a String, including coordinates and amounts, so callers parse
 * them before arithmetic or map use and must handle null or non-numeric text.
 */
package com.privivio.juba.model;

import java.util.List;

public class OrderCurrentResponse extends BaseResponse {
    /**
     * OrderStatus entries in the order the response lists them; null when the response has no
     * list.
     */
    private List<OrderStatus> list;
    private String order_id;
    private String pay_type;
    private String driver_id;
    private String driver_name;
    private String driver_img;
    private String driver_phone;
    private String grade;
    /**
     * Coordinates arrive as text; turning them into a LatLng needs both parsed as doubles, and
     * either may be null.
     */
    private String driver_latitude;
    private String driver_longitude;
    /**
     * Money amounts as text; once parsed they can be combined with Arith.sub when exact decimal
     * results matter.
     */
    private String wait_cost;
    private String cost;
    private String mileage;

    public List<OrderStatus> getList() {
        return list;
    }

    public void setList(List<OrderStatus> list) {
        this.list = list;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_img() {
        return driver_img;
    }

    public void setDriver_img(String driver_img) {
        this.driver_img = driver_img;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDriver_latitude() {
        return driver_latitude;
    }

    public void setDriver_latitude(String driver_latitude) {
        this.driver_latitude = driver_latitude;
    }

    public String getDriver_longitude() {
        return driver_longitude;
    }

    public void setDriver_longitude(String driver_longitude) {
        this.driver_longitude = driver_longitude;
    }

    public String getWait_cost() {
        return wait_cost;
    }

    public void setWait_cost(String wait_cost) {
        this.wait_cost = wait_cost;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }
}
