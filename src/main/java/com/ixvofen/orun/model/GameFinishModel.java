/*
 * Keeps three private ints, coin, rank and runTime, each with a getter and setter; all three stay
 * 0 until set, and the class defines no toString.
 */
package com.ixvofen.orun.model;

/**
 * @Type GameFinishModel
 * @Desc 冲刺游戏结算界面的信息
 */

public class GameFinishModel {

    private int coin;

    private int rank;

    private int runTime;

    public int getCoin() {
        return coin;
    }

    public int getRank() {
        return rank;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

}
