/*
 * Holds one snowflake's bitmap and the x and y of its center, all replaceable through setters so a
 * caller can move or swap it in place.
 */
package com.valbenor.app.project.bean;

import android.graphics.Bitmap;

/**
 * 雪花的类
 */

public class SnowFlake {
    private Bitmap bitmap;
    //雪花的中点位置x、y
    private Float centerX;
    private Float centerY;

    /**
     * Stores the arguments as given, with no null check; since the coordinates are boxed Float,
     * the getters can return null and unboxing that would throw.
     */
    public SnowFlake(Bitmap blurSnow, Float x, Float y){
        bitmap=blurSnow;
        centerX=x;
        centerY=y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Float getCenterX() {
        return centerX;
    }

    public Float getCenterY() {
        return centerY;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCenterX(Float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(Float centerY) {
        this.centerY = centerY;
    }
}
