/*
 * Holds the status code, message and token status shared by the reply types in this package;
 * DriverDetailResponse, OrderHistoryDetailResponse and UserInfoResponse extend it and inherit
 * isApiSuccess.
 */
package com.privivio.juba.model;

public class BaseResponse {
    private String status;
    private String msg;
    private String token_status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken_status() {
        return token_status;
    }

    public void setToken_status(String token_status) {
        this.token_status = token_status;
    }

    /**
     * Parses status as a base-10 integer and compares by value after unboxing: "1" and "01" give
     * true, "0" or "2" give false, and a null or non-numeric status throws NumberFormatException.
     */
    public boolean isApiSuccess() {
        return Integer.valueOf(status) == 1;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", token_status='" + token_status + '\'' +
                '}';
    }
}
