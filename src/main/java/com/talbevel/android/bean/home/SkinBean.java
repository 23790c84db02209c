/*
 * Checkable skin option with two titles and an int color; it starts unchecked.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class SkinBean extends BaseEntity {

    public String title;

    public String title1;

    public int color;

    public boolean isCheck = false;
}
