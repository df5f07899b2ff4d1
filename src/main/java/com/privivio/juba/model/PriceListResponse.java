/*
 * Response carrying a list of Price entries alongside the fields of BaseResponse.
 */
package com.privivio.juba.model;

import java.util.List;

public class PriceListResponse extends BaseResponse {
    private List<Price> list;

    public List<Price> getList() {
        return list;
    }

    public void setList(List<Price> list) {
        this.list = list;
    }
}
