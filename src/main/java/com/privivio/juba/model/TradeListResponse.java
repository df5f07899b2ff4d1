/*
 * Response carrying a list of Trade records alongside the fields of BaseResponse.
 */
package com.privivio.juba.model;

import java.util.List;

public class TradeListResponse extends BaseResponse {
    private List<Trade> list;

    public List<Trade> getList() {
        return list;
    }

    public void setList(List<Trade> list) {
        this.list = list;
    }
}
