/*
 * Stand-in for the app-update library's button listener (com.azhon.appupdate), which no registry
 * serves: told which button of the update dialog was pressed.
 */
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    int UPDATE = 0;
    int CANCEL = 1;

    void onButtonClick(int id);
}
