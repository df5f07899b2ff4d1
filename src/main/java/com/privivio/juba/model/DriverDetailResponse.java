/*
 * Combines the status fields inherited from BaseResponse with the same driver data that Driver
 * holds, all as strings, and adds getRating, which turns the text grade into a number halved from
 * it. A caller can check isApiSuccess and then read the driver fields from the same object.
 */
package com.privivio.juba.model;

public class DriverDetailResponse extends BaseResponse {
    private String id;
    private String distance;
    /**
     * Holds the value that Driver keeps in its hometown field; toString prints it under the label
     * hometown.
     */
    private String hometown_city_name;
    private String driver_name;
    private String driver_img;
    private String driver_status;
    private String grade;
    private String drive_time;
    private String driver_id;
    private String driving_years;

    /**
     * Coordinates stay as unconverted text, as in Driver.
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

    public String getHometown_city_name() {
        return hometown_city_name;
    }

    public void setHometown_city_name(String hometown_city_name) {
        this.hometown_city_name = hometown_city_name;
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

    /**
     * Parses grade with Float.valueOf and divides by 2, the same rule as Comment.getRating: "7"
     * gives 3.5 and "8.5" gives 4.25; a null grade throws NullPointerException and non-numeric
     * text throws NumberFormatException.
     */
    public float getRating(){
        return Float.valueOf(grade) / 2;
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

    /**
     * Opens with the label Driver and prints only the twelve driver fields, so status, msg and
     * token_status from BaseResponse do not appear in its output; read those through the inherited
     * getters when they are needed.
     */
    @Override
    public String toString() {
        return "Driver{" +
                "id='" + id + '\'' +
                ", distance='" + distance + '\'' +
                ", hometown='" + hometown_city_name + '\'' +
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
