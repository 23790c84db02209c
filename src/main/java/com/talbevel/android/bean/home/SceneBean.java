/*
 * Scene title paired with a double code value, no behaviour.
 */
package com.talbevel.android.bean.home;

public class SceneBean {

    public String title;

    public double code;
}
