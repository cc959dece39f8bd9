/*
 * Stores a map point as integer x and y coordinates plus an isChange flag. The only constructor
 * sets all three, and afterwards they can be changed through the public fields or the setters.
 */
package com.ixvofen.orun.model;

/**
 * @Type PointModel
 * @Desc 地图探索时的记录点
 */

public class PointModel {

    public int locationX;

    public int locationY;

    public boolean isChange;

    public PointModel(int locationX, int locationY, boolean isChange) {
        this.locationX = locationX;
        this.locationY = locationY;
        this.isChange = isChange;
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    /**
     * Defers to Object.toString, so it prints the class name and hash code rather than the
     * coordinates.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
