/*
 * Holds the full detail of one order next to the BaseResponse status fields: timing, route
 * coordinates, cost figures, driver profile, rating and payment data. Every value is stored and
 * returned as an unparsed string, so conversions, defaults and null checks fall to the callers.
 * isEvaluated derives a boolean from is_evaluated, and toString renders only part of the fields.
 * Accessor names copy the underscored field names, so renaming a field means changing its getter
 * and setter together.
 */
package com.privivio.juba.model;

public class OrderHistoryDetailResponse extends BaseResponse {
    /**
     * cost, account_cost and preferential_cost are three separate strings; no method here relates
     * or sums them, so any check that they agree lies outside this class.
     */
    private String cost;
    private String wait_time;
    /**
     * Times appear twice, as order_create_time and order_end_time and as order_create_date and
     * order_end_date; the class fills neither pair from the other, so each is set independently.
     */
    private String order_create_time;
    private String order_end_time;
    /**
     * Departure and destination positions are split into four separate longitude and latitude
     * strings next to the readable departure and destination texts; a map point needs both strings
     * of a pair parsed.
     */
    private String departure_lng;
    private String departure_lat;
    private String destination_lng;
    private String destination_lat;
    private String departure;
    private String destination;
    private String order_id;
    private String driver_name;
    private String driver_img;
    private String driving_years;
    private String native_place;
    /**
     * grade is kept raw here; unlike DriverDetailResponse and Comment there is no getRating, so
     * the halving those classes apply is not done.
     */
    private String grade;
    private String account_cost;
    private String preferential_cost;
    /**
     * mileage, wait_time and drive_time are unitless strings here; nothing in the class states or
     * converts their units.
     */
    private String mileage;
    private String driver_id;
    private String drive_time;
    private String order_end_date;
    private String order_create_date;
    /**
     * Of is_evaluated, order_score and other_comments, only is_evaluated feeds a derived method.
     */
    private String is_evaluated;
    private String order_score;
    private String other_comments;
    /**
     * pay_type is passed through as text; no method here interprets its values.
     */
    private String pay_type;
    private String driver_phone;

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

    public String getDriving_years() {
        return driving_years;
    }

    public void setDriving_years(String driving_years) {
        this.driving_years = driving_years;
    }

    public String getNative_place() {
        return native_place;
    }

    public void setNative_place(String native_place) {
        this.native_place = native_place;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getAccount_cost() {
        return account_cost;
    }

    public void setAccount_cost(String account_cost) {
        this.account_cost = account_cost;
    }

    public String getPreferential_cost() {
        return preferential_cost;
    }

    public void setPreferential_cost(String preferential_cost) {
        this.preferential_cost = preferential_cost;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDrive_time() {
        return drive_time;
    }

    public void setDrive_time(String drive_time) {
        this.drive_time = drive_time;
    }

    public String getWait_time() {
        return wait_time;
    }

    public void setWait_time(String wait_time) {
        this.wait_time = wait_time;
    }

    public String getOrder_create_time() {
        return order_create_time;
    }

    public void setOrder_create_time(String order_create_time) {
        this.order_create_time = order_create_time;
    }

    public String getDeparture_lng() {
        return departure_lng;
    }

    public void setDeparture_lng(String departure_lng) {
        this.departure_lng = departure_lng;
    }

    public String getDeparture_lat() {
        return departure_lat;
    }

    public void setDeparture_lat(String departure_lat) {
        this.departure_lat = departure_lat;
    }

    public String getDestination_lng() {
        return destination_lng;
    }

    public void setDestination_lng(String destination_lng) {
        this.destination_lng = destination_lng;
    }

    public String getDestination_lat() {
        return destination_lat;
    }

    public void setDestination_lat(String destination_lat) {
        this.destination_lat = destination_lat;
    }

    public String getOrder_end_date() {
        return order_end_date;
    }

    public void setOrder_end_date(String order_end_date) {
        this.order_end_date = order_end_date;
    }

    public String getOrder_create_date() {
        return order_create_date;
    }

    public void setOrder_create_date(String order_create_date) {
        this.order_create_date = order_create_date;
    }

    public String getIs_evaluated() {
        return is_evaluated;
    }

    public void setIs_evaluated(String is_evaluated) {
        this.is_evaluated = is_evaluated;
    }

    public String getOrder_score() {
        return order_score;
    }

    public void setOrder_score(String order_score) {
        this.order_score = order_score;
    }

    public String getOther_comments() {
        return other_comments;
    }

    public void setOther_comments(String other_comments) {
        this.other_comments = other_comments;
    }

    /**
     * Same rule as Order.isEvaluated: only the exact text "1" is true, and null or any other value
     * returns false without throwing.
     */
    public boolean isEvaluated() {
        return "1".equals(is_evaluated);
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    /**
     * Covers the fields from cost through drive_time but not order_end_date, order_create_date,
     * is_evaluated, order_score, other_comments, pay_type, driver_phone or the inherited status
     * fields, so those never appear in this string.
     */
    @Override
    public String toString() {
        return "OrderHistoryDetailResponse{" +
                "cost='" + cost + '\'' +
                ", wait_time='" + wait_time + '\'' +
                ", order_create_time='" + order_create_time + '\'' +
                ", order_end_time='" + order_end_time + '\'' +
                ", departure_lng='" + departure_lng + '\'' +
                ", departure_lat='" + departure_lat + '\'' +
                ", destination_lng='" + destination_lng + '\'' +
                ", destination_lat='" + destination_lat + '\'' +
                ", departure='" + departure + '\'' +
                ", destination='" + destination + '\'' +
                ", order_id='" + order_id + '\'' +
                ", driver_name='" + driver_name + '\'' +
                ", driver_img='" + driver_img + '\'' +
                ", driving_years='" + driving_years + '\'' +
                ", native_place='" + native_place + '\'' +
                ", grade='" + grade + '\'' +
                ", account_cost='" + account_cost + '\'' +
                ", preferential_cost='" + preferential_cost + '\'' +
                ", mileage='" + mileage + '\'' +
                ", driver_id='" + driver_id + '\'' +
                ", drive_time='" + drive_time + '\'' +
                '}';
    }
}
