/*
 * Age label paired with a boxed Double number that can be null.
 */
package com.talbevel.android.bean.home;

public class AgeBean {

    /**
     * age : 30岁以上
     * number : 0.35
     */

    public String age;
    public Double number;

}
