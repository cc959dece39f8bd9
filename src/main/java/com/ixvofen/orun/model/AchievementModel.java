/*
 * Plain holder for an achievement's id, name, coin and got values, all private and read or written
 * through the accessors; toString prints all four.
 */
package com.ixvofen.orun.model;

public class AchievementModel {
    private int coin;
    /**
     * got is an int, not a boolean, and nothing here limits its range.
     */
    private int got;
    private int id;
    private String name;

    public int getCoin() {
        return this.coin;
    }

    public int getGot() {
        return this.got;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setGot(int got) {
        this.got = got;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "AchievementModel{id=" + id + ", coin=" + coin + ", name='" + name + '\'' + ", got=" + got + '}';
    }
}
