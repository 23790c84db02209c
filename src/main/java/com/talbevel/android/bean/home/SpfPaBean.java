/*
 * Name paired with a double value, with no behaviour.
 */
package com.talbevel.android.bean.home;

public class SpfPaBean {

    public String name;

    public double aDouble;
}
