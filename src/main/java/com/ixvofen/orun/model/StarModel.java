/*
 * Holds the state of one animated star or cloud with no logic of its own: each accessor reads or
 * writes one field, and because the public fields can also be changed directly, the getters return
 * whatever the views last wrote.
 */
package com.ixvofen.orun.model;

/**
 * One star or cloud in a background view. The location and size are public, so the views move
 * and grow them in place; the rest is reached through accessors.
 */
public class StarModel {

    public int xLocation;

    public int yLocation;

    public float sizePercent;

    /**
     * No range is enforced on alpha or twinkleRate here; the views decide how they change.
     */
    private float alpha;

    private float twinkleRate;

    /**
     * The quarter of the screen the star sits in.
     */
    private int currentLocation;

    /**
     * Direction and speed are plain ints whose meaning is set by the views that move the star.
     */
    private int direction;

    private int speed;

    public int getxLocation() {
        return xLocation;
    }

    public void setxLocation(int xLocation) {
        this.xLocation = xLocation;
    }

    public int getyLocation() {
        return yLocation;
    }

    public void setyLocation(int yLocation) {
        this.yLocation = yLocation;
    }

    public float getSizePercent() {
        return sizePercent;
    }

    public void setSizePercent(float sizePercent) {
        this.sizePercent = sizePercent;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getTwinkleRate() {
        return twinkleRate;
    }

    public void setTwinkleRate(float twinkleRate) {
        this.twinkleRate = twinkleRate;
    }

    public int getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(int currentLocation) {
        this.currentLocation = currentLocation;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
