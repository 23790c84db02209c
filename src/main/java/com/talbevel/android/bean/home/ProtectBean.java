/*
 * Checkable icon entry; isCheck starts false until a caller sets it.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class ProtectBean extends BaseEntity {


    public int icon;


    public boolean isCheck = false;
}
