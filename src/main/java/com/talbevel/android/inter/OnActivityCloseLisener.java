package com.talbevel.android.inter;

/**
 * Single-method callback; implementers receive four int arguments from the caller.
 */
public interface OnActivityCloseLisener {

    void setLisener(int x, int y, int d,int t);
}
