/*
 * Callback that passes float x and y plus a day string to getViewXy.
 */
package com.talbevel.android.inter;

public interface OnSetViewXyLisener {

    void getViewXy(float x,float y,String day);
}
