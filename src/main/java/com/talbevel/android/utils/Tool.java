/*
 * Appends text lines to a file.
 */
package com.talbevel.android.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Tool {

    /**
     * 追加一行到 filePath/fileName，目录不存在时创建
     */
    public void writeTxtToFile(String content, String filePath, String fileName) {
        File dir = new File(filePath);
        // The mkdirs result is ignored; if the folder cannot be made, the FileWriter fails and the
        // error is only logged.
        dir.mkdirs();
        // true opens the file in append mode, and try-with-resources closes it even when writing
        // fails.
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            writer.write(content + "\r\n");
        } catch (IOException e) {
            Log.e("Tool", "writeTxtToFile: " + e);
        }
    }
}
