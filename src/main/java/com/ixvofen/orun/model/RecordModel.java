/*
 * Holds one record's type, timeTitle, loop and planet ids, rank, coin, calorie, speed, goal,
 * distance, times and is_dropped value. The no-argument constructor leaves every field at its
 * default, and the two-argument one fills in only timeTitle and type. All fields are private and
 * go through getters and setters.
 */
package com.ixvofen.orun.model;

public class RecordModel {
    /**
     * Defaults to 0 unless the two-argument constructor or setType assigns it.
     */
    private int type;
    private String timeTitle;
    private String loop_id;
    /**
     * is_dropped is an int rather than a boolean, and nothing here limits it to 0 or 1.
     */
    private int is_dropped;
    private String speed;
    private int coin;
    private int calorie;
    private String goal;
    private int id;
    private int rank;
    /**
     * distance is a float, while speed and goal are Strings, so any arithmetic on speed needs the
     * caller to parse it first.
     */
    private float distance;
    /**
     * end_time, start_time and run_time are independent longs; run_time is stored as given and is
     * not computed from the other two.
     */
    private long end_time;
    private long start_time;
    private int user_id;
    private long loop_length;
    private long run_time;
    private int planet_id;

    public RecordModel() {}

    /**
     * Sets only timeTitle and type; every other field stays 0 or null, so getDistance() returns
     * 0.0 and getGoal() returns null until they are set.
     */
    public RecordModel(String timeTitle,int type) {
        this.type = type;
        this.timeTitle = timeTitle;
    }

    public int getCalorie() {
        return this.calorie;
    }

    public int getCoin() {
        return this.coin;
    }

    public float getDistance() {
        return this.distance;
    }

    public long getEnd_time() {
        return this.end_time;
    }

    public String getGoal() {
        return this.goal;
    }

    public int getId() {
        return this.id;
    }

    public int getIs_dropped() {
        return this.is_dropped;
    }

    public String getLoop_id() {
        return this.loop_id;
    }

    public long getLoop_length() {
        return this.loop_length;
    }

    public int getPlanet_id() {
        return this.planet_id;
    }

    public int getRank() {
        return this.rank;
    }

    public long getRun_time() {
        return this.run_time;
    }

    public String getSpeed() {
        return this.speed;
    }

    public long getStart_time() {
        return this.start_time;
    }

    public String getTimeTitle() {
        return this.timeTitle;
    }

    public int getType() {
        return this.type;
    }

    public int getUser_id() {
        return this.user_id;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_dropped(int is_dropped) {
        this.is_dropped = is_dropped;
    }

    public void setLoop_id(String loop_id) {
        this.loop_id = loop_id;
    }

    public void setLoop_length(long loop_length) {
        this.loop_length = loop_length;
    }

    public void setPlanet_id(int planet_id) {
        this.planet_id = planet_id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRun_time(long run_time) {
        this.run_time = run_time;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // Quotes distance and run_time even though both are numbers, so a distance of 3.5 prints
        // as distance='3.5'; timeTitle comes last.
        return "RecordModel{" +
                "type=" + type +
                ", loop_id='" + loop_id + '\'' +
                ", is_dropped=" + is_dropped +
                ", speed='" + speed + '\'' +
                ", coin=" + coin +
                ", calorie=" + calorie +
                ", goal='" + goal + '\'' +
                ", id=" + id +
                ", rank=" + rank +
                ", distance='" + distance + '\'' +
                ", end_time=" + end_time +
                ", start_time=" + start_time +
                ", user_id=" + user_id +
                ", loop_length=" + loop_length +
                ", run_time='" + run_time + '\'' +
                ", planet_id=" + planet_id +
                ", timeTitle='" + timeTitle + '\'' +
                '}';
    }
}
