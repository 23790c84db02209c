package com.talbevel.android.inter;

/**
 * Callback that receives a url string through setAvatorIcon.
 */
public interface OnSetAvatorListener {
    void setAvatorIcon(String url);
}
