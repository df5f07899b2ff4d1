/*
 * Carries one driver's listing data, covering identifiers, name, picture, status, grade,
 * experience, distance and position, entirely as strings with no parsing or validation, so any
 * numeric or coordinate value has to be converted by the code that reads it. toString prints all
 * twelve fields in declaration order.
 */
package com.privivio.juba.model;

public class Driver {
    /**
     * Two identifiers are kept side by side, id and driver_id; nothing here links or compares
     * them, so each is read and written on its own.
     */
    private String id;
    private String distance;
    /**
     * The matching field in DriverDetailResponse is named hometown_city_name instead, so a copy
     * between the two types cannot rely on equal field names.
     */
    private String hometown;
    private String driver_name;
    private String driver_img;
    private String driver_status;
    /**
     * grade stays a raw string here; unlike DriverDetailResponse this class offers no halved
     * rating derived from it.
     */
    private String grade;
    private String drive_time;
    private String driver_id;
    private String driving_years;

    /**
     * Latitude and longitude are stored as separate text values and never converted, so a caller
     * building a map position has to parse both and deal with null or malformed text itself.
     */
    private String driver_latitude;
    private String driver_longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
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

    public String getDriver_status() {
        return driver_status;
    }

    public void setDriver_status(String driver_status) {
        this.driver_status = driver_status;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDrive_time() {
        return drive_time;
    }

    public void setDrive_time(String drive_time) {
        this.drive_time = drive_time;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriving_years() {
        return driving_years;
    }

    public void setDriving_years(String driving_years) {
        this.driving_years = driving_years;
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

    @Override
    public String toString() {
        return "Driver{" +
                "id='" + id + '\'' +
                ", distance='" + distance + '\'' +
                ", hometown='" + hometown + '\'' +
                ", driver_name='" + driver_name + '\'' +
                ", driver_img='" + driver_img + '\'' +
                ", driver_status='" + driver_status + '\'' +
                ", grade='" + grade + '\'' +
                ", drive_time='" + drive_time + '\'' +
                ", driver_id='" + driver_id + '\'' +
                ", driving_years='" + driving_years + '\'' +
                ", driver_latitude='" + driver_latitude + '\'' +
                ", driver_longitude='" + driver_longitude + '\'' +
                '}';
    }
}
