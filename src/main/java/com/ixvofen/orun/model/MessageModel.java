/*
 * Holds a user id, gender, avatar, nickname, location and route, all private behind getters and
 * setters, with a toString that prints every field in declaration order.
 */
package com.ixvofen.orun.model;

public class MessageModel {

    private int user_id;

    private int gender;

    /**
     * avatar and gender are ints, matching the same-named fields in AccountModel, so values can be
     * copied between the two models directly.
     */
    private int avatar;

    private String nickname;

    /**
     * location is a float here, while AccountModel keeps location as a String, so moving it
     * between the two models needs an explicit conversion.
     */
    private float location;

    private String route;

    public int getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public float getLocation() {
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoute() {
        return route;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLocation(float location) {
        this.location = location;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "MessageModel{" +
                "user_id=" + user_id +
                ", gender=" + gender +
                ", avatar=" + avatar +
                ", nickname='" + nickname + '\'' +
                ", location=" + location +
                ", route='" + route + '\'' +
                '}';
    }
}
