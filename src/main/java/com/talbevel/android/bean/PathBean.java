/*
 * Mutable pair of float coordinates with no behaviour of its own.
 */
package com.talbevel.android.bean;

public class PathBean {
    public float pathx;

    public float pathy;
}
