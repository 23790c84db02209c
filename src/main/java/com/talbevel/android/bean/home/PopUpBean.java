/*
 * Popup row holding a title text and an int icon value.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class PopUpBean extends BaseEntity {

    public String title;

    public int icon;
}
