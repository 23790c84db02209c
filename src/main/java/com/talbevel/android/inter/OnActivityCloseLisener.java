package com.talbevel.android.inter;

/**
 * Receives the four slider values of the info step, bar 1 to 4, when the step is submitted.
 */
public interface OnActivityCloseLisener {

    void setLisener(int seek1, int seek2, int seek3, int seek4);
}
