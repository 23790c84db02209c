package com.talbevel.android.inter;

/**
 * spf is a boxed Double, so implementers may receive null.
 */
public interface OnSetListener {

    void setTextData(String title, int icon, boolean water, Double spf);

    void setClear();


}
