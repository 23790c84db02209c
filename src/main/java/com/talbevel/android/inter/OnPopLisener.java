package com.talbevel.android.inter;

/**
 * Callback that takes one boolean flag, isShow, through setVi.
 */
public interface OnPopLisener {

    void setVi(boolean isShow);
}
