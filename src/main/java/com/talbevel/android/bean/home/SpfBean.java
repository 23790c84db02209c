/*
 * SPF option title with an isCheck flag that defaults to false.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class SpfBean extends BaseEntity {


    public String spfTitle;

    public boolean isCheck;
}
