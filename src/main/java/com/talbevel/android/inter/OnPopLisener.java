package com.talbevel.android.inter;

/**
 * Callback that takes one boolean flag, ishid, through setVi.
 */
public interface OnPopLisener {

    void setVi(boolean ishid);
}
