package com.talbevel.android.bean.home;

public class ToufaCodeBean {


    /**
     * title : 琥珀色
     * title1 : No hair
     * code : 4
     */

    public String title;
    /**
     * An English label that need not match the meaning of title.
     */
    public String title1;
    public int code;
}
