package com.talbevel.android.bean.home;

/**
 * Option with a Chinese title, an English title1 and an int code.
 */
public class EyeCodeBean {


    /**
     * title : 不过敏
     * title1 : No allergies
     * code : 2
     */

    public String title;
    public String title1;
    public int code;
}
