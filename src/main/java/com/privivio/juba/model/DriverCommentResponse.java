/*
 * Response with a list of Comment objects, the type CommentAdapter displays, plus a separate total
 * count.
 */
package com.privivio.juba.model;

import java.util.List;

public class DriverCommentResponse extends BaseResponse {
    private int total;
    private List<Comment> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }
}
