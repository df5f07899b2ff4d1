/*
 * Response carrying a list of Msg items under the msgs field.
 */
package com.privivio.juba.model;

import java.util.List;

public class MsgResponse extends BaseResponse {
    private List<Msg> msgs;

    public List<Msg> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<Msg> msgs) {
        this.msgs = msgs;
    }
}
