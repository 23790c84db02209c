package com.talbevel.android.inter;

/**
 * Callback that receives the chosen gender through setAvatorIcon, which picks the avatar.
 */
public interface OnSetAvatorListener {
    void setAvatorIcon(String gender);
}
