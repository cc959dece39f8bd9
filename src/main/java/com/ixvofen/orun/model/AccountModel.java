/*
 * Holds one account's profile, totals and social fields, with no logic beyond accessors and
 * toString. Some fields are public and also have accessors, so writing the field or calling the
 * setter has the same effect. Others are private, and other classes reach them only through the
 * accessors. The age field is public and has no accessor at all. Most accessor names copy the
 * snake_case field names, so renaming a field means renaming its accessors by hand.
 */
package com.ixvofen.orun.model;

public class AccountModel {

    public int id;

    public String nickname;

    public int avatar;

    public int gender;

    public String intro;

    /**
     * user_id is separate from id and has its own accessors; nothing in this class ties the two
     * values together.
     */
    public int user_id;

    public int coin;

    public long birthday;

    public long total_time;

    public float total_distance;

    public String token;

    public int level;

    /**
     * Stored as a float even though setTotal takes a long, so getTotal returns the converted value
     * rather than the exact long that was set.
     */
    private float total;

    private boolean online;

    private String loop_id;

    private String location;

    private String goal;

    private int from_id;

    private int to_id;

    public int unread;

    private double contribution;

    private String distance;

    private String status;

    /**
     * Read and written only as a public field; no getter or setter exists for it.
     */
    public int age;

    public String city;

    /**
     * Accessed through getFriendId and setFriendId, the only accessor pair here that drops the
     * field's underscore.
     */
    public int friend_id;

    public int getAvatar() {
        return avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public int getCoin() {
        return coin;
    }

    public double getContribution() {
        return contribution;
    }

    /**
     * distance is a String here, while total_distance is a float; this class never converts
     * between them.
     */
    public String getDistance() {
        return distance;
    }

    public int getFriendId() {
        return friend_id;
    }

    public int getFrom_id() {
        return from_id;
    }

    public int getGender() {
        return gender;
    }

    public String getGoal() {
        return goal;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getLoop_id() {
        return loop_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
    }

    public int getTo_id() {
        return to_id;
    }

    public String getToken() {
        return token;
    }

    public float getTotal() {
        return total;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public long getTotal_time() {
        return total_time;
    }

    public int getUnread() {
        return unread;
    }

    public int getUser_id() {
        return user_id;
    }

    public boolean isOnline() {
        return online;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setContribution(double contribution) {
        this.contribution = contribution;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFriendId(int friend_id) {
        this.friend_id = friend_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLoop_id(String loop_id) {
        this.loop_id = loop_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTo_id(int to_id) {
        this.to_id = to_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Java widens the long to float on assignment, and values above 2^24 (16,777,216) may round;
     * for example, 16,777,217 is stored as 16,777,216.
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    public void setTotal_time(long total_time) {
        this.total_time = total_time;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }


    @Override
    public String toString() {
        // Prints the fields below in this order but leaves out level, unread, age, city and
        // friend_id, so those never appear in the output; distance is a String yet is printed
        // without quotes.
        return "AccountModel{" +
                "id=" + id +
                ", nickname='" + nickname + '\'' +
                ", avatar=" + avatar +
                ", gender=" + gender +
                ", intro='" + intro + '\'' +
                ", user_id=" + user_id +
                ", coin=" + coin +
                ", birthday=" + birthday +
                ", total_time=" + total_time +
                ", total_distance=" + total_distance +
                ", token='" + token + '\'' +
                ", total=" + total +
                ", online=" + online +
                ", loop_id='" + loop_id + '\'' +
                ", location='" + location + '\'' +
                ", goal='" + goal + '\'' +
                ", from_id=" + from_id +
                ", to_id=" + to_id +
                ", distance=" + distance +
                ", contribution=" + contribution +
                ", status='" + status + '\'' +
                '}';
    }
}
