package com.talbevel.android.inter;

/**
 * warTime is a boxed Double, so implementers may receive null.
 */
public interface OnSetListener {

    void setTextData(String content, int code, boolean isWar, Double warTime);

    void setClear();


}
