/*
 * Single-method callback that passes one int position to onFragClick, returning nothing.
 */
package com.talbevel.android.inter;

public interface OnItemClickLisener {

    void onFragClick(int position);
}
