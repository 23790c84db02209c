/*
 * Option pairing two title strings with an int code.
 */
package com.talbevel.android.bean.home;

public class QueCodeBean {


    public String title;
    public String title1;

    public int code;
}
