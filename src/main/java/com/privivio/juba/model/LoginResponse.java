/*
 * Login answer whose token_id loginHandler stores in AppUser and the shared preferences.
 */
package com.privivio.juba.model;

public class LoginResponse extends BaseResponse {
    private String token_id;

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }
}
