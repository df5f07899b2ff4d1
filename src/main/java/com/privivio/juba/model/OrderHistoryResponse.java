/*
 * Response carrying a list of Order records alongside the fields of BaseResponse.
 */
package com.privivio.juba.model;

import java.util.List;

public class OrderHistoryResponse extends BaseResponse {
    private List<Order> list;

    public List<Order> getList() {
        return list;
    }

    public void setList(List<Order> list) {
        this.list = list;
    }
}
