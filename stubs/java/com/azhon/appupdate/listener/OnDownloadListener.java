/*
 * Stand-in for the app-update library's download listener (com.azhon.appupdate), which no
 * registry serves: told how the APK download goes, on the main thread.
 */
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
