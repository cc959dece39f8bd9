/*
 * Holds a planet's id, name, length, complete, player and unlocked values as public fields with no
 * accessors; toString prints all six.
 */
package com.ixvofen.orun.model;

public class PlanetModel {

    public int id;

    public long length;

    public int complete;

    public String name;

    public int player;

    public int unlocked;

    @Override
    public String toString() {
        return "PlanetModel{" +
                "id=" + id +
                ", length=" + length +
                ", complete=" + complete +
                ", name='" + name + '\'' +
                ", player=" + player +
                ", unlocked=" + unlocked +
                '}';
    }
}
