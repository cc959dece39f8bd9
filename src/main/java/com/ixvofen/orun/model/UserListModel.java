/*
 * Pairs a loop_id string with a list of UserModel objects; getUserList and setUserList hand over
 * the list reference itself without copying it.
 */
package com.ixvofen.orun.model;

import java.util.ArrayList;

public class UserListModel {

    private String loop_id;

    private ArrayList<UserModel> users;
    //服务器返回的玩家的list对象;数组里的元素对象刚好和UserModel类的属性对应

    public String getLoop_id() {
        return loop_id;
    }

    /**
     * Returns null when no list has been set.
     */
    public ArrayList<UserModel> getUserList() {
        return users;
    }

    public void setLoop_id(String loop_id) {
        this.loop_id = loop_id;
    }

    public void setUserList(ArrayList<UserModel> userList) {
        this.users = userList;
    }

    @Override
    public String toString() {
        return "UserListModel{" +
                "loop_id='" + loop_id + '\'' +
                ", userList=" + users +
                '}';
    }
}
