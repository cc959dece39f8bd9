/*
 * Gson fills every field, private ones included; callers read result, msg, token and user_id
 * directly and the account through whichever getter the reply filled, the other staying null.
 */
package com.ixvofen.orun.model;

/**
 * The reply to login, register and gamecenter_login, parsed by Gson. Login carries the account
 * under "info" and gamecenter_login under "user_info".
 */
public class ResponseMessageModel {

    public boolean result;

    public String msg;

    public String token;

    public int user_id;

    private AccountModel info;

    private AccountModel user_info;

    public AccountModel getInfo() {
        return info;
    }

    public AccountModel getUser_info() {
        return user_info;
    }
}
