/*
 * Title with a boolean flag named msg and no behaviour.
 */
package com.talbevel.android.bean.home;

public class HistoryBean {

    public String title;
    public boolean msg;


}
