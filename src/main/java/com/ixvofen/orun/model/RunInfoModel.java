/*
 * Carries the state of one run between Android components as a Parcelable: done flag, target, run
 * mode, start and current rank, coins, a time count and four distance values. writeToParcel and
 * the Parcel constructor must handle all eleven fields in the same order and with the same types,
 * because Parcel reads are positional. Adding a field means inserting it at matching positions in
 * both methods.
 */
package com.ixvofen.orun.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RunInfoModel implements Parcelable {
    /**
     * The framework looks up this public static final field by the name CREATOR; it hands creation
     * to RunInfoModelCreator.
     */
    public static final Parcelable.Creator<RunInfoModel> CREATOR = new RunInfoModelCreator();

    public boolean isDone;

    //目标是距离(米)还是时间(分钟)
    public int target;

    //是距离模式 时间模式  冲刺 还是挑战
    public int runMode;

    public int startRank;

    public int currentRank;

    //活着成功了给的钱
    public int coinCount;

    //时间模式记录时间
    public int timeCount;

    //初始距离
    public float startDistance;

    //前一段距离
    public float lastDistance;

    //后一段距离
    public float endDistance;

    //总进度
    public float currentDistance;

    public RunInfoModel() {
    }


    /**
     * Package-private, so RunInfoModelCreator in the same package is the route from a Parcel to a
     * RunInfoModel; each read takes the next value written by writeToParcel.
     */
    RunInfoModel(Parcel in) {
        isDone = in.readByte() != 0;
        target = in.readInt();
        runMode = in.readInt();
        startRank = in.readInt();
        currentRank = in.readInt();
        coinCount = in.readInt();
        timeCount = in.readInt();
        startDistance = in.readFloat();
        lastDistance = in.readFloat();
        endDistance = in.readFloat();
        currentDistance = in.readFloat();
    }

    @Override
    public int describeContents() {
        // 0 signals that the flattened form contains no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "RunInfoModel{isDone=" + this.isDone + ", target=" + this.target + ", runMode=" + this.runMode + ", startRank=" + this.startRank + ", currentRank=" + this.currentRank + ", coinCount=" + this.coinCount + ", timeCount=" + this.timeCount + ", startDistance=" + this.startDistance + ", lastDistance=" + this.lastDistance + ", endDistance=" + this.endDistance + ", currentDistance=" + this.currentDistance + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, which the Parcel constructor turns back with
        // readByte() != 0.
        dest.writeByte((byte) (this.isDone ? 1 : 0));
        dest.writeInt(this.target);
        dest.writeInt(this.runMode);
        dest.writeInt(this.startRank);
        dest.writeInt(this.currentRank);
        dest.writeInt(this.coinCount);
        dest.writeInt(this.timeCount);
        dest.writeFloat(this.startDistance);
        dest.writeFloat(this.lastDistance);
        dest.writeFloat(this.endDistance);
        dest.writeFloat(this.currentDistance);
    }


}
