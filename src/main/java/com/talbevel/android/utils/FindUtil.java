/*
 * Colors each occurrence of a keyword in a text.
 */
package com.talbevel.android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class FindUtil {

    /**
     * 把 text 中每处 keyword 标成 color
     */
    public static CharSequence findSearch(int color, String text, String keyword) {
        if (text == null) return "";
        SpannableString string = new SpannableString(text);
        // An empty keyword returns the text unmarked, which also keeps the loop below from
        // matching zero-length text forever.
        if (TextUtils.isEmpty(keyword)) return string;
        // Searching resumes after the end of each match, so matches never overlap: "aa" in "aaa"
        // marks only the first two characters.
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            string.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }
}
