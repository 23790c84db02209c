package com.talbevel.android.bean.home;

/**
 * Option with a Chinese title, an English title1 and an int code.
 */
public class SkinCodeBean {


    /**
     * title : 浅黄
     * title1 : Light yellow
     * code : 4
     */

    public String title;
    public String title1;
    public int code;
}
