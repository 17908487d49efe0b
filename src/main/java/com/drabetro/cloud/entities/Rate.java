package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A video's aspect ratio as width x : height y.
 */
public class Rate implements Serializable {

    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Rate() {
    }

    public Rate(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
