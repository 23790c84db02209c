/*
 * Two no-argument callbacks; HandlerService calls getTime once per timer tick.
 */
package com.talbevel.android.inter;

public interface OnServiceTimeListener {

    void getTime();

    void setOnClear();
}
