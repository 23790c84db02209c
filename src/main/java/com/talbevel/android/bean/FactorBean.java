/*
 * Mutable holder for one ring's size, position, two Paints, placement flags, index and text value,
 * with no behaviour of its own.
 */
package com.talbevel.android.bean;

import android.graphics.Paint;

public class FactorBean {
    ///环的大小
    public float radius;

    public float halfsize;

    public float x;

    public float y;

    public Paint cirClePaint;

    public Paint renderPaint;

    public boolean inner;

    public boolean left;

    public boolean right;

    public int index;

    public boolean roundsy;

    public String value;

}
