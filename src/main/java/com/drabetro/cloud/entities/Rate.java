/*
 * x 16 and y 9 make the width 16/9, about 1.78 times the height; a y of 0 needs a guard before
 * dividing.
 */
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

    public int getY() {
        return y;
    }
}
