/*
 * Response carrying a list of Driver objects alongside the fields of BaseResponse.
 */
package com.privivio.juba.model;

import java.util.List;

public class MapNearbyDriversResponse extends BaseResponse {
    private List<Driver> list;

    public List<Driver> getList() {
        return list;
    }

    public void setList(List<Driver> list) {
        this.list = list;
    }
}
