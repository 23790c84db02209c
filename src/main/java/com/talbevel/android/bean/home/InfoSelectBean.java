/*
 * Selectable entry: a title and an isSelect flag that defaults to false.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class InfoSelectBean extends BaseEntity {
    public String title;

    public boolean isSelect;
}
